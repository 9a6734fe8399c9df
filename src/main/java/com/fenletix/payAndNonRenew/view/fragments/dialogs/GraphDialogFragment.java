package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * A dialog that sets its texts in its constructor and is opened as a nav graph destination. The
 * navigator then sets the action's arguments, which are null, and the texts are kept.
 */
public class GraphDialogFragment extends SgBaseDialogFragment {

    @Override
    public void setArguments(@Nullable Bundle arguments) {
        if (arguments != null) {
            super.setArguments(arguments);
        }
    }
}
