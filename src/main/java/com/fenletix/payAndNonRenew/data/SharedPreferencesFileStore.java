/*
 * Keeps records as JSON strings in one private SharedPreferences file, one key per record,
 * converted to and from objects with Gson. getInstance builds one instance per application
 * context, and construction also sets the static CONTENT_DIRECTORY_FILEPATH. read, write and
 * remove are synchronized on the instance, and writes use commit, so they finish before the call
 * returns.
 */
package com.fenletix.payAndNonRenew.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenletix.payAndNonRenew.data.dao.SubscriptionDao;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's local data: each record is JSON through Gson in one SharedPreferences file. The
 * downloaded content lives in CONTENT_DIRECTORY_FILEPATH.
 */
public class SharedPreferencesFileStore {
    private static final String PREFERENCES_FILE = "naga_data";
    /**
     * Null until the first getInstance call builds a store.
     */
    public static String CONTENT_DIRECTORY_FILEPATH;

    private static SharedPreferencesFileStore sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    private SharedPreferencesFileStore(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        CONTENT_DIRECTORY_FILEPATH = context.getFilesDir().getAbsolutePath() + "/content";
    }

    public static synchronized SharedPreferencesFileStore getInstance(Context context) {
        // The instance is rebuilt only when the held application context differs. Comparing
        // against the application context, not the caller's, means every activity of the process
        // gets the same store.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SharedPreferencesFileStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public SubscriptionDao subscriptionDao() {
        return new SubscriptionDao(this);
    }

    /**
     * @return the record stored under the key, or null
     */
    public synchronized <T> T read(String key, Type type) {
        String json = mPreferences.getString(key, null);
        return json == null ? null : mGson.fromJson(json, type);
    }

    public synchronized void write(String key, Object value) {
        mPreferences.edit().putString(key, mGson.toJson(value)).commit();
    }

    public synchronized void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
