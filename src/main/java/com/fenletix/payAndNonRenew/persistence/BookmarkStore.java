/*
 * Keeps the bookmarks as a LinkedHashMap from page file name to record. The map is parsed from the
 * JSON string under "bookmarks" when the store is built, and written back whole after each save or
 * delete. Every getInstance call parses the stored JSON again, so two stores made at different
 * times each hold their own map and see each other's changes only through the file.
 */
package com.fenletix.payAndNonRenew.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletix.payAndNonRenew.model.BookmarkRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * The older screens' bookmarks, keyed by page file name, as JSON in SharedPreferences.
 */
public class BookmarkStore {
    private static final String PREFS = "bookmarks";
    private static final String KEY = "bookmarks";

    private final SharedPreferences mPreferences;
    private final LinkedHashMap<String, BookmarkRecord> mBookmarks;

    private BookmarkStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An absent key parses from "{}" to an empty map; Gson returns null for a stored empty
        // string, which the next line turns into an empty map.
        LinkedHashMap<String, BookmarkRecord> stored = new Gson().fromJson(mPreferences.getString(KEY, "{}"),
                new TypeToken<LinkedHashMap<String, BookmarkRecord>>() { }.getType());
        mBookmarks = stored != null ? stored : new LinkedHashMap<>();
    }

    /**
     * @return a store read from the app's preferences as they are now
     */
    public static BookmarkStore getInstance(Context context) {
        return new BookmarkStore(context.getApplicationContext());
    }

    public boolean hasBookmark(String fileName) {
        return mBookmarks.containsKey(fileName);
    }

    public BookmarkRecord getBookmark(String fileName) {
        return mBookmarks.get(fileName);
    }

    /**
     * Returns the live map, so changes made through it are stored only by the next save or delete.
     */
    public LinkedHashMap<String, BookmarkRecord> getBookmarks() {
        return mBookmarks;
    }

    public void saveBookmark(String title, String notes, String fileName) {
        // Overwriting an existing file name keeps its old place in the insertion order, because
        // LinkedHashMap does not reorder on put.
        mBookmarks.put(fileName, new BookmarkRecord(title, notes));
        save();
    }

    public void deleteBookmark(String fileName) {
        mBookmarks.remove(fileName);
        save();
    }

    private void save() {
        // The whole map is serialised on every change, and apply writes it to disk asynchronously.
        mPreferences.edit().putString(KEY, new Gson().toJson(mBookmarks)).apply();
    }
}
