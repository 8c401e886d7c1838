/*
 * Base for landscape screens that read a hardware scanner through key events and call the server.
 * onCreate runs a fixed sequence: the onActivityCreate hook, the subclass layout, registration
 * with FinishActivityManager, status bar and helper setup, then initView and initData. Key events
 * feed a ScanKeyManager, whose decoded text reaches scanResult with its spaces removed.
 * CallNetworkInterface posts requests, and each reply comes back as Success or error tagged with
 * the caller's interface mark.
 */
package com.caltario.medicalwasteapp.PAD.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.core.BaseDialog;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.PAD.Utils.ScanKeyManager;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.ToastUtils;

public abstract class BasePActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected Context mContext;
    /**
     * Static, so one token is shared by every screen built on this class.
     */
    public static String tokenId;
    private BaseDialog dialog;
    private ProgressDialog pd;
    public ToastUtils toastUtils;
    /**
     * While true, dispatchKeyEvent sends every key other than Back to the scanner parser.
     * Subclasses clear it so typed keys reach normal views.
     */
    protected boolean isScanEnter = true;
    public FinishActivityManager manager = FinishActivityManager.getManager();
    protected ScanKeyManager scanKeyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Runs before setContentView, so a subclass can apply settings that must come before the
        // layout.
        onActivityCreate();
        setContentView(setContentLayout());
        manager.addActivity(this);
        // Creates the wait dialog and toastUtils. showWait, canWait and the network callbacks
        // depend on them, so none of those may run before this step.
        statusbar();
        mActivity = this;
        mContext = this;
        initView(savedInstanceState);
        initData();
    }

    public abstract int setContentLayout();

    protected void onActivityCreate() {
    }

    protected abstract void initData();

    /**
     * A subclass that overrides this must call super. Otherwise scanKeyManager stays null, and
     * dispatchKeyEvent uses it for the first non-Back key while isScanEnter is true.
     */
    protected void initView(Bundle savedInstanceState) {
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String result) {
                // A scan read as "DEPT_ 01" arrives in scanResult as "DEPT_01".
                result = result.replace(" ", "");
                scanResult(result);
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!isScanEnter || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return super.dispatchKeyEvent(event);
        // Returning true consumes the key, so focused views never see it. Back always takes the
        // normal path, so the screen can still be left.
        scanKeyManager.analysisKeyEvent(event);
        return true;
    }

    /**
     * 重写 扫描结果的返回
     *
     * @param result
     */
    public void scanResult(String result) {
    }

    public String PERSON = "PERSON_";//责任人
    public String TROLLEY = "TROLLEY_";//推车
    public String DEPT = "DEPT_";//科室
    public String TYPE = "MWTYPE_";//类型
    public String BUCKET = "BUCKET_";//箱
    public String UNIT = "UNIT_";//单位

    private void statusbar() {
        pd = new ProgressDialog(this);
        //界面沉浸式处理
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //透明状态栏
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏字体颜色。
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        toastUtils = new ToastUtils(this);
    }

    /**
     * 调用接口
     */
    protected void CallNetworkInterface(RequestParams params, final String InterfaceMark) {
        //接口入口方法
        RequestFactory.getRequestManager().post(HttpUtils.getURL(InterfaceMark), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String t) {
                canWait();
                // An empty body calls neither Success nor error, so a subclass waiting on this
                // mark gets no callback. The wait dialog is still dismissed first.
                if (!TextUtils.isEmpty(t)) {
                    BaseEntity baseEntity = JSON.parseObject(t, BaseEntity.class);
                    // Type "00" marks success, and the raw JSON is passed on for the subclass to
                    // parse by mark. Any other type calls error before showing the server's
                    // message.
                    if (baseEntity.getType().equals("00")) {//成功
                        Success(InterfaceMark, t);
                    } else {//失败
                        error(InterfaceMark);
                        toastUtils.show2(baseEntity.getMess());
                    }
                }
            }

            @Override
            protected void onFailure(Throwable t) {
                // A transport failure reaches error the same way a rejected reply does, so
                // subclasses can reset their state in one place.
                error(InterfaceMark);
                canWait();
                Log.d(TAG, t.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    /**
     * 成功 -- 子类重写方法
     *
     * @param InterfaceMark  接口标记  作为判断是哪一个接口的标识
     * @param resultData     json String
     */
    public abstract void Success(String InterfaceMark, String resultData);


    /**
     * 错误 -- 子类重写方法
     *
     * @param InterfaceMark 接口标记  作为判断是哪一个接口的标识
     */
    public void error(String InterfaceMark) {

    }

    /**
     * 跳转页面  无参
     */
    protected void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    /**
     * 跳转界面 携带 参数
     */
    protected void startActivity(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The variants that take a request code start the screen for a result, which arrives in
     * onActivityResult with that code.
     */
    protected void startActivity(Class<?> clz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, clz);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void startActivity(Class<?> clz, int requestCode) {
        Intent intent = new Intent(this, clz);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示 是 和 否 提示
     */
    public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener btnYes, DialogInterface.OnClickListener btnNo) {
        if (dialog == null)
            dialog = new BaseDialog(this);
        dialog.showYesNoDialog(title, message, btnYes, btnNo);
    }

    /**
     * 等待
     *
     * @param title
     * @param message
     */
    public void showWait(String title, String message) {
        pd.setTitle(title);
        pd.setMessage(message);
        // Non-cancelable, so Back cannot dismiss it. It stays until canWait runs, which each
        // network callback and onPause do.
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * 取消等待
     */
    public void canWait() {
        pd.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen dismisses any wait dialog, so it is not left over a paused activity.
        canWait();
    }
}
