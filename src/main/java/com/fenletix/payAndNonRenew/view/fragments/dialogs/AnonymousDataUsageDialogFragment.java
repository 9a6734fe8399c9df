/*
 * Asks once whether anonymous usage data may be shared and stores the answer locally as the
 * anonymous_usage preference. Both buttons lead to answer with YES or NO. answer reads the stored
 * preference, changes only its value, saves it with updateUserPreferenceLocal and closes the
 * dialog.
 */
package com.fenletix.payAndNonRenew.view.fragments.dialogs;

import android.app.AlertDialog;
import android.os.Bundle;

import com.fenletix.payAndNonRenew.data.model.UserPreference;
import com.fenletix.payAndNonRenew.data.repository.UserPreferenceSettingsRepository;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;

/**
 * Asks whether anonymous usage data may be shared; the answer is the anonymous_usage preference.
 */
public class AnonymousDataUsageDialogFragment extends SgBaseDialogFragment {

    public static AnonymousDataUsageDialogFragment newInstance() {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, "Anonymous Usage Data");
        arguments.putString(MESSAGE, "May the app share anonymous data on how it is used, to help improve the guide?");
        arguments.putString(POSITIVE_BUTTON_TEXT, "Yes");
        arguments.putString(NEGATIVE_BUTTON_TEXT, "No");
        arguments.putBoolean(REQUIRES_RESPONSE, true);

        AnonymousDataUsageDialogFragment fragment = new AnonymousDataUsageDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void positiveButtonPressed(AlertDialog mAlertDialog) {
        answer(UserPreferenceValueEnum.YES);
    }

    @Override
    public void negativeButtonPressed(AlertDialog mAlertDialog) {
        answer(UserPreferenceValueEnum.NO);
    }

    /**
     * The stored preference object is read first and only its value is replaced, so its other
     * fields are saved unchanged.
     */
    private void answer(UserPreferenceValueEnum value) {
        UserPreferenceSettingsRepository repository = UserPreferenceSettingsRepository.getInstance(requireActivity().getApplication());
        UserPreference preference = repository.getUserPreferenceByKey("anonymous_usage");
        preference.value = value;
        // The preference is saved before dismissDialog is called.
        repository.updateUserPreferenceLocal(preference);
        dismissDialog();
    }
}
