package com.caltario.baselibrary.util;

import android.content.Context;

public class Utils {
    /**
     * Application context, null until init runs.
     */
    public static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }
}
