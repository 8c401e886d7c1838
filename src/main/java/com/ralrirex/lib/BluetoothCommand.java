package com.ralrirex.lib;

import android.bluetooth.BluetoothGatt;

/**
 * A queued GATT operation run by PlBleService's command executor.
 */
abstract class BluetoothCommand {

    public abstract byte[] getdata();

    public abstract void executeCommand(BluetoothGatt gatt);
}
