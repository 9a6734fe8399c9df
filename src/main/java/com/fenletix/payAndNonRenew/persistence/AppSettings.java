package com.fenletix.payAndNonRenew.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The older screens' settings, in the default SharedPreferences that xml/preferences fills.
 */
public class AppSettings {
    public static final String BADGE_ENABLED = "badgeEnabled";
    static final String LAUNCH_COUNT = "launchCount";
    static final String RATING_DONE = "ratingDone";

    private final SharedPreferences mPreferences;

    public AppSettings(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isBadgeEnabled() {
        return mPreferences.getBoolean(BADGE_ENABLED, false);
    }

    public int getLaunchCount() {
        return mPreferences.getInt(LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int launchCount) {
        mPreferences.edit().putInt(LAUNCH_COUNT, launchCount).apply();
    }

    /**
     * @return true once the user rated the app or asked never to be asked again
     */
    public boolean isRatingDone() {
        return mPreferences.getBoolean(RATING_DONE, false);
    }

    public void setRatingDone() {
        mPreferences.edit().putBoolean(RATING_DONE, true).apply();
    }
}
