package com.fenletix.payAndNonRenew.data.model;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a dialog, or with no dialog closes the open one.
 */
public class DialogEvent {
    public final DialogFragment dialog;

    public DialogEvent() {
        this(null);
    }

    public DialogEvent(DialogFragment dialog) {
        this.dialog = dialog;
    }
}
