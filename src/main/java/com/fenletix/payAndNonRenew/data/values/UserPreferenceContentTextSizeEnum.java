package com.fenletix.payAndNonRenew.data.values;

import java.util.Locale;

/**
 * Text sizes of content pages, in the order of array/content_size_array; the value is the
 * percentage the page script scales to.
 */
public enum UserPreferenceContentTextSizeEnum {
    SMALL(85),
    MEDIUM(100),
    LARGE(125);

    private final int val;

    UserPreferenceContentTextSizeEnum(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public static class Converter {
        public static String getUserPreferenceContentSizeValueUiString(UserPreferenceContentTextSizeEnum size) {
            String name = size.name();
            return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
        }

        /** The index of the size in array/content_size_array. */
        public static int getUserPreferenceContentSizeInt(UserPreferenceContentTextSizeEnum size) {
            return size.ordinal();
        }
    }
}
