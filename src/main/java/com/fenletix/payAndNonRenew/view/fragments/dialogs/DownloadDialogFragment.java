/*
 * Downloads the whole content behind a progress dialog. Creating the view model starts the
 * download, and the progress observer either advances the bar or, at the end value, navigates to
 * the guide home. A content API error shows the technical error dialog and closes this one.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavOptions;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.viewModel.fragments.dialogs.DownloadDialogViewModel;

/**
 * Downloads the whole content with a progress bar, then returns to the guide home.
 */
public class DownloadDialogFragment extends GraphDialogFragment {
    private DownloadDialogViewModel mViewModel;

    public DownloadDialogFragment() {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Downloading Content");
        arguments.putString(MESSAGE, "Please keep the app open while the guide is downloaded.");
        arguments.putBoolean(PROGRESS_BAR, true);
        arguments.putBoolean(REQUIRES_RESPONSE, true);
        setArguments(arguments);
    }

    @Override
    public void initViewModels() {
        // The model is scoped to this dialog, and each call to initViewModels starts a full
        // download.
        mViewModel = new ViewModelProvider(this).get(DownloadDialogViewModel.class);
        mViewModel.launchFullContentDownload();
    }

    /**
     * 0 to 100 is the download, 102 and 103 the unpacking, 200 the end.
     */
    @Override
    public void initObservers() {
        mViewModel.getDownloadProgressObservable().observe(getViewLifecycleOwner(), progress -> {
            if (progress == 200) {
                // Popping up to and including nav_graph clears the whole back stack, so Back from
                // the guide home cannot return to this dialog or the no-content screens.
                mNavController.navigate(R.id.guideHomeFragment, null,
                        new NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build());
            } else {
                updateProgressBarView(progress);
            }
        });
        mViewModel.getContentApiErrorEventObservable().observe(getViewLifecycleOwner(), ex -> {
            // The error is shown by the parent fragment manager, so it stays visible after this
            // dialog is dismissed.
            TechnicalErrorDialog.newInstance(ex.getMessage()).show(getParentFragmentManager(), TAG);
            dismiss();
        });
    }
}
