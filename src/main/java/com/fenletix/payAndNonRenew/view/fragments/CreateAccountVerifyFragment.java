package com.fenletix.payAndNonRenew.view.fragments;

import com.fenletix.payAndNonRenew.R;

/**
 * Verifies the new account with the emailed code, sends a new code, or starts over.
 */
public class CreateAccountVerifyFragment extends AccountFormFragment {

    @Override
    protected void bind() {
        show(R.id.account_code);
        button(R.id.account_primary, R.string.verify, v -> mViewModel.verifyAccount(text(R.id.account_code)));
        button(R.id.account_secondary, R.string.resend_code, v -> mViewModel.resendVerificationCode());
        button(R.id.account_tertiary, R.string.reset_account, v -> mViewModel.resetCandidateAccount());
    }
}
