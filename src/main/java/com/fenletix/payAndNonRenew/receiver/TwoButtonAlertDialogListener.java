package com.fenletix.payAndNonRenew.receiver;

import android.app.AlertDialog;

/**
 * Callbacks of SgBaseDialogFragment's buttons and rating bar.
 */
public interface TwoButtonAlertDialogListener {
    void positiveButtonPressed(AlertDialog mAlertDialog);

    void negativeButtonPressed(AlertDialog mAlertDialog);

    void ratingBarChanged(AlertDialog mAlertDialog);
}
