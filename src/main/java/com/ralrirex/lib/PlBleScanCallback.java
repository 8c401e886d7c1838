package com.ralrirex.lib;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each device found by PlBleService.scanDevices.
 */
public interface PlBleScanCallback {
    void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi);
}
