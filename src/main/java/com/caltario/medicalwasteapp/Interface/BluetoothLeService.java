/*
 * Keeps one Link per device address in a map guarded by the service's monitor, and each Link is
 * the GATT callback for its device. When a link connects, it marks itself connected, broadcasts,
 * and starts service discovery. Discovery queues CCC descriptor writes, and each write is started
 * from the previous write's callback. Notified bytes are decoded as ASCII into a per-link buffer
 * and split at CR or LF into trimmed, non-empty lines, which are broadcast as data. A disconnect
 * drops and closes its link, and unbinding closes every link.
 */
package com.caltario.medicalwasteapp.Interface;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Bound service holding GATT links to scales by MAC. Reports connect/disconnect and each received
 * text line (weight frame) as local broadcasts carrying EXTRA_ADDRESS.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    public static final String ACTION_GATT_CONNECTED = "com.caltario.medicalwasteapp.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.caltario.medicalwasteapp.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.caltario.medicalwasteapp.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_ADDRESS = "com.caltario.medicalwasteapp.EXTRA_ADDRESS";
    public static final String EXTRA_NAME = "com.caltario.medicalwasteapp.EXTRA_NAME";
    public static final String EXTRA_DATA = "com.caltario.medicalwasteapp.EXTRA_DATA";
    /**
     * Standard Client Characteristic Configuration descriptor; writing its enable value turns on
     * notifications or indications for the characteristic.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Keyed by the exact address string. checkBluetoothAddress in connect accepts only upper-case
     * hex, so keys are always upper-case.
     */
    private final Map<String, Link> links = new HashMap<>();
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs once every client has unbound, so the last screen leaving closes all
        // links.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        // The adapter is looked up once and cached; later calls only report whether there is one.
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the device (or retries its pending link); true if linked or an attempt started.
     */
    public synchronized boolean connect(String address) {
        // Returns early, creating no link, when there is no adapter or the address is null or
        // malformed.
        if (!initialize() || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        Link link = links.get(address);
        if (link != null && link.connected) {
            // Already linked (e.g. by another screen): report it again to the new caller.
            broadcast(ACTION_GATT_CONNECTED, address, link.gatt.getDevice().getName(), null);
            return true;
        }
        // A link in the map that is not connected is a pending attempt; gatt.connect() retries on
        // that GATT instead of opening a second one.
        if (link != null) {
            return link.gatt.connect();
        }
        link = new Link(address);
        // autoConnect false asks for a direct connection. The Link is the callback, so every event
        // for this device reaches it.
        link.gatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, link);
        // connectGatt may return null; the link is then not stored, so the next connect starts
        // again from scratch.
        if (link.gatt == null) {
            return false;
        }
        links.put(address, link);
        return true;
    }

    public synchronized void disconnect() {
        // Links stay in the map here; removal happens through drop when each link's disconnect
        // callback arrives.
        for (Link link : links.values()) {
            link.gatt.disconnect();
        }
    }

    public synchronized void close() {
        for (Link link : links.values()) {
            // A closed GATT client delivers no more callbacks, so these links send no disconnect
            // broadcast.
            link.gatt.close();
        }
        links.clear();
    }

    private synchronized void drop(Link link) {
        // Removes the entry only if it still points to this link, so a late callback from an old
        // link cannot evict a newer link for the same address.
        if (links.get(link.address) == link) {
            links.remove(link.address);
        }
        link.gatt.close();
    }

    /**
     * All three extras are always set, with null where unused; receivers filter on EXTRA_ADDRESS.
     */
    private void broadcast(String action, String address, String name, String data) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_DATA, data);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * One device link: enables every notify/indicate characteristic and splits notified text into lines.
     */
    private class Link extends BluetoothGattCallback {
        final String address;
        BluetoothGatt gatt;
        /**
         * Written on the GATT callback thread without the lock and read in connect on another
         * thread, so volatile keeps the value visible.
         */
        volatile boolean connected;
        /**
         * Holds partial text between notifications until a line end arrives.
         */
        final StringBuilder buffer = new StringBuilder();
        /**
         * Descriptors waiting to be written. Android allows one outstanding GATT write, so they go
         * out one at a time.
         */
        final LinkedList<BluetoothGattDescriptor> pending = new LinkedList<>();

        Link(String address) {
            this.address = address;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // Broadcasts before discovery, so the screen learns of the link even if no
                // characteristic ever notifies.
                broadcast(ACTION_GATT_CONNECTED, address, g.getDevice().getName(), null);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Tells a lost link apart from an attempt that never connected.
                boolean was = connected;
                connected = false;
                drop(this);
                // Only a lost link is reported; failed attempts are retried by the caller's loop.
                if (was) {
                    broadcast(ACTION_GATT_DISCONNECTED, address, null, null);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
                    // A characteristic is queued only if it can notify or indicate, its local
                    // notification toggle succeeded, and it has a CCC descriptor. The toggle is
                    // set before the descriptor null check.
                    if ((p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
                            && g.setCharacteristicNotification(c, true) && d != null) {
                        // Notification is chosen when a characteristic supports both modes.
                        d.setValue((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        pending.add(d);
                    }
                }
            }
            // Starts the write chain; an empty queue writes nothing.
            writeNext(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked, so the next descriptor is written whether or not this one
            // succeeded.
            writeNext(g);
        }

        private void writeNext(BluetoothGatt g) {
            BluetoothGattDescriptor d = pending.poll();
            // A write that fails to start produces no callback, so the next descriptor is tried at
            // once; the recursion ends when the queue is empty.
            if (d != null && !g.writeDescriptor(d)) {
                Log.w(TAG, "writeDescriptor failed " + d.getCharacteristic().getUuid());
                writeNext(g);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            byte[] value = c.getValue();
            if (value == null) {
                return;
            }
            // More than 256 buffered characters with no line end are thrown away before appending,
            // so a stream without CR or LF cannot grow the buffer without limit.
            if (buffer.length() > 256) {
                buffer.setLength(0);
            }
            // Each byte becomes one char, and bytes above 127 decode as the replacement character.
            buffer.append(new String(value, StandardCharsets.US_ASCII));
            int end;
            // Loops because one notification can hold several lines. For "ST,GS,+0001.25kg\r\n"
            // the line is cut at CR, and the LF that follows yields an empty line, which is
            // skipped.
            while ((end = indexOfLineEnd(buffer)) >= 0) {
                String line = buffer.substring(0, end).trim();
                // end + 1 removes the terminator along with the line.
                buffer.delete(0, end + 1);
                if (!line.isEmpty()) {
                    broadcast(ACTION_DATA_AVAILABLE, address, null, line);
                }
            }
        }
    }

    /**
     * Returns the index of the first CR or LF, or -1 while no full line has arrived.
     */
    private static int indexOfLineEnd(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\n' || s.charAt(i) == '\r') {
                return i;
            }
        }
        return -1;
    }
}
