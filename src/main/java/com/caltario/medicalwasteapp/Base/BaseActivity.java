/*
 * Base for the app's activities. onCreate fixes the orientation (portrait on phones, landscape on
 * tablets) and reads the stored scan mode. It then calls onActivityCreate, sets the subclass
 * layout, registers the activity with the finish manager and prepares the status bar, progress
 * dialog and toast helper. Finally it runs initView, initData and, in mode "2", pdaMode.
 * CallNetworkInterface posts to the server and sends each reply to Success or error by its type
 * field. In mode "2" a broadcast receiver is registered in onResume and removed in onPause, and it
 * passes hardware scanner results to scanResult.
 */
package com.caltario.medicalwasteapp.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.core.BaseDialog;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.UI.IndexActivity;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.ScannerInterface;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.ToastUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate after setContentView, so it is still null inside
     * onActivityCreate and setContentLayout but ready in initView and initData.
     */
    protected Context mContext;

    protected Activity mActivity;
    protected final String TAG = getClass().getSimpleName();
    public ToastUtils toastUtils;
    public FinishActivityManager manager = FinishActivityManager.getManager();
    /**
     * Static, so one value is shared by every BaseActivity subclass; BaseFragment keeps its own
     * separate static tokenId.
     */
    public static String tokenId;
    public ScannerInterface scanner;
    /**
     * Created in statusbar() during onCreate; showWait and canWait rely on it, so they cannot be
     * called before onCreate.
     */
    private ProgressDialog pd;
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";
    public BroadcastReceiver scanReceiver;
    private BaseDialog dialog;
    IntentFilter intentFilter;

    public String PERSON = "PERSON_";//人员
    public String TROLLEY = "TROLLEY_";//小车
    public String DEPT = "DEPT_";//科室
    public String TYPE = "MWTYPE_";//废物种类
    public String BUCKET = "BUCKET_";//桶
    public String UNIT = "UNIT_";//单位
    /**
     * 1：相机扫码模式
     * 2：PDA扫描头模式
     */
    protected String mode;


    public abstract int setContentLayout();

    /**
     * Runs before setContentView and before mContext and mActivity are set, so no views or context
     * fields are ready yet.
     */
    protected void onActivityCreate() {
    }


    protected abstract void initData();

    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * 调用公共接口
     */
    protected void CallNetworkInterface(RequestParams params, final String name) {

        RequestFactory.getRequestManager().
                post(HttpUtils.getURL(name),
                params,
                new StringRequestCallback() {
                    @Override
                    protected void onSuccess(String responseString) {
                        // Dismisses the progress dialog before any branch, even on an empty reply,
                        // which then reaches neither Success nor error.
                        canWait();
                        if (!TextUtils.isEmpty(responseString)) {
                            BaseEntity baseEntity = JSON.parseObject(responseString, BaseEntity.class);

                            // Only a type of "00" reaches Success, with the raw response so the
                            // subclass can parse its own shape; any other type calls error and
                            // shows the server's message.
                            if (baseEntity.getType().equals("00")) {
                                Success(name, responseString);
                            } else {
                                error(name);
                                toastUtils.show2(baseEntity.getMess());
                                // A type of "02" does everything the other failures do and also
                                // opens IndexActivity.
                                if (baseEntity.getType().equals("02")) {
                                    startActivity(IndexActivity.class);
                                }
                                // A failed getUserInfo in camera mode reopens the camera scanner
                                // so the user can scan again.
                                if (name.equals("getUserInfo")) {
                                    if (mode.equals("1")) {
                                        MyUtils.openScan(mActivity, "请将二维码至于取景框内");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable error) {
                        // The error hook runs before the dialog is dismissed, and the exception is
                        // only logged, not rethrown.
                        error(name);
                        canWait();
                        Log.d(TAG, error.toString());
                        toastUtils.show2("连接服务器出错");
                    }

                });
    }

    /**
     * 请求成功
     *
     * @param name
     * @param responseString
     */
    public abstract void Success(String name, String responseString);

    /**
     * 请求失败
     */
    public void error(String name) {

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!MyUtils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        }
        mode = UtilPreferences.getString(this,"mode");
        onActivityCreate();
        setContentView(setContentLayout());
        manager.addActivity(this);
        // Also creates the progress dialog and toastUtils, so it must run before initView and
        // initData, which may use them.
        statusbar();
        mActivity = this;
        mContext = this;
        initView(savedInstanceState);
        initData();
        // pdaMode runs last, after the subclass has finished initView and initData.
        if (mode.equals("2")) {
            pdaMode();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new ScannerInterface and receiver are made on every resume; onPause unregisters the
        // receiver, keeping one registration per resume/pause pair.
        if(mode .equals("2")){
            scanner = new ScannerInterface(mContext);
            scanner.setOutputMode(1);
            intentFilter = new IntentFilter();
            intentFilter.addAction(RES_ACTION);
            scanReceiver = new ScannerResultReceiver();
            registerReceiver(scanReceiver, intentFilter);
        }
    }
    protected void pdaMode(){
    }
    /**
     * 统一状态栏
     */
    private void statusbar() {
        pd = new ProgressDialog(this);
        // 设置根布局的参数
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        // 设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);
        // 设置状态栏使用深色文字图标风格
        StatusBarUtil.setStatusBarDarkTheme(this, true);

        toastUtils = new ToastUtils(this);
    }


    /**
     * Each startActivity overload builds an explicit Intent for cls; the overloads with a
     * requestCode go through startActivityForResult, so the result arrives in onActivityResult.
     */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void startActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        // The dialog is created on first use and reused for later calls.
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showYesNoDialog(title, message, yesListener, noListener);
    }

    public void showWait(String title, String msg) {
        pd.setTitle(title);
        pd.setMessage(msg);
        // Not cancelable, so only canWait (called on every network reply and in onPause) dismisses
        // it.
        pd.setCancelable(false);
        pd.show();
    }

    public void canWait() {
        pd.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a waiting dialog from staying up while the activity is in the
        // background.
        canWait();
        if(mode .equals("2")){
            unregisterReceiver(scanReceiver);
        }
    }

    /**
     * Does nothing by default. The PDA receiver calls it here, and BaseScanActivity also routes
     * camera results to it.
     */
    public void scanResult(String code) {}

    private class ScannerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("value");
            if (intent.getAction().equals(RES_ACTION)) {
                // An empty "value" counts as a failed decode and shows a toast instead of calling
                // scanResult.
                if (result.length() > 0) {
                    scanResult(result);

                } else {
                    Toast.makeText(getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }



}
