package com.fenletix.payAndNonRenew;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands a tap on the home list on to HomeActivity.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
    private final HomeActivity mActivity;

    MenuItemClickListener(HomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mActivity.onListItemClick(parent, view, position, id);
    }
}
