/*
 * Subclasses implement the four abstract hooks. The receiver drops any broadcast whose address
 * differs from the launching device, so each screen sees only its own scale even when it shares
 * the service. Binding and receiver registration are paired through mBound: both happen in
 * onCreate only after a successful bind, and onDestroy undoes both only in that case. Received
 * text lines pass through onFrame before they reach getData.
 */
package com.caltario.medicalwasteapp.Base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltario.medicalwasteapp.Interface.BluetoothLeService;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the weighing screens. Reads the DEVICE_NAME/DEVICE_ADDRESS extras, binds
 * BluetoothLeService for that scale (IBPF scales use PlBleService instead) and turns its events
 * into getConnectionState / getConnectionInfo / getData on the main thread.
 */
public abstract class BluetoothLeActivity extends AppCompatActivity {
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /** Last field of a frame such as "ST,GS,+0001.25kg": sign, number, unit. */
    private static final Pattern WEIGHT = Pattern.compile("([+-]?)\\s*(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]*)\\s*$");

    protected String mDeviceName;
    protected String mDeviceAddress;
    /**
     * True only when bindService accepted the bind; it guards unregistering and unbinding in
     * onDestroy.
     */
    private boolean mBound;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type is ignored, and the subclass then never receives a
            // service.
            if (!(service instanceof BluetoothLeService.LocalBinder)) {
                return;
            }
            BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The adapter is looked up, and the service is handed to the subclass, before connect
            // is called.
            bluetoothLeService.initialize();
            getBluetoothLeService(bluetoothLeService);
            bluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After receiving null, the subclass must stop using the service.
            getBluetoothLeService(null);
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra(BluetoothLeService.EXTRA_ADDRESS);
            // The receiver is registered only when bound, and binding needs a non-empty address,
            // so mDeviceAddress is non-null here. A missing extra simply fails the match, and
            // letter case is ignored.
            if (!mDeviceAddress.equalsIgnoreCase(address)) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                getConnectionState(address, true);
                String name = intent.getStringExtra(BluetoothLeService.EXTRA_NAME);
                // The name reported by the device is preferred; the name from the launch intent is
                // the fallback.
                getConnectionInfo(TextUtils.isEmpty(name) ? mDeviceName : name, address);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                getConnectionState(address, false);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                onFrame(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
        mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        // Binding needs a non-empty address and skips any name that contains "IBPF"; a null name
        // still binds.
        if (!TextUtils.isEmpty(mDeviceAddress) && (mDeviceName == null || !mDeviceName.contains("IBPF"))) {
            mBound = bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
        }
        // The receiver is registered only after a successful bind, matching the cleanup in
        // onDestroy.
        if (mBound) {
            IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_GATT_CONNECTED);
            filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
            filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
            LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, filter);
        }
    }

    /**
     * Splits a frame "ST,GS,+0001.25kg" into getData("1.25", "ST", "稳定", "kg"); "US" etc. give "普通".
     */
    private void onFrame(String frame) {
        // Only the last comma-separated field is searched for the weight: from "ST,GS,+0001.25kg"
        // the pattern captures "+", "0001.25" and "kg".
        String[] fields = frame.split(",");
        Matcher m = WEIGHT.matcher(fields[fields.length - 1]);
        // A frame with no trailing number, such as "ERR", is dropped without calling getData.
        if (!m.find()) {
            return;
        }
        // A frame with no comma has no header flag, so flag is "" and the state text is "普通".
        String flag = fields.length > 1 ? fields[0].trim() : "";
        // BigDecimal strips leading zeros and toPlainString avoids exponent notation: "+0001.25"
        // becomes "1.25" and "-0002.50" becomes "-2.50", keeping the scale.
        String weight = new BigDecimal(m.group(1) + m.group(2)).toPlainString();
        getData(weight, flag, "ST".equals(flag) ? "稳定" : "普通", m.group(3));
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            // Both steps run only if onCreate did them, and resetting mBound makes a second call
            // do nothing.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    /** Hands over the bound scale service (null once it is gone). */
    public abstract void getBluetoothLeService(BluetoothLeService service);

    /**
     * Called with true for every connect broadcast for this address, including a repeat report of
     * an existing link, and with false only when an established link drops.
     */
    public abstract void getConnectionState(String address, boolean connected);

    public abstract void getConnectionInfo(String name, String mac);

    /**
     * One scale reading: weight, header flag ("ST" = stable), state text ("稳定"/"普通"), unit.
     */
    public abstract void getData(String weight, String stableFlag, String stateText, String unit);
}
