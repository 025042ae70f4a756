package com.syrivel.android.core.utils;

import android.text.TextUtils;

public final class StringUtils {

    /**
     * Separates the values of an array stored as one string.
     */
    private static final String SEPARATOR = ";";

    private StringUtils() {
    }

    public static boolean isNotNullAndNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static String arrayStrToSingleStr(String[] values) {
        return TextUtils.join(SEPARATOR, values);
    }

    /**
     * Null or empty gives an empty array.
     */
    public static String[] singleStrToArrayStr(String value) {
        return isNotNullAndNotEmpty(value) ? value.split(SEPARATOR) : new String[0];
    }
}
