// Small replacement for the app-update library's AppUpdateUtils.
package com.vector.update_app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUpdateUtils {
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
