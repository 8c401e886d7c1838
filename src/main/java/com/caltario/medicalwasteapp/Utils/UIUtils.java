package com.caltario.medicalwasteapp.Utils;

import android.os.Build;

public class UIUtils {

    /** Device model, e.g. "iData 95W" on the PDA. */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
