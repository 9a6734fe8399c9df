/*
 * Asks the user to confirm logging out. On the positive button, a RemoveContentDialogViewModel
 * removes the content, and its callback sends the nav controller to the no-content graph.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.fenletix.payAndNonRenew.NavGraphDirections;
import com.fenletix.payAndNonRenew.viewModel.fragments.dialogs.RemoveContentDialogViewModel;

/**
 * Confirms, then removes the content and the subscription and shows the no-content screen.
 */
public class RemoveContentDialogFragment extends GraphDialogFragment {

    /**
     * The texts are set here because a GraphDialogFragment ignores the null arguments the
     * navigator passes. This keeps the title, message and both buttons.
     */
    public RemoveContentDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Log Out");
        arguments.putString(MESSAGE, "Logging out removes the downloaded content, your bookmarks and announcements from this device.");
        arguments.putString(POSITIVE_BUTTON_TEXT, "Log Out");
        arguments.putString(NEGATIVE_BUTTON_TEXT, "Cancel");
        setArguments(arguments);
    }

    @Override
    public void positiveButtonPressed(AlertDialog mAlertDialog) {
        // The fragment navigates only once removeContent calls back, so the screen does not change
        // before removal has reported.
        new ViewModelProvider(this).get(RemoveContentDialogViewModel.class).removeContent(() ->
                mNavController.navigate(NavGraphDirections.actionGlobalNoContentGraph()));
    }
}
