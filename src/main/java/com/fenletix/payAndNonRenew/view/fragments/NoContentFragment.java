package com.fenletix.payAndNonRenew.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fenletix.payAndNonRenew.R;
import com.fenletix.payAndNonRenew.view.MainActivity;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.GenericDialog;
import com.fenletix.payAndNonRenew.view.fragments.dialogs.SgBaseDialogFragment;
import com.fenletix.payAndNonRenew.viewModel.fragments.NoContentFragmentViewModel;

/**
 * Shown while no content is installed or the subscription is not valid: SG sign-in, SSO sign-in
 * and the Google Play purchase.
 */
public class NoContentFragment extends SgBaseFragment {
    private NoContentFragmentViewModel mViewModel;

    /**
     * The no-content view model, shared with the no-content dialogs and kept while its flows
     * return to a new no-content screen.
     */
    public static NoContentFragmentViewModel viewModel(Fragment fragment) {
        return new ViewModelProvider(fragment.requireActivity()).get(NoContentFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = viewModel(this);
        observeEvents(mViewModel);
        MainActivity.setBottomNavVisibility(View.GONE);

        EditText username = view.findViewById(R.id.no_content_username);
        EditText password = view.findViewById(R.id.no_content_password);
        view.findViewById(R.id.sg_sign_in).setOnClickListener(v ->
                mViewModel.launchSgActivationFlow(username.getText().toString(), password.getText().toString()));
        view.findViewById(R.id.sso_sign_in).setOnClickListener(v ->
                mViewModel.launchSsoActivationFlow(username.getText().toString(), password.getText().toString()));
        view.findViewById(R.id.purchase).setOnClickListener(v -> mViewModel.launchIabPurchaseFlow(requireActivity()));

        Button purchase = view.findViewById(R.id.purchase);
        mViewModel.getSkuDetailsObservable().observe(getViewLifecycleOwner(), skuDetails ->
                purchase.setText(getString(R.string.subscribe_price, skuDetails.getPrice())));
        // Shown by the nav host, so that it stays when the flow returns to a new no-content screen.
        mViewModel.getIabServiceErrorObservable().observe(getViewLifecycleOwner(), code ->
                GenericDialog.newInstance("Google Play", getString(R.string.billing_error, code))
                        .show(getParentFragmentManager(), SgBaseDialogFragment.TAG));
        mViewModel.getSubscriptionApiErrorEventObservable().observe(getViewLifecycleOwner(), this::showError);
    }

    /**
     * Runs the startup configuration once per start of MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.NO_CONTENT_STARTUP_TASKS) {
            MainActivity.NO_CONTENT_STARTUP_TASKS = false;
            mViewModel.launchStartUpConfiguration();
        }
    }

    @Override
    public void onDestroyView() {
        MainActivity.setBottomNavVisibility(View.VISIBLE);
        super.onDestroyView();
    }
}
