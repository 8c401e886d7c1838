/*
 * Base screen for pages that read a Bluetooth scale and, in mode "2", a PDA barcode scanner.
 * onCreate sets up the window, reads the stored mode, sets the subclass layout and runs the
 * initView and initData hooks, then binds PlBleService when the inherited device name contains
 * "IBPF". Once bound, readings arrive in onDataReceived and go on to getData with a status text. A
 * second path keeps the BluetoothLeService link alive: onStart and each reported disconnect start
 * a thread that asks mHandler to reconnect every 3 s until a connection is reported or the screen
 * stops. Scanner broadcasts are registered in onResume and removed in onPause, and each result
 * goes to the scanResult hook.
 */
package com.caltario.medicalwasteapp.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.caltario.baselibrary.base.core.BaseDialog;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.ScannerInterface;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.ToastUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.ralrirex.lib.PlBleCallback;
import com.ralrirex.lib.PlBleService;
import com.ralrirex.lib.Util;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Subclasses must supply setContentLayout and initData, and may override the empty hooks
 * onActivityCreate, initView, pdaMode and scanResult.
 */
public abstract class WeightBaseActivity extends BluetoothLeActivity implements PlBleCallback {
    protected Context mContext;
    protected Activity mActivity;
    public ScannerInterface scanner;
    IntentFilter intentFilter;
    protected String mode;
    public BroadcastReceiver scanReceiver;
    protected final String TAG = getClass().getSimpleName();  //类名，用于日志
    /**
     * Broadcast action the scanner receiver is registered for; onReceive checks it again before
     * using the result.
     */
    private static final String RES_ACTION = "android.intent.action.SCANRESULT";
    public ToastUtils toastUtils;
    public FinishActivityManager manager = FinishActivityManager.getManager();//保存activity的list方法
    /**
     * Static, so every instance of every subclass shares one bound service; it is set when a bind
     * completes and cleared when the service disconnects.
     */
    public static PlBleService mService;
    public static String tokenId;
    /**
     * MTU value passed to connect once the service is bound.
     */
    public static int BLE_MTU_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);  //软键盘弹出时平移窗口
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so views cannot be looked up here yet.
        onActivityCreate();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //竖屏显示
        // Read before the "2" checks in onCreate, onResume and onPause, which all depend on it.
        mode = UtilPreferences.getString(this, "mode");
        setContentView(setContentLayout());  //设置内容视图
        manager.addActivity(this);  //栈管理新增当前activity
        // Besides styling the status bar, this creates pd and toastUtils, so showWait, canWait and
        // toastUtils only work after this call; initView and initData run after it.
        statusbar();
        mActivity = this;
        mContext = this;
        initView(savedInstanceState);
        initData();
        if (mode.equals("2")) {
            pdaMode();
        }
        // The same "IBPF" test guards unbindService in onDestroy, so bind and unbind stay paired;
        // change both together.
        if (!TextUtils.isEmpty(mDeviceName) && mDeviceName.contains("IBPF")) {
            bindService(new Intent(WeightBaseActivity.this, PlBleService.class), mConnection, BIND_AUTO_CREATE);
        }

    }

    protected void onActivityCreate() { //activity启动创建时 的处理操作
    }

    public abstract int setContentLayout(); //设置内容布局

    protected void initView(Bundle savedInstanceState) {   //初始化组件

    }

    /**
     * On connect it stores the service, registers this activity for callbacks and connects to the
     * inherited mDeviceAddress; on disconnect it clears the shared field.
     */
    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((PlBleService.LocalBinder) rawBinder).getService();

            if (mService != null) {
                // The callback is registered before connecting so the first status and data events
                // reach this activity.
                mService.registerBleCallback(WeightBaseActivity.this);
                BluetoothDevice device = mService.getDevice(mDeviceAddress);
                mService.connect(device, BLE_MTU_SIZE);
            }

        }


        @Override
        public void onServiceDisconnected(ComponentName classname) {
            Log.w(TAG, "PlBleService onServiceDisconnected");
            mService = null;

        }
    };

    /**
     * Status changes are only logged; nothing else reacts to them here.
     */
    @Override
    public void onDeviceStatusChanged(String s, int state) {

        if (state == Util.PL_BLE_STATUS_READY) {
            Log.d("hello", "状态就绪");
        } else if (state == Util.PL_BLE_STATUS_CONNECTED) {
            Log.d("hello", "状态已连接");
        } else if (state == Util.PL_BLE_STATUS_RECONNECTING) {
            Log.d("hello", "状态正在连接");
        } else {
            Log.d("hello", "其他");
        }
    }

    @Override
    public void onDataSent(byte[] bytes, UUID uuid) {

    }

    @Override
    public void onCharFound(ArrayList<UUID> arrayList, ArrayList<UUID> arrayList1, ArrayList<UUID> arrayList2) {

    }

    @Override
    public void onCharRead(int i, byte[] bytes, UUID uuid) {

    }

    @Override
    public void onMtuChanged(int i) {

    }

    /**
     * Builds a status text from the bits of PlBleService.weight_state in a fixed order: 1, 2, 4,
     * then 16. For example, a state of 3 (1 + 2) gives "零点稳定", 18 (16 + 2) gives "稳定故障" and 0
     * gives an empty string. All spaces are removed from the reading before it goes to getData as
     * the first argument, with the status text third and the other two empty.
     */
    @Override
    public void onDataReceived(int cmd, int resCode, String data) {
        // 按称重状态位拼接状态描述
        String weight_value = "";
        if (1 == (PlBleService.weight_state & 1)) {
            weight_value += "零点";
        }
        if (2 == (PlBleService.weight_state & 2)) {
            weight_value += "稳定";
        }
        if (4 == (PlBleService.weight_state & 4)) {
            weight_value += "溢出";
        }
        if (16 == (PlBleService.weight_state & 16)) {
            weight_value += "故障";
        }
        getData(data.replace(" ", ""), "", weight_value, "");

    }

    /**
     * Disconnects the scale before the screen closes.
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
    protected void onDestroy() { // activity结束销毁时 的处理
        Log.d(TAG, "onDestroy");
        // A disconnect reported while stopped starts the loop again; it ends with the screen.
        isLink = false;
        // mService is shared, so this drops the scale link for every screen that uses it, not only
        // this one.
        if (mService != null) {
            mService.disconnect();
        }
        if (!TextUtils.isEmpty(mDeviceName) && mDeviceName.contains("IBPF")) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {  //activity恢复显示时 的处理
        super.onResume();
        // A new scanner and receiver are created on each resume; onPause unregisters under the
        // same mode test, so each registration is matched by one unregister.
        if (mode.equals("2")) {
            scanner = new ScannerInterface(this.mContext);  //实例化扫码接口
            scanner.setOutputMode(1);
            intentFilter = new IntentFilter();  //ACTION相同相互匹配
            intentFilter.addAction(RES_ACTION);
            scanReceiver = new ScannerResultReceiver();
            registerReceiver(scanReceiver, intentFilter);
        }
    }

    /**
     * Created in statusbar; shown by showWait and dismissed by canWait and onPause.
     */
    private ProgressDialog pd;

    /**
     * Sets a white status bar with the dark theme and system-window fitting, and also creates the
     * progress dialog and ToastUtils.
     */
    private void statusbar() {
        pd = new ProgressDialog(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorwhite));
        toastUtils = new ToastUtils(this);

    }

    /**
     * 广播监听接收广播
     */
    private class ScannerResultReceiver extends BroadcastReceiver {

        /**
         * A non-empty "value" extra goes to scanResult; an empty one shows a decode-failure toast
         * instead.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("value");
            if (intent.getAction().equals(RES_ACTION)) {
                if (result.length() > 0) {
                    scanResult(result);
                } else {
                    Toast.makeText(getApplicationContext(), "解码失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 扫码解码后返回信息
     *
     * @param result
     */
    public void scanResult(String result) {

    }

    /**
     * PDA模式下的处理
     */
    protected void pdaMode() {

    }



    protected void startActivity(Class<?> cls) {    //切换activity（无参）
        startActivity(new Intent(this, cls));
    }

    /**
     * The bundle's extras are added to the intent before it starts.
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {   // 切换activity（有参）
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same as above but started for a result, which comes back to onActivityResult with
     * requestCode.
     */
    protected void startActivity(Class<?> cls, Bundle bundle, int requestCode) {   // ResultActivity（有参、有结果）
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void startActivity(Class<?> cls, int requestCode) {   // ResultActivity（无参、有结果）
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * Stores the service mHandler reconnects through; until this runs, reconnect messages do
     * nothing.
     */
    @Override
    public void getBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }

    /**
     * A true state stops the reconnect loop; false sets isLink and starts a new loop, which
     * replaces any running one through linkThread. Example: a drop at 0 s and a connection
     * reported at 5 s give one connect attempt at about 3 s; the message posted at about 6 s is
     * dropped by mHandler because isLink is false by then.
     */
    @Override
    public void getConnectionState(String address, boolean connectionState) {
        Log.d("hello", connectionState + address);
        if (connectionState) {
            isLink = false;
        } else {
            isLink = true;
            link();
        }
    }

    /**
     * Each call starts its own thread and makes it linkThread; an older loop ends at its next check,
     * so one loop runs at a time. While isLink is true, the thread waits 3000 ms and then posts
     * message 0 to mHandler, so the reconnect itself runs on the handler's thread. The loop ends
     * once isLink is false, and the handler drops a message that was posted after that.
     */
    private void link() {
        linkThread = new Thread() {
            @Override
            public void run() {
                super.run();
                while (isLink && linkThread == this) {
                    try {
                        // An interrupt only ends the wait early; a message is still posted.
                        sleep(3000);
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

    /**
     * Set again in each onStart, so the loop started there keeps retrying until a connection is
     * reported or onStop runs. Volatile, as the loop thread reads it.
     */
    private volatile boolean isLink = true;
    /**
     * The newest loop thread; an older thread sees it no longer matches and exits.
     */
    private volatile Thread linkThread;

    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * activity, and reconnects run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reconnects to the DEVICE_ADDRESS extra of the launching intent and does nothing
            // while bluetoothLeService is null or the loop has been stopped.
            if (msg.what == 0 && isLink) {
                if (bluetoothLeService != null) {
                    bluetoothLeService.connect(getIntent().getStringExtra("DEVICE_ADDRESS"));
                }
            }
        }
    };
    /**
     * Set by getBluetoothLeService; stays null until then.
     */
    private BluetoothLeService bluetoothLeService;

    /**
     * Each start runs a fresh loop before any connection report; if no report comes, it keeps
     * asking to reconnect every 3 s until onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isLink = true;
        link();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loop thread notices the cleared flag after at most one 3 s wait; onStart starts it
        // again.
        isLink = false;
    }

    /**
     * Created on first use and reused for later prompts.
     */
    private BaseDialog dialog;

    public void showYesNoDialog(String titel, String msg, DialogInterface.OnClickListener listener1
            , DialogInterface.OnClickListener listener2) {
        if (dialog == null) {
            dialog = new BaseDialog(this);
        }
        dialog.showYesNoDialog(titel, msg, listener1, listener2);
    }

    /**
     * Not cancelable, so it stays up until canWait or onPause dismisses it.
     */
    public void showWait(String titel, String msg) {
        pd.setTitle(titel);
        pd.setMessage(msg);
        pd.setCancelable(false);
        pd.show();
    }

    public void canWait() {
        pd.dismiss();
    }

    /**
     * The wait dialog is dismissed whenever the screen pauses; the receiver is unregistered under
     * the same mode test that registered it in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        canWait();
        if (mode.equals("2")) {
            unregisterReceiver(scanReceiver);
        }
    }

    protected abstract void initData();//获取和设置组件内容和属性,设置监听器

    public String PERSON = "PERSON_"; //人缓存标志
    public String TROLLEY = "TROLLEY_";  //小车缓存标志
    public String DEPT = "DEPT_";  //科室缓存标志
    public String TYPE = "MWTYPE_";  //垃圾类型缓存标志
    public String BUCKET = "BUCKET_";   //桶缓存标志
}
