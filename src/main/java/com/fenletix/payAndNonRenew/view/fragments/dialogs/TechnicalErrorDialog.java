/*
 * Shows a fixed error dialog with a caller-supplied message, a "Contact Tech Support" button that
 * opens the feedback screen, and a "Close" button that dismisses it.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.fenletix.payAndNonRenew.R;

public class TechnicalErrorDialog extends SgBaseDialogFragment implements SgBaseDialogFragment.TwoButtonAlertDialogListener  {

    /**
     * The labels are plain strings, so readBundle's getInt check reads 0 and uses them as they
     * are.
     */
    public static TechnicalErrorDialog newInstance(String message) {

        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Error");
        arguments.putString(MESSAGE, message);
        arguments.putString(POSITIVE_BUTTON_TEXT, "Contact Tech Support");
        arguments.putString(NEGATIVE_BUTTON_TEXT, "Close");

        TechnicalErrorDialog fragment = new TechnicalErrorDialog();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Sets the handler and self-listener before super builds the dialog, so onCreateView posts
     * button clicks to the overrides below.
     */
    @Override
    public AlertDialog onCreateDialog( Bundle savedInstanceState) {
        if (getContext() != null) {
            mHandler = new Handler(getContext().getMainLooper());
            mDialogListener = this;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void positiveButtonPressed(@NonNull AlertDialog mAlertDialog) {

        // Uses the global feedback action and then dismisses; this needs the nav controller found
        // in onViewCreated.
        mNavController.navigate(R.id.action_global_feedbackFragment);
        super.dismiss();
    }

    @Override
    public void negativeButtonPressed(@NonNull AlertDialog mAlertDialog) {
        super.dismiss();
    }
}
