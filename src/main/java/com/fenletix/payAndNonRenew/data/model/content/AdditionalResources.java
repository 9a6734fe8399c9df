package com.fenletix.payAndNonRenew.data.model.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * An institution's own content for its users: its name, icon and guide screens.
 */
public class AdditionalResources {
    public String institutionName = "";
    /** PNG or JPEG, Base64. */
    public String iconImage = "";
    public List<ContentScreen> screens = new ArrayList<>();

    /**
     * @return the decoded icon, or null when there is none
     */
    public Bitmap getIconImage() {
        if (iconImage == null || iconImage.isEmpty()) {
            return null;
        }
        byte[] bytes = Base64.decode(iconImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
