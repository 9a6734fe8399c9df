package com.fenletix.payAndNonRenew.model;

/**
 * A stored bookmark: its title and the user's notes.
 */
public class BookmarkRecord {
    public String title;
    public String notes;

    public BookmarkRecord(String title, String notes) {
        this.title = title;
        this.notes = notes;
    }
}
