package com.fenletix.payAndNonRenew.model;

/**
 * An entry of the content store's menu: a title and the page file it opens.
 */
public class MenuItem {
    public String title;
    public String fileName;
}
