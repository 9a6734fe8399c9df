/*
 * Factory methods for the no-content graph's global actions. Each returns NavDirections that carry
 * only an action id and no arguments.
 */
package com.fenletix.payAndNonRenew;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * The global actions of the nav graph's no-content graph.
 */
public class NoContentGraphDirections {
    public static NavDirections actionGlobalDownloadDialogFragment() {
        return new ActionOnlyNavDirections(R.id.action_global_downloadDialogFragment);
    }

    public static NavDirections actionGlobalContinueIabSubDialogFragment() {
        return new ActionOnlyNavDirections(R.id.action_global_continueIabSubDialogFragment);
    }
}
