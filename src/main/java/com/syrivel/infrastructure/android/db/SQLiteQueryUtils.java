package com.syrivel.infrastructure.android.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SQLiteQueryUtils {

    private SQLiteQueryUtils() {
    }

    /**
     * Parses a day of the edition's data, such as "2026-03-10".
     */
    public static Date parseEditionConfigDate(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
    }

    /**
     * The form dates and times take in the edition's data, such as "2026-03-10 09:30:00".
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
    }

    public static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(date);
    }
}
