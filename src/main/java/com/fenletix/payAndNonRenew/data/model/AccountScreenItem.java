/*
 * Plain holder of one account screen row. Its single constructor sets the id, title, description
 * field and background colour together.
 */
package com.fenletix.payAndNonRenew.data.model;

/**
 * A row of the account screen; backgroundColor is "#RRGGBB".
 */
public class AccountScreenItem {
    public String id;
    public String title;
    public String descriptionField;
    public String backgroundColor;

    public AccountScreenItem(String id, String title, String descriptionField, String backgroundColor) {
        this.id = id;
        this.title = title;
        this.descriptionField = descriptionField;
        this.backgroundColor = backgroundColor;
    }
}
