/*
 * Formats dates with the device's first configured locale.
 */
package com.syrivel.android.core.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * For example "Tue 10 Mar 2026", in the language of the device.
     */
    public static String formatShortDayShortMonthYear(Context context, Date date) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Pattern: abbreviated day name, day without a leading zero, abbreviated month, then a
        // four-digit year.
        return new SimpleDateFormat("EEE d MMM yyyy", locale).format(date);
    }
}
