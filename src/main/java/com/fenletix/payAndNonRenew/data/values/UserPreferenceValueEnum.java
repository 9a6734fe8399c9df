/*
 * A three-state preference value. UNKNOWN shows as "Not set" and, like NO, reads as false.
 */
package com.fenletix.payAndNonRenew.data.values;

public enum UserPreferenceValueEnum {
    YES,
    NO,
    UNKNOWN;

    public static class Converter {
        public static String getUserPreferenceValueUiString(UserPreferenceValueEnum value) {
            return value == YES ? "Yes" : value == NO ? "No" : "Not set";
        }

        public static boolean getUserPreferenceValueBoolean(UserPreferenceValueEnum value) {
            return value == YES;
        }
    }
}
