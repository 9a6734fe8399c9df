package com.fenletix.payAndNonRenew.view.fragments.dialogs.sg.accounts;

import android.os.Bundle;

import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;

/**
 * Why no account can be created for the email: the API's message; its button closes.
 */
public class CandidateExceptionDialogFragment extends SgBaseDialogFragment {

    public static CandidateExceptionDialogFragment newInstance(String message, String username) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Account for " + username);
        arguments.putString(MESSAGE, message);
        arguments.putString(POSITIVE_BUTTON_TEXT, "Close");

        CandidateExceptionDialogFragment fragment = new CandidateExceptionDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
