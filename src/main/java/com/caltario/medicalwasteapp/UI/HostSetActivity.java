/*
 * Edits the settings: the server address, whether to print labels, and three Bluetooth devices,
 * which are the printer, the hanging scale and the weighbridge. All of these are stored in
 * UtilPreferences. Choosing a device first passes Bluetooth, permission and location checks. It
 * then opens a GetBluetoothAddressDialog, filled first with bonded devices and then with devices
 * that discovery reports through the broadcast receiver. deviceType, addressDialog and found are
 * shared by pickDevice, addDevice and saveDevice, so a tapped entry is written under the keys of
 * the device being chosen.
 */
package com.caltario.medicalwasteapp.UI;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.WasteTypeBean;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.GetBluetoothAddressDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * 配置页：服务器地址、蓝牙打印机、蓝牙挂秤、蓝牙地磅秤、是否打印标签。
 * type "1"(登录页隐藏入口) "2"(登录后密码入口) "3"(手机登录页) "4"(平板登录页)
 */
public class HostSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText etIp;
    private TextView tvPrinter, tvScales, tvElectronic;
    private CheckBox cbPrint;
    private BluetoothAdapter mBluetoothAdapter;
    private GetBluetoothAddressDialog addressDialog;
    /**
     * Set in pickDevice (1 printer, 2 scale, 3 weighbridge) and read by saveDevice to choose the
     * preference keys.
     */
    private int deviceType;
    /**
     * Addresses already shown in the current dialog, so a device that is both bonded and
     * discovered, or discovered twice, appears once.
     */
    private final Set<String> found = new HashSet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Discovered devices go through the same filter in addDevice as bonded ones.
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            }
        }
    };

    @Override
    public int setContentLayout() {
        return R.layout.activity_host_set;
    }

    @Override
    public void Success(String name, String responseString) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        etIp = findViewById(R.id.et_ip);
        tvPrinter = findViewById(R.id.tv_printer);
        tvScales = findViewById(R.id.tv_scales);
        tvElectronic = findViewById(R.id.tv_electronic);
        cbPrint = findViewById(R.id.cb_print);
        tvPrinter.setOnClickListener(this);
        tvScales.setOnClickListener(this);
        tvElectronic.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        String type = getIntent().getStringExtra("type");
        ((TextView) findViewById(R.id.tv_title)).setText("1".equals(type) || "2".equals(type) ? "系统设置" : "配置");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Registered for the whole life of the activity and unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    protected void initData() {
        // When no address has been saved, HttpUtils.url is shown. The print flag is kept under
        // "Hotupdate" and defaults to checked.
        etIp.setText(UtilPreferences.getString(mContext, "ip", HttpUtils.url));
        cbPrint.setChecked(UtilPreferences.getBoolean(mContext, "Hotupdate", true));
        showDevices();
    }

    private void showDevices() {
        // The printer passes an empty name key, so only its address is shown. The scales show
        // their saved name, a space, then the address.
        tvPrinter.setText(device("", "printer"));
        tvScales.setText(device("scalesName", "scales"));
        tvElectronic.setText(device("electronicName", "electronic"));
    }

    private String device(String nameKey, String addressKey) {
        String address = UtilPreferences.getString(mContext, addressKey);
        if (TextUtils.isEmpty(address)) {
            // A device with no saved address shows 未设置.
            return "未设置";
        }
        return nameKey.isEmpty() ? address : UtilPreferences.getString(mContext, nameKey) + " " + address;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            finish();
        } else if (id == R.id.btn_save) {
            String ip = etIp.getText().toString().trim();
            // A blank or all-space address is rejected before anything is written.
            if (TextUtils.isEmpty(ip)) {
                toastUtils.show2("请输入服务器地址");
                return;
            }
            // Save writes only the address and the checkbox. Device choices are already stored
            // when they are picked.
            UtilPreferences.putString(mContext, "ip", ip);
            UtilPreferences.putBoolean(mContext, "Hotupdate", cbPrint.isChecked());
            toastUtils.show2("保存成功");
            finish();
        } else if (id == R.id.tv_scales) {
            pickDevice(2);
        } else if (id == R.id.tv_electronic) {
            pickDevice(3);
        } else if (id == R.id.tv_printer) {
            pickDevice(1);
        }
    }

    /**
     * type 2 挂秤，3 地磅秤，其他 打印机
     */
    private void pickDevice(int type) {
        // Each check that fails starts its remedy, or shows a message, and returns. The user then
        // taps the device again once the condition holds.
        if (mBluetoothAdapter == null) {
            toastUtils.show2("设备不支持蓝牙");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 200);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 321);
            return;
        }
        // Only on Android 10 and later does a location service also have to be on before the scan
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !isLocationEnabled(this)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        // The type and the seen-address set are reset for the new dialog, so addresses seen in an
        // earlier dialog still show.
        deviceType = type;
        found.clear();
        addressDialog = new GetBluetoothAddressDialog(mContext);
        addressDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                // saveDevice ignores a null selection.
                saveDevice(addressDialog.getvalue());
            }
        });
        addressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog in any way stops discovery.
                mBluetoothAdapter.cancelDiscovery();
            }
        });
        // The dialog is shown before devices are added, because addDevice only adds while the
        // dialog is showing.
        addressDialog.show();
        // The dialog receives the address currently saved for this device type, together with the
        // type.
        addressDialog.setvalue2(UtilPreferences.getString(mContext, type == 2 ? "scales" : type == 3 ? "electronic" : "printer"), type);
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        // Any discovery already running is cancelled so a fresh one starts.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // Devices without a name are skipped, and found.add returns false for an address already
        // listed, which blocks duplicates.
        if (device != null && addressDialog != null && addressDialog.isShowing()
                && !TextUtils.isEmpty(device.getName()) && found.add(device.getAddress())) {
            addressDialog.setvalue(device);
        }
    }

    private void saveDevice(WasteTypeBean bean) {
        if (bean == null) {
            return;
        }
        if (deviceType == 2) {
            // The bean's type value is stored under the address key that device() reads, and its
            // name under the matching name key.
            UtilPreferences.putString(mContext, "scales", bean.getType());
            UtilPreferences.putString(mContext, "scalesName", bean.getName());
        } else if (deviceType == 3) {
            UtilPreferences.putString(mContext, "electronic", bean.getType());
            UtilPreferences.putString(mContext, "electronicName", bean.getName());
        } else {
            // The printer stores no name, which matches device("", "printer") showing the address
            // alone.
            UtilPreferences.putString(mContext, "printer", bean.getType());
        }
        showDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, matching its registration in initView.
        unregisterReceiver(receiver);
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * 定位服务(GPS 或网络)是否开启，Android 10 起蓝牙搜索需要
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Android 9 and later ask the LocationManager directly. Earlier versions count location as
        // on if either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
