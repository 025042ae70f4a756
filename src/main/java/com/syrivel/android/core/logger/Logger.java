/*
 * Writes warnings to Android's log through one shared instance, tagged with the reporting class's
 * simple name.
 */
package com.syrivel.android.core.logger;

import android.util.Log;

public class Logger {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void w(Class<?> source, String message, Throwable throwable) {
        Log.w(source.getSimpleName(), message, throwable);
    }
}
