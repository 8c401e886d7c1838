/*
 * Turns Bluetooth on through the system prompt and opens a classic RFCOMM socket to a printer by
 * its MAC address. Both use the default adapter, which is fetched once at construction and may be
 * null on devices without Bluetooth.
 */
package com.fendario.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class BluetoothUtils {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothAdapter adapter;

    public BluetoothUtils(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Asks the user to turn Bluetooth on when it is off. */
    public void openBluetooth(Activity activity, int requestCode) {
        // Does nothing when the device has no adapter or Bluetooth is already on. The user's
        // answer arrives in the activity's onActivityResult with requestCode.
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    /**
     * Opens an RFCOMM (SPP) socket to the printer with this MAC. Blocks; returns null on failure.
     */
    public BluetoothSocket connectRemoteDevice(String mac) {
        // checkBluetoothAddress accepts only a colon-separated six-byte address with uppercase hex
        // digits, so a lowercase MAC returns null here.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        BluetoothSocket socket = null;
        try {
            socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID);
            // Discovery that is still running slows a new connection, so it is stopped before
            // connect(), which blocks until the link is up or has failed.
            adapter.cancelDiscovery();
            socket.connect();
            return socket;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }
}
