package com.fenletix.payAndNonRenew.view.fragments;

import android.widget.CheckBox;

import com.fenletix.payAndNonRenew.R;

/**
 * Creates an SG account for the email; a verification code is sent to it.
 */
public class CreateAccountFragment extends AccountFormFragment {

    @Override
    protected void bind() {
        show(R.id.account_email, R.id.account_password, R.id.account_newsletter);
        CheckBox newsletter = requireView().findViewById(R.id.account_newsletter);
        button(R.id.account_primary, R.string.create_account, v -> mViewModel.createAccount(
                text(R.id.account_email), text(R.id.account_password), newsletter.isChecked()));
    }
}
