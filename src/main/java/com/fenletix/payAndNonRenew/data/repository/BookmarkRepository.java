package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.util.Log;

import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.data.model.Bookmark;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's bookmarks of guide pages, stored locally and synced with the signed-in account.
 */
public class BookmarkRepository extends NagaBaseRepository {
    public static final String TAG = "BookmarkRepository";
    private static final String KEY = "bookmarks";

    private static BookmarkRepository mInstance;

    private final NagaDataApi mApi;

    private BookmarkRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
    }

    public static BookmarkRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new BookmarkRepository(application);
        }
        return mInstance;
    }

    /**
     * @return the stored bookmarks
     */
    public List<Bookmark> getBookmarks() {
        List<Bookmark> stored = sharedPreferencesFileStore.read(KEY, new TypeToken<List<Bookmark>>() { }.getType());
        return stored != null ? stored : new ArrayList<>();
    }

    /**
     * Joins the account's bookmarks with the local ones (a local one wins for the same page),
     * stores the result and sends it back; a failed call keeps the local bookmarks.
     */
    public synchronized void syncBookmarksNaga() {
        try {
            Map<String, Bookmark> joined = new LinkedHashMap<>();
            List<Bookmark> remote = bodyOf(mApi.getBookmarks().execute());
            for (Bookmark bookmark : remote != null ? remote : new ArrayList<Bookmark>()) {
                joined.put(bookmark.bookmarkFilename, bookmark);
            }
            for (Bookmark bookmark : getBookmarks()) {
                joined.put(bookmark.bookmarkFilename, bookmark);
            }
            List<Bookmark> bookmarks = new ArrayList<>(joined.values());
            bodyOf(mApi.postBookmarks(bookmarks).execute());
            sharedPreferencesFileStore.write(KEY, bookmarks);
        } catch (IOException | NagaBaseException ex) {
            Log.d(TAG, "Bookmarks not synced: " + ex.getMessage());
        }
    }

    public void deleteAllBookmarksLocal() {
        sharedPreferencesFileStore.remove(KEY);
    }
}
