/*
 * Base for activities that scan with the camera (mode "1"). Each onResume builds a fresh
 * MyCaptureManager on the subclass's DecoratedBarcodeView and starts decoding. The pause, destroy,
 * save-state, permission and key events are forwarded to it. A decoded code comes back through
 * result, goes to scanResult, and a rebuild of the manager is scheduled one second later. In any
 * other mode the barcode view is hidden and scans arrive through the PDA receiver in BaseActivity.
 */
package com.caltario.medicalwasteapp.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;

import com.caltario.medicalwasteapp.Interface.ScanListener;
import com.caltario.medicalwasteapp.Utils.MyCaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public abstract class BaseScanActivity extends BaseActivity implements ScanListener{
    /**
     * Replaced on every initScan, so other code should not keep a reference to an older instance.
     */
    public MyCaptureManager mCaptureManager;
    // 延时重新扫码用；onPause 时取消，onResume 会重新开始扫码
    private final Handler handler = new Handler();
    public abstract DecoratedBarcodeView getmBarcodeView();

     public void initScan(){
         // The previous manager is destroyed first so that two managers never drive the same
         // barcode view.
         if(mCaptureManager != null){
             mCaptureManager.onDestroy();
             mCaptureManager = null;
         }
         mCaptureManager = new MyCaptureManager(this, getmBarcodeView());
         mCaptureManager.setListener(this);
         // The activity's own Intent configures the capture, and null means no saved state is
         // restored.
         mCaptureManager.initializeFromIntent(getIntent(), null);
         mCaptureManager.decode();
     }
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }
    @Override
    protected void onResume() {
        // super.onResume registers the PDA receiver when mode is "2".
        super.onResume();
        if (mode.equals("1")){
            initScan();
            mCaptureManager.onResume();
        }else{
            // Runs for every mode other than "1", including "2", so the camera view takes no
            // space.
            getmBarcodeView().setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending rescan so the camera is not restarted while the activity is paused.
        handler.removeCallbacksAndMessages(null);
        if (mode.equals("1")){
            mCaptureManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mode.equals("1")){
            mCaptureManager.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (mode.equals("1")){
            mCaptureManager.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mode.equals("1")){
            mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mode.equals("1")){
            // The barcode view gets the key first, and the activity handles it only if the view
            // does not consume it.
            return getmBarcodeView().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void result(String code) {
            scanResult(code);
        reScan();
    }

    // 延时1秒后重新开始相机扫码
    private void reScan() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // initScan destroys the manager that produced the last result and builds a new
                // one, which onResume then starts.
                initScan();
                mCaptureManager.onResume();
            }
        }, 1000);
    }

    /**
     * Declared abstract again, so every scan activity must implement scanResult instead of
     * inheriting the empty default.
     */
    @Override
    public abstract void scanResult(String code);
}
