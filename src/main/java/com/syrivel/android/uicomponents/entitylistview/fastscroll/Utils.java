/*
 * Converts dp to whole pixels at the screen's density, rounding to nearest: 10 dp at 2.625 gives
 * 26.25, so 26.
 */
package com.syrivel.android.uicomponents.entitylistview.fastscroll;

import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {

    private Utils() {
    }

    public static int DpToPx(Resources resources, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
