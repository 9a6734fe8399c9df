/*
 * Holds one user setting keyed by preferenceKey, with a title and a yes/no value. The constructor
 * sets those three and leaves contentSizeValue at MEDIUM until it is assigned directly.
 */
package com.fenletix.payAndNonRenew.data.model;

import com.fenletix.payAndNonRenew.data.values.UserPreferenceContentTextSizeEnum;
import com.fenletix.payAndNonRenew.data.values.UserPreferenceValueEnum;

/**
 * A user setting: a yes/no value, or for content_text_size a text size.
 */
public class UserPreference {
    public String preferenceKey;
    public String title;
    public UserPreferenceValueEnum value = UserPreferenceValueEnum.UNKNOWN;
    public UserPreferenceContentTextSizeEnum contentSizeValue = UserPreferenceContentTextSizeEnum.MEDIUM;

    public UserPreference(String preferenceKey, String title, UserPreferenceValueEnum value) {
        this.preferenceKey = preferenceKey;
        this.title = title;
        this.value = value;
    }
}
