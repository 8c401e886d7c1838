/*
 * Runs the barcode camera in a full activity, using the zxing-embedded CaptureManager. initView
 * builds the manager from the launching intent and saved state and starts decoding, and onResume,
 * onPause and onDestroy forward to it. An optional PROMPT_MESSAGE extra replaces the hint text,
 * and the flashlight label toggles the torch.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private DecoratedBarcodeView mDBV;
    private ImageView tvBack;
    private TextView tvFlashlight;
    private CaptureManager captureManager;
    private TextView tvHint;

    @Override
    public int setContentLayout() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mDBV = findViewById(R.id.in_bucket_title_scan);
        tvBack = findViewById(R.id.tv_back);
        tvFlashlight = findViewById(R.id.flashlight);
        tvHint = findViewById(R.id.tv_hint);
        //添加监听事件
        tvBack.setOnClickListener(this);
        tvFlashlight.setOnClickListener(this);
        // Without the extra, the hint keeps the text set in the layout.
        String hint = getIntent().getStringExtra("PROMPT_MESSAGE");
        if (hint != null)
            tvHint.setText(hint);
        //初始化CaptureManager并解码扫描到的码
        captureManager = new CaptureManager(this, mDBV);
        // Scan options come from the launching intent. decode() starts decoding, and the manager
        // reports the decoded result back to the caller.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void initData() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    /**
     * Queries the device for a camera flash, so the torch button works only on devices that have
     * one.
     */
    private boolean hasFlash() {
        // 检验该手机是否支持闪光灯功能
        return getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }


    @Override
    public void onClick(View view) {
        // Only tv_back and the flashlight have this listener, so any other id is treated as the
        // torch button.
        int viewId = view.getId();
        if (viewId == R.id.tv_back) {
            finish();
        } else {//手电筒
            if (hasFlash()) {
                // The torch state is read back from the label text, so both strings must stay in
                // step with the on and off branches.
                if (tvFlashlight.getText().toString().equals("轻触照亮")) {
                    tvFlashlight.setText("轻触关闭");
                    mDBV.setTorchOn();
                } else {
                    tvFlashlight.setText("轻触照亮");
                    mDBV.setTorchOff();
                }
            }
        }
    }

    /**
     * Empty; this screen makes no requests of its own.
     */
    @Override
    public void Success(String tag, String result) {

    }
}
