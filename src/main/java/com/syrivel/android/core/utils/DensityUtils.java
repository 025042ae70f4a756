/*
 * Maps the screen's dpi to a density-bucket name.
 */
package com.syrivel.android.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * The density bucket of the screen ("mdpi", "hdpi"...), which prefixes resolution-specific files.
     */
    public static String resolveResolution(Context context) {
        // Each bucket takes densities up to its own constant: 240 dpi gives hdpi, 241 to 320 gives
        // xhdpi, 420 gives xxhdpi, and anything above 480 gives xxxhdpi.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
