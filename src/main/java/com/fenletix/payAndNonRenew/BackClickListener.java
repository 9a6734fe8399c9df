package com.fenletix.payAndNonRenew;

import android.view.View;

/**
 * Hands a tap on DebugActivity's back button on to the activity.
 */
class BackClickListener implements View.OnClickListener {
    private final DebugActivity mActivity;

    BackClickListener(DebugActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.onBackClicked(v);
    }
}
