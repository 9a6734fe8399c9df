/*
 * Counts launches in AppSettings and offers a rating dialog. shouldShow raises the stored count on
 * each call until the user has rated or declined, and returns true once the count reaches five.
 * show offers three choices: Rate and Never set the rating flag, which stops both counting and
 * prompting, while Later resets the count to zero so the prompt returns five launches later.
 */
package com.fenletix.payAndNonRenew.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.persistence.AppSettings;

/**
 * Asks the user to rate the app once it has been opened often enough.
 */
public class RatingPrompt {
    public static final int LAUNCHES_BEFORE_PROMPT = 5;

    /**
     * Counts this launch; true when the count reaches the threshold and the user has not yet
     * rated or declined.
     */
    public static boolean shouldShow(Activity activity, String tag, AppSettings appSettings) {
        // Once rating is done the count is no longer raised or stored.
        if (appSettings.isRatingDone()) {
            return false;
        }
        // Example: a stored count of 4 becomes 5, is saved and meets the threshold, so that launch
        // prompts. After Later resets it to 0, the next four calls return false and the fifth
        // returns true.
        int launchCount = appSettings.getLaunchCount() + 1;
        appSettings.setLaunchCount(launchCount);
        Log.d(tag, "Launch count: " + launchCount);
        return launchCount >= LAUNCHES_BEFORE_PROMPT;
    }

    public static void show(Activity activity) {
        AppSettings appSettings = new AppSettings(activity);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rating_prompt_message)
                .setPositiveButton(R.string.rating_prompt_rate, (dialog, which) -> {
                    // The flag is set before the store is opened, so the prompt stays off even
                    // when no app can handle the market link.
                    appSettings.setRatingDone();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Log.w("RatingPrompt", "No store app to rate in");
                    }
                })
                .setNeutralButton(R.string.rating_prompt_later, (dialog, which) -> appSettings.setLaunchCount(0))
                .setNegativeButton(R.string.rating_prompt_never, (dialog, which) -> appSettings.setRatingDone())
                .show();
    }
}
