/*
 * Runs the tablet home screen. It shows dashboard figures fetched from "appIndex" with the session
 * token and opens each work screen from its button. At start-up it also checks for a hot-fix patch
 * in non-debuggable builds and asks for location permission. It also turns on Bluetooth and
 * searches for a scale whose name contains "IBPF-", storing its address and name in the "scales"
 * preferences. A local broadcast with an integer "key" drives an update progress dialog and ends
 * with a process restart.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.StatusEntity;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.PAD.View.PadFinishDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.HistoryActivity;
import com.caltario.medicalwasteapp.UI.HostSetActivity;
import com.caltario.medicalwasteapp.UI.ModeSelectionActivity;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.taobao.sophix.SophixManager;

import java.util.ArrayList;
import java.util.List;

public class PadMainActivity extends BasePActivity implements View.OnClickListener {

    private PadFinishDialog dialog;

    private TextView tvDelayStock, tvStockWeight, tvDelayOut, tvDelayWeight, tvUserName, tvUnit;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    ProgressDialog progressDialog;

    /**
     * Fills the four dashboard labels from the "appIndex" response. If dataJson is null, the
     * labels keep their previous text.
     */
    @Override
    public void Success(String tag, String response) {
        StatusEntity statusEntity = JSON.parseObject(response, StatusEntity.class);
        if (statusEntity.getDataJson() != null) {
            tvDelayStock.setText(statusEntity.getDataJson().getFinish_week());
            tvDelayOut.setText(statusEntity.getDataJson().getFinish_month());
            tvStockWeight.setText(statusEntity.getDataJson().getInstock_weight());
            tvDelayWeight.setText(statusEntity.getDataJson().getOutstock_weight());

        }
    }

    /**
     * Reloading in onStart refreshes the figures each time the screen becomes visible again, for
     * example after returning from a work screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NetworkData();
    }

    private void NetworkData() {
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        CallNetworkInterface(params, "appIndex");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("应用正在更新");
        progressDialog.setTitle("提示");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        // The local receiver only reacts to this action name, sent within the app through
        // LocalBroadcastManager.
        intentFilter.addAction("com.nyl.orderlybroadcast.AnotherBroadcastReceiver");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        // Patches are only queried when the app is not built debuggable (see isDebugVersion).
        if (!isDebugVersion(this)) {
            SophixManager.getInstance().queryAndLoadNewPatch();
        }
        setPermission();

        tvUserName = findViewById(R.id.tv_user_name);
        tvUnit = findViewById(R.id.tv_unit);

        findViewById(R.id.iv_logout).setOnClickListener(this);
        tvDelayStock = findViewById(R.id.tv_delay_stock);
        tvStockWeight = findViewById(R.id.tv_stock_weight);
        tvDelayOut = findViewById(R.id.tv_delay_out);
        tvDelayWeight = findViewById(R.id.tv_delay_weight);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_transfer).setOnClickListener(this);
        findViewById(R.id.tv_stock).setOnClickListener(this);
        findViewById(R.id.tv_out).setOnClickListener(this);
        findViewById(R.id.tv_repair).setOnClickListener(this);
        findViewById(R.id.tv_history).setOnClickListener(this);

        dialog = new PadFinishDialog(mActivity, "1");

        //获取系统默认蓝牙适配器
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs after setPermission, so the location check or request has already started before
        // discovery begins.
        init();

    }

    //定义一个BroadcastReceiver广播接收器
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Saves the address and name of a found device whose name contains "IBPF-" and stops
        // discovery. Devices with no name are skipped. A later match during the same search would
        // overwrite the stored values.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (!TextUtils.isEmpty(device.getName()) && device.getName().contains("IBPF-")) {
                    Log.d(TAG, device.getName());
                    UtilPreferences.putString(mContext, "scales", device.getAddress());
                    UtilPreferences.putString(mContext, "scalesName", device.getName());
                    //找到设备后停止蓝牙扫描
                    mBluetoothAdapter.cancelDiscovery();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e(TAG, "onReceive: 搜索完成");

            }
        }
    };

    /**
     * Without a Bluetooth adapter the screen closes. Otherwise it asks the user to turn Bluetooth
     * on (request 212) if needed. Discovery setup runs either way.
     */
    private void init() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 212);
        } else {
            mBluetoothAdapter.enable();
        }
        // Receivers are registered here even while the enable prompt is open. The scan itself is
        // retried in onActivityResult once Bluetooth is on.
        startDiscovery();
        Log.e(TAG, "startDiscovery: 开启蓝牙");
    }

    /**
     * Registers the same receiver for found-device and discovery-finished events, then tries a
     * scan.
     */
    private void startDiscovery() {
        /**
         * 注册广播
         */
        // 注册广播用于接收找到的蓝牙设备
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // 注册广播
        registerReceiver(receiver, intent);
        IntentFilter intent2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(receiver, intent2);
        Log.e(TAG, "startDiscovery: 注册广播");
        startScanBluth();
    }

    /**
     * Request code 321 is the location request from startRequestPermission. A grant starts the
     * scale scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanBluth();
                    Log.d("hello", "成功");
                } else {
                    Log.d("hello", "失败");
                    // Asks again after a plain denial, not after "don't ask again" (which the
                    // system answers at once) nor after an interrupted request (empty results).
                    if (grantResults.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        setPermission();
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps showing the enable prompt until Bluetooth is on, then scans.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 212) {
            if (!mBluetoothAdapter.isEnabled()) {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 212);
            } else {
                startScanBluth();
            }
        }
    }

    /**
     * Scans only while no scale address is stored. Once "scales" is set, later calls do nothing.
     * Any running discovery is cancelled first, so the search restarts from the beginning.
     */
    private void startScanBluth() {
        if (TextUtils.isEmpty(UtilPreferences.getString(mContext, "scales"))) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Location permission is requested because Bluetooth discovery needs it. A grant on this code
     * leads to startScanBluth.
     */
    private final static int REQUEST_CODE_PERMISSION_LOCATION = 321;
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Below Android 6.0 nothing is checked, since permissions are granted at install time. From
     * Android 10 on, the location settings page also opens if location is off. Only permissions
     * not yet granted are requested.
     */
    private void setPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!HostSetActivity.isLocationEnabled(this)) {
                    Intent turnOnGpsThroughSystemSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(turnOnGpsThroughSystemSettings);
                }
            }
            /**
             * 逐个判断你要的权限是否已经通过
             * 6.0以上不弹不会提醒
             */
            mPermissionList.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission( this, permissions[i] ) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add( permissions[i] );
                }
            }
            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            } else {//请求权限方法
                startRequestPermission();//启动权限请求
            }
        }
    }
    /**
     * 启动权限请求
     */
    private void startRequestPermission() {
        ActivityCompat.requestPermissions( this, mPermissionList.toArray( new String[mPermissionList.size()] ), REQUEST_CODE_PERMISSION_LOCATION);
    }

    /**
     * Reads the user name and unit name through LoginEntity's static getDataJson, so it depends on
     * the login step having filled that data.
     */
    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        tvUserName.setText(LoginEntity.getDataJson().getUserName());
        tvUnit.setText(LoginEntity.getDataJson().getTsUnit().getUnitname());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播接收器
        if (mBluetoothAdapter != null) {
            // The receiver was only registered when an adapter exists (init returns early
            // otherwise), so the same check guards unregistering.
            unregisterReceiver(receiver);
        }
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    /**
     * Each button opens its work screen. Logout only shows the PadFinishDialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                startActivity(ScanOfficeActivity.class);
                break;
            case R.id.tv_transfer:
                startActivity(PadTransferActivity.class);
                break;
            case R.id.tv_stock:
                startActivity(WarehousingScanClerkActivity.class);
                break;
            case R.id.tv_out:
                startActivity(OutStockActivity.class);
                break;
            case R.id.tv_repair:
                startActivity(PadRepairActivity.class);
                break;
            case R.id.tv_history:
                startActivity(HistoryActivity.class);
                break;
            case R.id.iv_logout:
                dialog.show();
                break;


            default:
                break;
        }

    }

    /**
     * Key 9 shows the non-cancelable "updating" dialog. Key 12 closes it, starts
     * ModeSelectionActivity and ends the process. A missing key reads as 0 and is ignored.
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int key = intent.getIntExtra("key", 0);
            if (key == 9) {
                progressDialog.onStart();
                progressDialog.show();
            } else if (key == 12) {
                Log.d("hello", "更新完成");
                progressDialog.dismiss();
                Intent i = new Intent(PadMainActivity.this, ModeSelectionActivity.class);
                startActivity(i);
                // Ending the process right after starting the next screen makes the app start
                // again in a fresh process.
                System.exit(0);
            }
        }
    }



    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception counts as not
     * debuggable.
     */
    private boolean isDebugVersion(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_mian;
    }
}
