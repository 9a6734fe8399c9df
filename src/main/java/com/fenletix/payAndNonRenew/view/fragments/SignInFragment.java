package com.fenletix.payAndNonRenew.view.fragments;

import com.fenletix.payAndNonRenew.R;

/**
 * Signs in with an SG account, or asks for a password reset for the email.
 */
public class SignInFragment extends AccountFormFragment {

    @Override
    protected void bind() {
        show(R.id.account_email, R.id.account_password);
        button(R.id.account_primary, R.string.sign_in, v ->
                mViewModel.signInAccount(text(R.id.account_email), text(R.id.account_password)));
        button(R.id.account_secondary, R.string.reset_password, v -> mViewModel.resetSgPassword(text(R.id.account_email)));
    }
}
