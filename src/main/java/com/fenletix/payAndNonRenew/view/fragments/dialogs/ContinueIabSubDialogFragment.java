package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenletix.payAndNonRenew.view.fragments.NoContentFragment;

/**
 * Tells that a Google Play subscription was found that is not yet activated, and activates it.
 */
public class ContinueIabSubDialogFragment extends SgBaseDialogFragment {

    public ContinueIabSubDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Subscription Found");
        arguments.putString(MESSAGE, "A Google Play subscription was found on this device that is not activated yet.");
        arguments.putString(POSITIVE_BUTTON_TEXT, "Activate");
        arguments.putString(NEGATIVE_BUTTON_TEXT, "Close");
        setArguments(arguments);
    }

    /**
     * Keeps the texts above when the nav graph opens this dialog, since the navigator then sets
     * the action's arguments, which are null.
     */
    @Override
    public void setArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            super.setArguments(arguments);
        }
    }

    @Override
    public void positiveButtonPressed(AlertDialog mAlertDialog) {
        NoContentFragment.viewModel(this).launchActivateGoogleFlow();
        dismissDialog();
    }
}
