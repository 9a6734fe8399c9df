package com.fenletix.payAndNonRenew.data.values;

/**
 * The kind of a guide screen: a menu listing other screens, or a page.
 */
public enum ContentScreenItemTypeEnum {
    BT_SCREEN_MENU_LIST,
    BT_SCREEN_PAGE
}
