/*
 * Holds at most one horizontal progress dialog in a static field. Showing a new one closes the old
 * one, and setProgress does nothing before a show or after a cancel.
 */
package com.caltario.medicalwasteapp.Utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One horizontal progress dialog (0-100) for the update download.
 */
public class HProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void showHorizontalProgressDialog(Context context, String message, boolean cancelable) {
        cancel();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress runs from 0 to 100, so setProgress(50) shows half.
        dialog.setMax(100);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void setProgress(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was already hidden, so later setProgress calls
        // are ignored.
        dialog = null;
    }
}
