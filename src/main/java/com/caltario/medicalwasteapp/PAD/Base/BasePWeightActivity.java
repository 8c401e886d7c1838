/*
 * Base activity for landscape weighing screens, combining a Bluetooth LE scale service, scanner
 * key input, server requests and dialogs. onCreate runs its hooks in a fixed order:
 * onActivityCreate, setContentLayout, statusbar (which creates pd and toastUtils), initView and
 * initData. For devices whose name contains "IBPF", initView binds PlBleService, and mConnection
 * then registers this activity as the callback and connects. onDataReceived turns the static
 * weight_state bits into a label for getData. A disconnect report starts a loop that asks mHandler
 * to reconnect every 3 seconds until a connect report or onDestroy.
 */
package com.caltario.medicalwasteapp.PAD.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.core.BaseDialog;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Base.BluetoothLeActivity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.PAD.Utils.ScanKeyManager;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.ToastUtils;
import com.ralrirex.lib.PlBleCallback;
import com.ralrirex.lib.PlBleService;
import com.ralrirex.lib.Util;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Activity基类
 */
public abstract class BasePWeightActivity extends BluetoothLeActivity implements PlBleCallback {
    /**
     * Uses the runtime class, so logs show the concrete subclass name, not this base class.
     */
    protected final String TAG = getClass().getSimpleName();

    private BaseDialog dialog;
    /**
     * 上下文环境
     */
    protected Context mContext;

    protected Activity mActivity;

    /**
     * While true, dispatchKeyEvent hands every key except back to scanKeyManager and consumes it;
     * subclasses set it false to let keys reach their views.
     */
    protected boolean isScanEnter = true;

    protected ScanKeyManager scanKeyManager;
    /**
     * Created in statusbar during onCreate, so showWait and canWait must not run before that.
     */
    private ProgressDialog pd;
    public FinishActivityManager manager = FinishActivityManager.getManager();
    public ToastUtils toastUtils;

    public String PERSON = "PERSON_";
    public String TROLLEY = "TROLLEY_";
    public String DEPT = "DEPT_";
    public String TYPE = "MWTYPE_";
    public String BUCKET = "BUCKET_";
    public String UNIT = "UNIT_";
    /**
     * Passed as the MTU in the connect call made from mConnection.
     */
    public static int BLE_MTU_SIZE = 20;
    /**
     * Static, so one service reference is shared by every instance; onBackPressed and onDestroy
     * disconnect whatever is stored here, and onServiceDisconnected clears it.
     */
    public static PlBleService mService = null;
    public static String tokenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Runs before setContentView, so an override cannot reach any view yet.
        onActivityCreate();
        setContentView(setContentLayout());
        /**
         * activity集合
         */
        manager.addActivity(this);
        // Must precede initView and initData, because it creates pd and toastUtils, which waits
        // and request callbacks use.
        statusbar();
        mActivity = this;
        mContext = this;
        initView(savedInstanceState);
        initData();
    }

    /**
     * Only logs the status; it does not change isLink or start a reconnect.
     */
    @Override
    public void onDeviceStatusChanged(String deviceAddress, int pairStatus) {
        if (pairStatus==Util.PL_BLE_STATUS_READY){
            Log.d("hello","状态就绪");
        }else if (pairStatus==Util.PL_BLE_STATUS_CONNECTED){
            Log.d("hello","状态已连接");
        }else if (pairStatus==Util.PL_BLE_STATUS_RECONNECTING){
            Log.d("hello","状态正在连接");
        }else {
            Log.d("hello","其他");
        }

    }

    @Override
    public void onCharFound(ArrayList<UUID> writeUuids, ArrayList<UUID> readUuids, ArrayList<UUID> notifyUuids) {

    }

    @Override
    public void onCharRead(int status, byte[] value, UUID charUuid) {

    }

    /**
     * The weight label comes from the static weight_state, not from cmd or resCode, and later
     * checks override earlier ones, giving fault over overflow over stable over zero. Example:
     * weight_state 6 (binary 110) gives "普通", then "稳定", then "溢出", and bit 4 is clear, so the
     * label is "溢出".
     */
    @Override
    public void onDataReceived(int cmd, int resCode, String data) {
        //判断weight_state第0位是否是1,是的话表示零点
        String zeroState = 1 == (PlBleService.weight_state & 1) ? "零点" : "普通";
        //判断weight_state第1位是否是1,是的话表示稳定
        String stableState = 2 == (PlBleService.weight_state & 2) ? "稳定" : zeroState;
        //判断weight_state第2位是否是1,是的话表示溢出
        String overflowState = 4 == (PlBleService.weight_state & 4) ? "溢出" : stableState;
        //判断weight_state第4位是否是1,是的话表示故障
        String state = 16 == (PlBleService.weight_state & 0x10) ? "故障" : overflowState;

        // Spaces are removed from the reading first; the second and fourth arguments are always
        // empty here.
        getData(data.replace(" ", ""), "", state, "");

    }

    /**
     * Every disconnect report calls link() again, and the new thread replaces linkThread so the
     * older loop stops at its next check.
     */
    @Override
    public void getConnectionState(String address, boolean connected) {
        Log.d("hello", connected + address);
        if (connected) {
            isLink = false;
        } else {
            isLink = true;
            link();
        }
    }

    /**
     * Volatile because the loop thread reads it while the main thread writes it.
     */
    private volatile boolean isLink = true;
    private volatile Thread linkThread;
    /**
     * While isLink stays true, this thread posts message 0 every 3 seconds, so the reconnect
     * attempts run on the main thread through mHandler. Setting isLink to false (a connect report
     * or onDestroy) ends the loop after its current sleep, and the handler drops its last message.
     * A later link() ends the loop of the one before it, so one loop runs at a time.
     */
    private void link() {
        linkThread = new Thread(){
            @Override
            public void run() {
                super.run();
                while (isLink && linkThread == this) {
                    try {
                        Thread.sleep(3000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            }
        };
        linkThread.start();
    }

    /**
     * Set through the getBluetoothLeService callback. Only this service is used for reconnecting,
     * not the static mService.
     */
    private BluetoothLeService bluetoothLeService;

    @Override
    public void getBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }


    /**
     * Disconnects before the default back handling finishes the activity; onDestroy disconnects
     * again if mService is still set.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        if (mService != null) {
            mService.disconnect();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the reconnect loop so no further connect attempts follow this activity.
        isLink = false;
        if (mService != null) {
            mService.disconnect();
        }
        // Uses the same name test as the bind in initView, because unbindService throws for a
        // connection that was never bound.
        if (!TextUtils.isEmpty(mDeviceName) && mDeviceName.contains("IBPF")) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // The cast holds because the only service bound with this connection is PlBleService,
            // in initView.
            mService = ((PlBleService.LocalBinder) service).getService();

            // The callback is registered before connect, so the first status and data reports
            // already reach this activity.
            if (null != mService) {
                //注册蓝牙回调
                mService.registerBleCallback(BasePWeightActivity.this);

                //先获取选中的设备
                BluetoothDevice m_Device = mService.getDevice(mDeviceAddress);
                //根据设备进行连接，BLE_MTU_SIZE是设置的MTU大小
                mService.connect(m_Device, BLE_MTU_SIZE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.w(TAG, "PlBleService onServiceDisconnected");
            // Clearing the shared reference makes onBackPressed and onDestroy skip their
            // disconnect.
            mService = null;
        }
    };

    /**
     * Called last in onCreate, after the views, the scanner and any service binding exist.
     */
    protected abstract void initData();

    /**
     * 设置页面布局
     *
     * @return layout
     */
    public abstract int setContentLayout();

    /**
     * 初始化view
     *
     * @param savedInstanceState
     */
    protected void initView(Bundle savedInstanceState) {
        // Scanner input is stripped of spaces before it reaches scanResult.
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                scanResult(value.replace(" ", ""));
            }
        });

        // Binding happens only for device names containing "IBPF"; a null or empty name skips it.
        if (!TextUtils.isEmpty(mDeviceName) && mDeviceName.contains("IBPF")) {
            Intent gattServiceIntent = new Intent(this, PlBleService.class);
            bindService(gattServiceIntent, mConnection, BIND_AUTO_CREATE);
        }
    }

    protected void onActivityCreate() {
    }

    @Override
    public void onMtuChanged(int MTU) {

    }

    @Override
    public void onDataSent(byte[] sendValue, UUID charUuid) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back always passes through so navigation still works; other keys return true and never
        // reach the focused view.
        if (isScanEnter && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            scanKeyManager.analysisKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Besides the status bar setup, it creates the progress dialog and the toast helper.
     */
    private void statusbar() {
        pd = new ProgressDialog(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        //设置状态栏全透明
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        toastUtils = new ToastUtils(this);
    }


    /**
     * 网络请求
     */
    protected void CallNetworkInterface(RequestParams params, final String name) {
        // The name both selects the URL and is passed back to Success or error, so one subclass
        // can tell several endpoints apart.
        RequestFactory.getRequestManager().post(HttpUtils.getURL(name), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                canWait();
                // An empty body calls neither Success nor error, and no message is shown.
                if (!TextUtils.isEmpty(s)) {
                    BaseEntity entity = JSON.parseObject(s, BaseEntity.class);
                    // Only type "00" reaches Success; any other type calls error and then shows
                    // the server's message.
                    if (entity.getType().equals("00")) {
                        Success(name, s);
                    } else {
                        error(name);
                        toastUtils.show2(entity.getMess());
                    }
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // A transport failure calls error, closes the wait dialog and shows a fixed
                // message.
                error(name);
                canWait();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    public abstract void Success(String InterfaceMark, String s);

    /**
     * Default does nothing; subclasses override it to react to a failed request by its name.
     */
    public void error(String s) {
    }

    public void scanResult(String value) {
    }


    /**
     * activity跳转
     *
     * @param cls 跳转到其他activity.class
     */
    protected void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * activity携带参数跳转
     *
     * @param cls    自带bundle信息字节码对象
     * @param bundle 携带的信息
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 携带数据跳转再回调
     */
    protected void startActivity(Class<?> cls, Bundle bundle, int REQUEST) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST);
    }

    /**
     * 携回调跳转
     */
    protected void startActivity(Class<?> cls, int REQUEST) {

        startActivityForResult(new Intent(this, cls), REQUEST);
    }

    public void showYesNoDialog(String title, String message, DialogInterface.OnClickListener positiveListener,
                                DialogInterface.OnClickListener negativeListener) {
        // Created on first use and then reused for every later yes/no prompt.
        if (dialog == null) {
            dialog = new BaseDialog(BasePWeightActivity.this);
        }
        dialog.showYesNoDialog(title, message, positiveListener, negativeListener);
    }

    public void showWait(String title, String message) {
        pd.setTitle(title);
        pd.setMessage(message);
        // Not cancellable, so only canWait, a request callback or onPause closes it.
        pd.setCancelable(false);
        pd.show();
    }

    public void canWait() {
        pd.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any wait dialog so it does not stay up while the activity is paused.
        canWait();
    }

    /**
     * Created without a Looper during construction, so it runs on the main thread and the
     * reconnect calls happen there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reconnecting uses the DEVICE_ADDRESS extra of the launching intent. Nothing happens
            // until getBluetoothLeService has supplied a service, nor once the loop has ended.
            switch (msg.what) {
                case 0:
                    if (bluetoothLeService != null && isLink) {
                        bluetoothLeService.connect(getIntent().getStringExtra("DEVICE_ADDRESS"));
                    }
                    break;
            }
        }
    };

}
