/*
 * Builds a dialog that shows a title and a message with a single OK button, by putting them in its
 * arguments Bundle under keys inherited from SgBaseDialogFragment.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.os.Bundle;

/**
 * A message with an OK button.
 */
public class GenericDialog extends SgBaseDialogFragment {

    public static GenericDialog newInstance(String title, String message) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(MESSAGE, message);
        arguments.putString(POSITIVE_BUTTON_TEXT, "OK");

        GenericDialog fragment = new GenericDialog();
        fragment.setArguments(arguments);
        return fragment;
    }
}
