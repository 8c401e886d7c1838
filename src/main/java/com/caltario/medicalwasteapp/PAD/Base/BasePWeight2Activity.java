package com.caltario.medicalwasteapp.PAD.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.core.BaseDialog;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Base.BluetoothLeActivity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.ToastUtils;

/**
 * A variant of BasePActivity on top of BluetoothLeActivity. It has no scanner key routing and
 * keeps reconnecting to the device named by the "DEVICE_ADDRESS" extra.
 */
public abstract class BasePWeight2Activity extends BluetoothLeActivity {
    protected final String TAG = getClass().getSimpleName();
    protected Activity mActivity;
    protected Context mContext;
    public static String tokenId;
    private BaseDialog dialog;
    private ProgressDialog pd;
    public ToastUtils toastUtils;
    public FinishActivityManager manager = FinishActivityManager.getManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike BasePActivity, the hook here runs before the orientation request. Its other
        // preconditions still hold: no content view, no context fields, no pd or toastUtils yet.
        onActivityCreate();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(setContentLayout());
        manager.addActivity(this);
        // This also forces a white status bar. It must run before initView and initData so pd and
        // toastUtils exist.
        statusbar();
        mActivity = this;
        mContext = this;
        initView(savedInstanceState);
        initData();
    }

    protected void onActivityCreate() {
    }

    public abstract int setContentLayout();

    protected abstract void initData();

    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
    }

    /**
     * 重写 启动PDA扫描键
     */
    protected void pdaMode(){};

    private void statusbar() {
        pd = new ProgressDialog(this);
        //界面沉浸式处理
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //透明状态栏
        StatusBarUtil.setTranslucentStatus(this);
        //设置状态栏字体颜色。
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        //状态栏设置为-- 白色
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorwhite));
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
                if (!TextUtils.isEmpty(t)) {
                    BaseEntity baseEntity = JSON.parseObject(t, BaseEntity.class);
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
                error(InterfaceMark);
                canWait();
                Log.d(TAG, t.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    public String PERSON = "PERSON_";//责任人
    public String TROLLEY = "TROLLEY_";//推车
    public String DEPT = "DEPT_";//科室
    public String TYPE = "MWTYPE_";//类型
    public String BUCKET = "BUCKET_";//箱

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
     * The parent hands in the service. Until then it is null and reconnect ticks do nothing.
     */
    private BluetoothLeService bluetoothLeService;// 连接核心服务

    @Override
    public void getBluetoothLeService(BluetoothLeService service) {
        this.bluetoothLeService = service;
    }

    /**
     * This flag controls the reconnect loop. A connect report, onStop or onDestroy clears it, and a
     * disconnect report or onStart sets it again. Volatile, as the loop thread reads it.
     */
    private volatile boolean isLink = true;//是否需要连接
    private volatile Thread linkThread;

    /**
     * 连接状态改变时回调
     * 子类重写
     *
     * @param deviceAddress
     * @param isConnected
     */
    @Override
    public void getConnectionState(String deviceAddress, boolean isConnected) {
        Log.d("hello", isConnected + deviceAddress);
        // Each disconnect report starts a new reconnect thread through link(), which ends the one
        // before it. The thread ends once isLink goes false.
        if (isConnected) {
            isLink = false;
        } else {
            isLink = true;
            link();
        }
    }

    /**
     * Created on the main thread, this handler runs connect there, not on the sleeping loop
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            //每隔3秒连接一次
            if (msg.what == 0 && isLink) {
                if (bluetoothLeService != null) {
                    // The address is read from the launching intent on every attempt. Without that
                    // extra it is null.
                    bluetoothLeService.connect(getIntent().getStringExtra("DEVICE_ADDRESS"));
                }
            }
        }
    };

    /**
     * 连接断开需要循环重新连接
     */
    private void link() {
        linkThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // The flag is checked before each 3 s sleep. The first attempt comes 3 s after
                // link(), and a flag cleared mid-sleep still lets one more message post, which the
                // handler drops. Only the thread that link() started last keeps looping.
                while (isLink && linkThread == this) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            }
        };
        linkThread.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Retries that onStop ended resume here; a connect report ends them again.
        isLink = true;
        link();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This stops the retry loop while off screen. A thread already sleeping may still post one
        // last message, which the handler drops.
        isLink = false;
    }

    @Override
    protected void onDestroy() {
        // A disconnect reported while stopped starts the loop again; it ends with the screen.
        isLink = false;
        super.onDestroy();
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
        // Leaving the foreground always dismisses any pending wait dialog.
        canWait();
    }
}
