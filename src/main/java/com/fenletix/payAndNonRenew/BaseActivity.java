package com.fenletix.payAndNonRenew;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.fenletix.payAndNonRenew.persistence.AppSettings;
import com.fenletix.payAndNonRenew.persistence.ContentStore;
import com.fenletix.payAndNonRenew.persistence.ContentStoreProvider;

/**
 * Base of the older screens: gives them the content store, the app settings and resource helpers.
 */
public class BaseActivity extends Activity {
    protected ContentStore contentStore;
    protected AppSettings appSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentStoreProvider.init(getApplicationContext());
        contentStore = ContentStoreProvider.getInstance();
        appSettings = new AppSettings(getApplicationContext());
    }

    /**
     * @param id drawable resource id
     * @return the drawable, themed for this screen
     */
    protected Drawable loadDrawable(int id) {
        return getResources().getDrawable(id, getTheme());
    }

    /**
     * @param id bool resource id
     * @return the resource's value
     */
    protected boolean getBoolean(int id) {
        return getResources().getBoolean(id);
    }
}
