package com.fenletix.payAndNonRenew.data.model.content;

import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.data.values.ContentScreenItemTypeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the guide: a menu of other screens, or a page (an html or pdf file of the content).
 * A linking screen opens its targetItem. Screens are equal when their itemIds are.
 */
public class ContentScreen {
    public String itemId = "";
    public ContentScreenItemTypeEnum itemType = ContentScreenItemTypeEnum.BT_SCREEN_PAGE;
    public String titleText = "";
    public String descriptionText = "";
    /** 1 syndromes, 2 drugs, 3 pathogens, 4 prevention, 5 HIV, 6 hepatitis, 7 tables and tools. */
    public int contentType;
    public boolean isInstitutionalContent;
    public String fileName = "";
    public List<String> childItemIds = new ArrayList<>();
    public ContentScreen targetItem;

    /** Set when the screen is opened: the page's file URI, its bookmark, text size and search. */
    public transient String localFileUri;
    public transient Bookmark bookmark;
    public transient UserPreferenceContentTextSizeEnum defaultContentTextSize = UserPreferenceContentTextSizeEnum.MEDIUM;
    public transient String searchTerm;

    @Override
    public boolean equals(Object other) {
        return other instanceof ContentScreen && ((ContentScreen) other).itemId.equals(itemId);
    }

    @Override
    public int hashCode() {
        return itemId.hashCode();
    }
}
