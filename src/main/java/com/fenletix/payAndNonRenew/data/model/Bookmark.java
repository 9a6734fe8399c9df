package com.fenletix.payAndNonRenew.data.model;

/**
 * A bookmarked guide page, with the user's note.
 */
public class Bookmark {
    public String bookmarkFilename;
    public String bookmarkTitle;
    public String bookmarkNotes;
}
