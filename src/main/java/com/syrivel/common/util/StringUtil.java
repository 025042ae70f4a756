/*
 * Holds a shared empty-string constant and cannot be instantiated.
 */
package com.syrivel.common.util;

public final class StringUtil {

    public static final String EMPTY_STRING = "";

    private StringUtil() {
    }
}
