/*
 * Keeps one list of user preferences under a single storage key and mirrors every write into a
 * LiveData. getUserPreferences returns three defaults until something is stored, and each call
 * returns a fresh list that callers may modify. Local updates and syncs both follow the same
 * steps: read the list, replace entries by key, then store it. All of this is synchronized on the
 * instance, so the two can't interleave.
 */
package com.fenletix.payAndNonRenew.data.repository;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenletix.payAndNonRenew.data.api.NagaDataApi;
import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;
import com.fenletix.payAndNonRenew.exceptions.NagaBaseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's settings, stored locally and synced with the signed-in account.
 */
public class UserPreferenceSettingsRepository extends NagaBaseRepository {
    public static final String TAG = "UserPreferenceSettingsRepository";
    private static final String KEY = "user_preferences";

    private static UserPreferenceSettingsRepository mInstance;

    private final NagaDataApi mApi;
    /**
     * Set at construction and by each store call.
     */
    private final MutableLiveData<List<UserPreference>> mUserPreferences = new MutableLiveData<>();

    private UserPreferenceSettingsRepository(Application application) {
        super(application);
        mApi = createApi(NagaDataApi.class);
        // Publishes the stored list, or the defaults, when the repository is created.
        mUserPreferences.postValue(getUserPreferences());
    }

    public static UserPreferenceSettingsRepository getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new UserPreferenceSettingsRepository(application);
        }
        return mInstance;
    }

    /**
     * @return the stored preferences; before the first change the defaults
     */
    private synchronized List<UserPreference> getUserPreferences() {
        List<UserPreference> stored = sharedPreferencesFileStore.read(KEY, new TypeToken<List<UserPreference>>() { }.getType());
        // The defaults are not stored until the first update or sync writes the list.
        return stored != null ? stored : new ArrayList<>(Arrays.asList(
                new UserPreference("anonymous_usage", "Share anonymous usage data", UserPreferenceValueEnum.UNKNOWN),
                new UserPreference("newsletter", "Receive the newsletter", UserPreferenceValueEnum.NO),
                new UserPreference("content_text_size", "Content text size", UserPreferenceValueEnum.UNKNOWN)));
    }

    private synchronized void store(List<UserPreference> userPreferences) {
        sharedPreferencesFileStore.write(KEY, userPreferences);
        // The written list is the same object that observers receive.
        mUserPreferences.postValue(userPreferences);
    }

    public LiveData<List<UserPreference>> getAllUserPreferencesLiveData() {
        return mUserPreferences;
    }

    /**
     * @return the preference, or null for an unknown key
     */
    public UserPreference getUserPreferenceByKey(String key) {
        // Reads the stored list on each call; null comes back for a key that is neither stored nor
        // a default.
        for (UserPreference preference : getUserPreferences()) {
            if (preference.preferenceKey.equals(key)) {
                return preference;
            }
        }
        return null;
    }

    /**
     * Stores the preference in place of the one with its key.
     */
    public synchronized void updateUserPreferenceLocal(UserPreference userPreference) {
        List<UserPreference> preferences = getUserPreferences();
        for (int i = 0; i < preferences.size(); i++) {
            // Every entry with the key is replaced. An unknown key changes nothing, but the list
            // is still stored.
            if (preferences.get(i).preferenceKey.equals(userPreference.preferenceKey)) {
                preferences.set(i, userPreference);
            }
        }
        store(preferences);
    }

    /**
     * Takes the account's stored values for the keys it has, then sends the result back; a failed
     * call keeps the local preferences.
     */
    public synchronized void syncUserPreferenceSettingsNaga() {
        try {
            List<UserPreference> preferences = getUserPreferences();
            // bodyOf throws for an unsuccessful answer, which skips both the merge and the post.
            List<UserPreference> remote = bodyOf(mApi.getUserPreferences().execute());
            for (UserPreference remotePreference : remote != null ? remote : new ArrayList<UserPreference>()) {
                for (int i = 0; i < preferences.size(); i++) {
                    // Only keys already present locally take the remote value. For example, a
                    // remote newsletter=YES replaces the local NO, while a remote key missing
                    // locally is dropped.
                    if (preferences.get(i).preferenceKey.equals(remotePreference.preferenceKey)) {
                        preferences.set(i, remotePreference);
                    }
                }
            }
            // The merged list is sent before it is stored, so a failed post leaves local storage
            // and the LiveData unchanged.
            bodyOf(mApi.postUserPreferences(preferences).execute());
            store(preferences);
        } catch (IOException | NagaBaseException ex) {
            Log.d(TAG, "User preferences not synced: " + ex.getMessage());
        }
    }
}
