/*
 * Hands each barcode decoded by the zxing-android-embedded CaptureManager to a ScanListener as
 * plain text, overriding returnResult so the host screen keeps scanning instead of closing.
 */
package com.caltario.medicalwasteapp.Utils;

import android.app.Activity;

import com.caltario.medicalwasteapp.Interface.ScanListener;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Embedded camera scanning that hands each result to its ScanListener instead of finishing.
 */
public class MyCaptureManager extends CaptureManager {
    private ScanListener listener;

    public MyCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // With no listener set, the result is dropped and nothing else happens.
        if (listener != null) {
            listener.result(rawResult.getText());
        }
    }
}
