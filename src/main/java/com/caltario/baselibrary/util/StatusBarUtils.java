/*
 * Reads the status bar color from the activity's window; a null activity throws.
 */
package com.caltario.baselibrary.util;

import android.app.Activity;

public class StatusBarUtils {

    /**
     * 状态栏颜色（ARGB）
     */
    public static int getStatusColor(Activity activity) {
        return activity.getWindow().getStatusBarColor();
    }
}
