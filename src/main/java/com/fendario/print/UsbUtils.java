/*
 * Finds attached USB devices with either of two vendor IDs and obtains access to them: enumDevice
 * filters the system device list, requestPermission shows the system prompt and reports the answer
 * through one stored Permission callback, and openDevice returns a connection once permission is
 * held. The broadcast receiver is registered for each request and unregisters itself after the
 * first answer.
 */
package com.fendario.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

public class UsbUtils {

    private UsbManager usbManager;
    public static final String USB_PERMISSION = "com.fendario.usb.permission";

    private Context mContext;

    public UsbUtils(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mContext = context;
    }

    public HashMap<String, UsbDevice> enumDevice() {
        HashMap<String, UsbDevice> list = new HashMap<>();
        for (Map.Entry<String, UsbDevice> stringUsbDeviceEntry : usbManager.getDeviceList().entrySet()) {
            UsbDevice device = stringUsbDeviceEntry.getValue();

            // Only these two vendor IDs are kept; map keys are the device names from the system
            // list.
            if (device.getVendorId() == 10343 || device.getVendorId() == 2237) {
                list.put(stringUsbDeviceEntry.getKey(), device);
            }
        }
        return list;
    }


    public boolean hasPermission(UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    private Permission mCallBack;

    public interface Permission {
        void isGrant(UsbDevice usbDevice, boolean granted);
    }

    public void requestPermission(UsbDevice device, Permission callBack) {
        // A later call replaces the stored callback, so only the most recent requester hears the
        // answer.
        mCallBack = callBack;
        Intent intent = new Intent(USB_PERMISSION);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each new request reuse the same pending
        // intent, updating its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContext.registerReceiver(broadcastReceiver, new IntentFilter(USB_PERMISSION));
        usbManager.requestPermission(device, pendingIntent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (USB_PERMISSION.equals(intent.getAction())) {
                if (mCallBack != null) {
                    // A missing grant extra counts as denied.
                    boolean grant = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    mCallBack.isGrant(usbDevice, grant);
                }

                // This pairs with the registration made in each requestPermission call.
                mContext.unregisterReceiver(broadcastReceiver);
            }
        }
    };

    public UsbDeviceConnection openDevice(UsbDevice device) {
        return usbManager.openDevice(device);
    }


}
