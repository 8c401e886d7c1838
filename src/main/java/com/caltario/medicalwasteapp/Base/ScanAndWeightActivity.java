/*
 * Abstract activity that adds barcode scanning and a JSON POST helper on top of
 * WeightBaseActivity. When mode equals "1", the lifecycle, permission, save-state and key
 * callbacks are forwarded to a MyCaptureManager bound to the subclass's barcode view. Otherwise
 * onResume hides that view and never creates the manager. A decoded code reaches result, which
 * hands it to scanResult and rebuilds the scanner a second later. Server replies are parsed into
 * BaseEntity and routed by their type code to Success or error.
 */
package com.caltario.medicalwasteapp.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Interface.ScanListener;
import com.caltario.medicalwasteapp.UI.IndexActivity;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyCaptureManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public abstract class ScanAndWeightActivity extends WeightBaseActivity implements ScanListener {

    /**
     * Null until the first initScan and replaced on each later call; the mode "1" lifecycle
     * methods assume onResume has already set it.
     */
    public MyCaptureManager mCaptureManager;
    // Runs reScan's delayed restart; onPause drops it, and onResume starts the scanner again.
    private final Handler handler = new Handler();

    public abstract DecoratedBarcodeView getmBarcodeView();

    /**
     * 扫码事件
     */
    public void initScan() {
        // The previous manager is destroyed before a new one is built, so repeated calls from
        // onResume and reScan do not just drop a live manager.
        if (mCaptureManager != null) {
            mCaptureManager.onDestroy();
            mCaptureManager = null;
        }
        mCaptureManager = new MyCaptureManager(this, getmBarcodeView());
        mCaptureManager.setListener(this);
        mCaptureManager.initializeFromIntent(getIntent(), null);
        mCaptureManager.decode();

    }

    /**
     * 初始化
     *
     * @param savedInstanceState
     */
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    /**
     * 请求方法封装
     */
    protected void CallNetworkInterface(RequestParams params, final String name) {
        // The URL comes from HttpUtils for this name, and the same name is passed back to Success
        // or error so a subclass can tell which request answered.
        RequestFactory.getRequestManager().post(HttpUtils.getURL(name), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                // canWait runs before the type check, so it runs on every parsed reply, successful
                // or not.
                canWait();
                BaseEntity result = JSON.parseObject(s, BaseEntity.class);
                // 业务级联
                if (result.getType().equals("00")) {
                    Success(name, s);
                } else {
                    error(name);
                    toastUtils.show2(result.getMess());
                    if (result.getType().equals("02")) {
                        startActivity(IndexActivity.class);
                    }
                    // 如果是获取用户信息失败
                    if (name.equals("getUserInfo")&& mode.equals("1")) {
                        MyUtils.openScan(mActivity, "请将二维码至于取景框内");
                    }
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                // A transport failure calls error and canWait just as a failed reply does, but the
                // user sees only a generic connection message and the exception goes to the log.
                error(name);
                canWait();
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }


    /**
     * 给子类用
     *
     * @param name
     */
    protected void error(String name) {
    }

    /**
     * 网络请求成功的调用
     */
    public abstract void Success(String name, String s);

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume in mode "1" builds a fresh manager through initScan and then resumes it.
        if (mode.equals("1")) {
            initScan();
            mCaptureManager.onResume();
        } else {
            getmBarcodeView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        if (mode.equals("1")) {
            // In mode "1" this relies on the manager that onResume created, because onResume
            // always precedes onPause.
            mCaptureManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mode.equals("1")) {
            mCaptureManager.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (mode.equals("1")) {
            mCaptureManager.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mode.equals("1")) {
            mCaptureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mode.equals("1")) {
            // Key presses go to the barcode view first; the activity handles them only when the
            // view does not consume them.
            return getmBarcodeView().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void result(String result) {
        // The subclass handles the code before the scanner restart is queued.
        scanResult(result);
        reScan();
    }

    @Override
    public abstract void scanResult(String result);

    // 重新扫描
    private void reScan() {
        // After 1000 ms, initScan destroys the current manager and builds a new one, which is then
        // resumed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initScan();
                mCaptureManager.onResume();
            }
        }, 1000);

    }
}
