/*
 * Builds NavDirections for the three flows that show the processing dialog. All three point at the
 * same global action and differ only in the title and message packed into their arguments.
 */
package com.fenletix.payAndNonRenew.utils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.ProcessingDialogFragment;

/**
 * Actions of the no-content graph to its processing dialog, with each flow's title and message.
 */
public class NavigationHelper {

    public static NavDirections getIabVerifyingAction() {
        return processing("Verifying Purchase", "Checking your Google Play subscription...");
    }

    public static NavDirections getSgLoginProcessingAction() {
        return processing("Signing In", "Activating your subscription...");
    }

    public static NavDirections getIabActivatingAction() {
        return processing("Activating Subscription", "Activating your Google Play subscription...");
    }

    /**
     * The anonymous NavDirections captures title and message and builds a fresh Bundle through
     * ProcessingDialogFragment.arguments on each getArguments call.
     */
    private static NavDirections processing(String title, String message) {
        return new NavDirections() {
            @Override
            public int getActionId() {
                // A global action id, so it can be navigated from any destination in the graph
                // that declares it.
                return R.id.action_global_processingDialogFragment;
            }

            @NonNull
            @Override
            public Bundle getArguments() {
                return ProcessingDialogFragment.arguments(title, message);
            }
        };
    }
}
