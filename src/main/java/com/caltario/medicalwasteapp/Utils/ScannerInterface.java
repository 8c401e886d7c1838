package com.caltario.medicalwasteapp.Utils;

import android.content.Context;
import android.content.Intent;

/**
 * Controls the PDA's (iData) scan engine through its broadcasts. With output mode 1 results come
 * back as the android.intent.action.SCANRESULT broadcast with the extra "value".
 */
public class ScannerInterface {
    private static final String ACTION_OUTPUT = "android.intent.action.BARCODEOUTPUT";
    private static final String ACTION_START = "android.intent.action.BARCODESTARTSCAN";
    private static final String ACTION_STOP = "android.intent.action.BARCODESTOPSCAN";
    private final Context context;

    public ScannerInterface(Context context) {
        this.context = context;
    }

    /** 0 = type into the focused field, 1 = broadcast, 2 = clipboard. */
    public void setOutputMode(int mode) {
        context.sendBroadcast(new Intent(ACTION_OUTPUT).putExtra(ACTION_OUTPUT, mode));
    }

    public void scan_start() {
        context.sendBroadcast(new Intent(ACTION_START));
    }

    public void scan_stop() {
        context.sendBroadcast(new Intent(ACTION_STOP));
    }
}
