/*
 * Forwards a dialog button click, passing the dialog and its which value on unchanged, to
 * onDeleteConfirmed of the EditBookmarkActivity it was built with.
 */
package com.fenletix.payAndNonRenew;

import android.content.DialogInterface;

/**
 * Hands the confirmed delete on to EditBookmarkActivity.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final EditBookmarkActivity mActivity;

    DeleteConfirmListener(EditBookmarkActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.onDeleteConfirmed(dialog, which);
    }
}
