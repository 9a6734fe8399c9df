package com.fenletix.payAndNonRenew.persistence;

import android.content.Context;

import java.io.File;

/**
 * Holds the one content store of the app, in the files folder.
 */
public class ContentStoreProvider {
    private static ContentStore sInstance;

    public static synchronized void init(Context context) {
        File directory = new File(context.getFilesDir(), "content");
        if (sInstance == null || !sInstance.getDirectory().equals(directory)) {
            sInstance = new ContentStore(directory);
        }
    }

    public static ContentStore getInstance() {
        return sInstance;
    }
}
