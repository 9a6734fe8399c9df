/*
 * Fills the content store when it has no menu.json yet. It copies the bundled reset.zip asset to a
 * cache file, unpacks that file into the store's folder, rereads the menu, and then deletes the
 * cache copy whether or not those steps worked. The store comes from ContentStoreProvider, so init
 * must have run first.
 */
package com.fenletix.payAndNonRenew.persistence;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fills an empty content store from the archive bundled in the assets (reset.zip).
 */
public class ContentBootstrap {
    private static final String TAG = "ContentBootstrap";
    private final Context mContext;

    public ContentBootstrap(Context context) {
        mContext = context.getApplicationContext();
    }

    public void bootstrap() {
        ContentStore store = ContentStoreProvider.getInstance();
        if (store.hasContent()) {
            return;
        }
        // unpack takes a File, so the asset stream is first copied to this temporary file.
        File archive = new File(mContext.getCacheDir(), "bootstrap.zip");
        try (InputStream in = mContext.getAssets().open("reset.zip");
             OutputStream out = new FileOutputStream(archive)) {
            ContentUnpacker.copy(in, out);
            ContentUnpacker.unpack(mContext, archive, store);
            store.refresh();
        } catch (IOException e) {
            // A failed read or write is only logged; files already unpacked stay in place, and the
            // store is not refreshed.
            Log.w(TAG, "Bundled content could not be unpacked", e);
        }
        archive.delete();
    }
}
