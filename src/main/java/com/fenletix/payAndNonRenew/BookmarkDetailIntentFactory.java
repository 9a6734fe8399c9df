/*
 * Builds an Intent for EditBookmarkActivity that carries the menu item's file name under
 * EXTRA_FILE_NAME. ManageBookmarksActivity reuses the same key when it builds its own Intent.
 */
package com.fenletix.payAndNonRenew;

import android.content.Context;
import android.content.Intent;

import com.fenletix.payAndNonRenew.model.MenuItem;

/**
 * The Intent that opens a menu item's bookmark in EditBookmarkActivity.
 */
public class BookmarkDetailIntentFactory extends Intent {
    public static final String EXTRA_FILE_NAME = "com.fenletix.payAndNonRenew.fileName";

    public BookmarkDetailIntentFactory(Context context, MenuItem item) {
        super(context, EditBookmarkActivity.class);
        putExtra(EXTRA_FILE_NAME, item.fileName);
    }
}
