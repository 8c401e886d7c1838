/*
 * Converts dp to whole pixels using the system display density, rounding half up.
 */
package com.caltario.baselibrary.util;

import android.content.res.Resources;

public class ConvertUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
