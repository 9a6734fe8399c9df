/*
 * Offers to activate a Google Play subscription found on the device but not yet activated. The
 * positive button starts the activation through the activity-scoped no-content view model, which
 * NoContentFragment also observes, and then closes the dialog.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;

import com.fenletix.payAndNonRenew.view.fragments.NoContentFragment;

/**
 * Tells that a Google Play subscription was found that is not yet activated, and activates it.
 */
public class ContinueIabSubDialogFragment extends GraphDialogFragment {

    /**
     * The arguments are set in the no-argument constructor, so a framework recreation of the
     * dialog gets the same texts.
     */
    public ContinueIabSubDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Subscription Found");
        arguments.putString(MESSAGE, "A Google Play subscription was found on this device that is not activated yet.");
        arguments.putString(POSITIVE_BUTTON_TEXT, "Activate");
        arguments.putString(NEGATIVE_BUTTON_TEXT, "Close");
        setArguments(arguments);
    }

    @Override
    public void positiveButtonPressed(AlertDialog mAlertDialog) {
        // NoContentFragment.viewModel scopes the model to the activity, so the activation's
        // results reach whatever no-content screen is showing.
        NoContentFragment.viewModel(this).launchActivateGoogleFlow();
        dismissDialog();
    }
}
