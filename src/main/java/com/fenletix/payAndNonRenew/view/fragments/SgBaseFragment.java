package com.fenletix.payAndNonRenew.view.fragments;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.fenletix.payAndNonRenew.data.model.DialogEvent;
import com.fenletix.payAndNonRenew.data.model.NavigationEvent;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.TechnicalErrorDialog;
import com.fenletix.payAndNonRenew.viewModel.SgBaseViewModel;

/**
 * Base of the app's screens: follows a view model's navigation and dialog events, and shows API
 * errors. Dialogs are shown with the child fragment manager, as SgBaseDialogFragment needs.
 */
public class SgBaseFragment extends Fragment {
    private static final String TAG = "SgBaseFragment";
    private DialogFragment mOpenDialog;

    /**
     * Call from onViewCreated.
     */
    protected void observeEvents(SgBaseViewModel viewModel) {
        viewModel.navigationEvent.observe(getViewLifecycleOwner(), this::onNavigationEvent);
        viewModel.displayDialogEvent.observe(getViewLifecycleOwner(), this::onDialogEvent);
    }

    protected void onNavigationEvent(NavigationEvent event) {
        NavController navController = NavHostFragment.findNavController(this);
        try {
            switch (event.type) {
                case DIRECTIONS:
                    navController.navigate(event.directions);
                    break;
                case FRAGMENT:
                    navController.navigate(event.destinationId);
                    break;
                case BACK_TO:
                    navController.popBackStack(event.destinationId, event.inclusive);
                    break;
                case BACK:
                    navController.popBackStack();
                    break;
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Navigation not possible from here: " + ex.getMessage());
        }
        if (event.message != null && getContext() != null) {
            Toast.makeText(getContext(), event.message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the event's dialog in place of the one open, or closes that one.
     */
    protected void onDialogEvent(DialogEvent event) {
        if (mOpenDialog != null && mOpenDialog.isAdded()) {
            mOpenDialog.dismissAllowingStateLoss();
        }
        mOpenDialog = event.dialog;
        if (mOpenDialog != null) {
            mOpenDialog.show(getChildFragmentManager(), SgBaseDialogFragment.TAG);
        }
    }

    /**
     * Shows the error with TechnicalErrorDialog, beside any dialog the events open or close. It is
     * shown by the nav host, so that it stays when the flow that failed navigates on.
     */
    protected void showError(Exception ex) {
        if (ex != null) {
            TechnicalErrorDialog.newInstance(ex.getMessage()).show(getParentFragmentManager(), SgBaseDialogFragment.TAG);
        }
    }
}
