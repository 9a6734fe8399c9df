package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.os.Bundle;

/**
 * A spinner with a title and message while work runs; it has no buttons and closes only when
 * told.
 */
public class ProcessingDialogFragment extends SgBaseDialogFragment {

    public static ProcessingDialogFragment newInstance(String title, String message) {
        ProcessingDialogFragment fragment = new ProcessingDialogFragment();
        fragment.setArguments(arguments(title, message));
        return fragment;
    }

    /**
     * The arguments of a processing dialog, also for the nav graph's processing dialog destination.
     */
    public static Bundle arguments(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(MESSAGE, message);
        arguments.putBoolean(PROGRESS_SPINNER, true);
        arguments.putBoolean(REQUIRES_RESPONSE, true);
        return arguments;
    }
}
