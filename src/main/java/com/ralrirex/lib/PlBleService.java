/*
 * Runs a bound Android service that scans for Bluetooth LE devices, holds one GATT connection to a
 * weighing scale and exchanges framed commands and replies with it. A connection is set up in a
 * fixed chain of callbacks: connect, link up, MTU request, MTU callback, service discovery, one
 * notification subscription per matched characteristic, and finally the ready state. When the
 * encryption characteristic is present, a random challenge is also sent and checked. Writes pass
 * through a single-thread executor gated by a semaphore, so a queued write waits until the
 * previous write's callback returns its permit. Static fields such as local_connection_status,
 * writeCharacteristic and instance let the static send_cmd and send_data reach the live service.
 * Incoming notifications are parsed by process_pdu and reported to the registered PlBleCallback,
 * tagged with the last command sent.
 */
package com.ralrirex.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Bound service that owns a single GATT client at a time. Its public methods and the system's GATT
 * callbacks change the same fields, and the connection chain depends on those callbacks arriving
 * in order.
 */
public class PlBleService extends Service {
    /**
     * Key under which broadcastUpdate attaches its byte payload to the broadcast intent.
     */
    public final static String EXTRA_DATA = "EXTRA_DATA";
    private final static String TAG = "PlBleService";
    public static final String VERSION = "0.0.2";
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that first
     * initializes this class. Delayed reconnects and disconnects run there, and onDestroy clears
     * everything it holds.
     */
    private static Handler handler = new Handler();
    private static BluetoothLeScanner scanner;
    /**
     * Set in onCreate. The static send paths call instance methods through it, so they need a
     * created service.
     */
    private static PlBleService instance = null;
    // 0: connected, 1: disconnected, 2: ready
    public static int local_connection_status = Util.PL_BLE_STATUS_DISCONNECTED;

private final IBinder binder = new LocalBinder();
    public static PlBleService getInstance() {
        return instance;
    }

    /**
     * Gap between the ATT MTU and the usable payload. For example, connect(dev, 20) requests an
     * MTU of 23, and an MTU of 247 reported back becomes a payload of 244.
     */
    private static final int ATT_HEADER_SIZE = 3;
    public class LocalBinder extends Binder {
        public PlBleService getService() {
            return PlBleService.this;
        }
    }

    /**
     * Three service and TX/RX pairs are accepted. A characteristic that matches any TX UUID
     * becomes writeCharacteristic, and send_data maps it back to its own service. The ENCRY pair
     * carries the challenge exchange.
     */
    public final static UUID
            UUID_SERVICE_1 = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"),
            UUID_DATA_TX1 = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
            UUID_DATA_RX1 = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"),

            UUID_SERVICE_2 = UUID.fromString("edfec62e-9910-0bac-5241-d8bda6932a2a"),
            UUID_DATA_TX2 = UUID.fromString("6eb675ab-8bd1-1b9a-7444-621e52ec6423"),
            UUID_DATA_RX2 = UUID.fromString("15005991-b131-3396-014c-664c9867d917"),

            UUID_SERVICE_3 = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"),
            UUID_DATA_TX3 = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
            UUID_DATA_RX3 = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb"),

            ENCRY_SERVICE_UUID = UUID.fromString("107f82d5-7877-41c3-146e-cf057c56a000"),
            ENCRY_CHAR_UUID = UUID.fromString("107f82d5-7877-41c3-146e-cf057c56a001"),

            UUID_DEV_SERVICE = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"),
            UUID_DEV_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt gatt = null;
    /**
     * Static so that the static send_data can check and route on it. It is cleared and chosen
     * again on each service discovery.
     */
    private static BluetoothGattCharacteristic writeCharacteristic = null;

    /**
     * Payload size after an MTU change (MTU minus 3). It is only updated when a callback is
     * registered.
     */
    public static int real_mtu = 23;
    /**
     * Recorded by send_cmd and reported with every parsed frame. The callback therefore pairs a
     * reply with the most recent command sent.
     */
    private static int lastCommand = 0;
    /**
     * Copied from byte 2 of each 13-byte measurement frame.
     */
    public static int weight_state = 98;
    /**
     * Scale step decoded from byte 10 of a measurement frame by get_division. It is 0 for an
     * unknown code.
     */
    public static float cur_division = 0;
    /**
     * Set false when the decrypted challenge reply does not match checkInfo. send_data then
     * refuses with PL_BT_INVALID_MODULE until the next service discovery resets it.
     */
    private static boolean deviceValid = true;
    /**
     * Set when discovery finds the encryption characteristic. It decides whether reaching the
     * ready state sends the challenge or opens the command queue directly.
     */
    private static boolean encrypted = false;

    /**
     * Last device passed to connect. reconnect uses it again.
     */
    BluetoothDevice device = null;
    /**
     * Single listener for all connection, data and MTU events. Registering replaces the previous
     * one, and every call site checks it for null.
     */
    PlBleCallback callback = null;
    PlBleScanCallback scanCallback = null;

    /**
     * Cleared by connect. onServicesDiscovered reports PL_BLE_STATUS_CHAR_ERR and disconnects if
     * any of these lists is non-empty. Otherwise it passes them to onCharFound.
     */
    ArrayList<UUID> writeUuids = new ArrayList<UUID>();
    ArrayList<UUID> readUuids = new ArrayList<UUID>();
    ArrayList<UUID> notifyUuids = new ArrayList<UUID>();

    int totalCharCount = 0;
    /**
     * Index in notifyCharacteristics of the subscription whose descriptor write is in progress.
     */
    int notifyIndex = 0;
    /**
     * RX matches plus the encryption characteristic, in discovery order. They are subscribed one
     * at a time because each descriptor write must finish before the next begins.
     */
    ArrayList<BluetoothGattCharacteristic> notifyCharacteristics = new ArrayList<BluetoothGattCharacteristic>();

    /**
     * Payload plus ATT header. A reconnect subtracts the header again, so it asks for the same
     * payload as the original connect.
     */
    int requestedMtu = 23;
    // 0: connection requested by the app, 1: disconnected by the app (no automatic reconnect)
    int connectState = 1;
    /**
     * Automatic reconnect attempts left after a link loss. It is reset to 3 by connect and by
     * every link that comes up.
     */
    int retryCount = 3;

    /**
     * A 4-byte reply is compared with these two frames in process_pdu.
     */
    private byte okResponse[] = { 0x02, 0x4F, 0x4B, 0x0D }; // OK\r
    private byte errResponse[] = { 0x2, 0x45, 0x52, 0x0D }; // ER\r

    /**
     * Parallel to divisionValues: the code at index i maps to the value at index i. For example,
     * 0x66 is at index 6 and gives 0.01.
     */
    private byte divisionCodes[] = { 0x60, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C,
            0x6D, 0x6E };
    private float divisionValues[] = { 0.0001f, 0.0002f, 0.0005f, 0.001f, 0.002f, 0.005f, 0.01f, 0.02f, 0.05f, 0.1f,
            0.2f, 0.5f, 1.0f, 2.0f, 5.0f };

    /**
     * Challenge buffer. send_check_info fills it with 16 random bytes, passes it to the native
     * encrypt call and sends it. The decrypted reply on the encryption characteristic must match
     * its contents to keep deviceValid true.
     */
    private byte checkInfo[] = new byte[16];
    private final String expireDate = "2019-09-30 00:00:00";


    /**
     * Formats the current time with a fixed-width, zero-padded pattern whose most significant
     * field comes first, so plain string order is the same as time order. The comparison works
     * without parsing a date.
     */
    private static boolean isAppExpire() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formatString = formatter.format(date);
        if (formatString.compareTo("2019-09-30 00:00:00") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Android creates services through a public no-argument constructor; setup happens in
     * onCreate.
     */
    public PlBleService() {

    }

    /**
     * Returns the LocalBinder, so a client in the same process can call getService and use this
     * object directly.
     */
    public IBinder onBind(Intent intent) {
        Util.print(TAG, "onBind intent:" + intent);
        return binder;
    }

    /**
     * Returns the base result, which is false, so onRebind is not requested for later binds.
     */
    public boolean onUnbind(Intent intent) {
        Util.print(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    public void onCreate() {
        super.onCreate();

        // The instance is set before the adapter check, so getInstance works even when Bluetooth
        // is off. scanDevices and getDevice fall back to the default adapter in that case.
        instance = this;

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            Util.print(TAG, "init fail");
            return;
        }

        Util.print(TAG, "acme ble sdk lib: " + VERSION);

            // The manager and adapter are only fetched when Bluetooth was on at creation.
            // Otherwise they stay null until scanDevices or getDevice fills in the adapter.
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    Util.print(TAG, "Bluetooth Manager is null");
                    return;
                }
            }
            if (bluetoothAdapter == null) {
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    Util.print(TAG, "Bluetooth Adapter is null");
                }
            }
        return;
    }

    /**
     * disconnect runs first so that connectState is 1 and no reconnect is scheduled. It also adds
     * permits so write runnables waiting on the semaphore can run. Because the handler is static,
     * removing all callbacks also drops pending reconnect and delayed-disconnect runnables.
     */
    public void onDestroy() {
        PlLog.d("service ondestry");
        disconnect();
        if (scanning) {
            scanDevices(false);
        }
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
        Util.print(TAG, "onDestroy");
    }

    /**
     * Setting null stops event delivery, since every callback site checks for null.
     */
    public void registerBleCallback(PlBleCallback cb) {
        callback = cb;
    }

    public void registerBleScanCallback(PlBleScanCallback cb) {
        scanCallback = cb;
    }

    private boolean scanning = false;

    /**
     * true starts an unfiltered low-latency scan, and false stops it. A scan already running is
     * stopped and the call waits 50 ms before restarting. Returns PL_BT_ERR when no adapter or LE
     * scanner is available, for example while Bluetooth is off.
     */
    public int scanDevices(boolean state) {
        Util.print(TAG, "scanDevices " + state);
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            return Util.PL_BT_ERR;
        }
        // The scanner is cached statically, so it is shared across service instances once
        // obtained.
        if (scanner == null) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (scanner == null) {
            return Util.PL_BT_ERR;
        }

        // Stopping calls stopScan even when no scan is active and then returns PL_OK.
        if (!state) {
            scanning = state;
            scanner.stopScan(leScanCallback);
            return Util.PL_OK;
        }

        // Starting a scan again with the same callback while one is active would fail with an
        // already-started error, so the old scan is stopped first.
        if (scanning) {
            scanner.stopScan(leScanCallback);
            Util.sleep(50);
        }
        ScanSettings scanSettings  = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A null filter list means every advertisement is delivered to leScanCallback.
        scanner.startScan(null, scanSettings, leScanCallback);
        scanning = state;

        return Util.PL_OK;
    }

    /**
     * Forwards each result's device, raw advertisement bytes and RSSI to the scan listener.
     * Failures are only logged.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallback != null) {
                scanCallback.onDeviceFound(result.getDevice(), result.getScanRecord().getBytes(), result.getRssi());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.d(TAG, "onScanFailed: " + errorCode);
        }
    };


    /**
     * Falls back to the default adapter when onCreate did not set one. getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public BluetoothDevice getDevice(String address){
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return  bluetoothAdapter.getRemoteDevice(address);
    }

    // Device status codes: 0 connected, 1 disconnected, 2 ready, 3 char not found, 4 notify error, 5 reconnecting
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // On link up, resets the retries, requests the MTU and reports connected. Service
        // discovery is chained from onMtuChanged, not started here. On link down, closes the
        // client and frees waiting writes. It then either schedules a reconnect (reported as
        // RECONNECTING) or reports DISCONNECTED.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Util.print(TAG, "onConnectionStateChange: status = " + status + ", newState = " + newState);
            PlLog.d("status = " + status + ", newState = " + newState + ", "  + connectState + " " + retryCount);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A link that comes up gives the next loss its full retries again.
                retryCount = 3;
                Util.sleep(50);
                // Uses the field rather than the parameter. Both refer to the client that connect
                // created.
                PlBleService.this.gatt.requestMtu(requestedMtu);
                local_connection_status = Util.PL_BLE_STATUS_CONNECTED;
                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_CONNECTED);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The client is closed here and the field cleared, so the next connect does not
                // find a busy client.
                gatt.close();
                PlBleService.this.gatt = null;
                local_connection_status = Util.PL_BLE_STATUS_DISCONNECTED;
                // Adds permits so write runnables blocked on the semaphore can run instead of
                // waiting forever.
                releaseCommandQueue();
                // Reconnects only while the app still wants the link (connectState 0) and retries
                // remain. For example, connect(dev, 20) stores 23, and the reconnect asks for 23 -
                // 3 = 20 again.
                if (connectState == 0 && retryCount > 0) {
                    reconnect(requestedMtu - ATT_HEADER_SIZE);
                    if (callback != null) {
                        callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_RECONNECTING);
                    }
                } else {
                    if (callback != null) {
                        callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_DISCONNECTED);
                    }
                }
            }
        }

        // On failure, disconnects. Otherwise it rescans all characteristics, checks the UUID
        // lists, and starts the notification chain or goes straight to ready.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Util.print(TAG, "onServicesDiscovered: status = " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                PlLog.d("service call# " + status);
                disconnect();
                return;
            }

            // Per-discovery state is reset, so a rediscovery after reconnect does not keep stale
            // characteristics or an old challenge result.
            notifyCharacteristics.clear();
            encrypted = false;
            deviceValid = true;
            writeCharacteristic = null;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

                    if (characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_TX1.toString())
                            || characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_TX2.toString())
                            || characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_TX3.toString())
                            ) {
                        // If several TX characteristics exist, each later match overwrites the
                        // earlier one, so the last in service order is kept.
                        writeCharacteristic = characteristic;
                        Util.print(TAG, "find write " + characteristic.getUuid().toString());
                    }

                    if (characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_RX1.toString())
                            || characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_RX2.toString())
                            || characteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_RX3.toString())
                            ) {
                        notifyCharacteristics.add(characteristic);
                        Util.print(TAG, "find notify " + characteristic.getUuid().toString());
                    }
                    if (characteristic.getUuid().toString().equalsIgnoreCase(ENCRY_CHAR_UUID.toString())
                            ) {
                        // The encryption characteristic is also subscribed, because the challenge
                        // reply comes back as a notification on it.
                        encrypted = true;
                        notifyCharacteristics.add(characteristic);
                        Util.print(TAG, "find encry " + characteristic.getUuid().toString());
                    }
                }
            }

            if (writeUuids.size() > 0 || readUuids.size() > 0 || notifyUuids.size() > 0) {
                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_CHAR_ERR);
                }
                PlLog.e("write " + writeUuids.size() + "/" + writeUuids.size()
                        + ", read:" + readUuids.size() + "/" + readUuids.size()
                        + ", notify:" + notifyUuids.size() + "/" + notifyUuids.size());

                disconnect();
                return;
            }

            if (callback != null) {
                callback.onCharFound(writeUuids, readUuids, notifyUuids);
            }

            Util.print(TAG, "enable list " + notifyCharacteristics.size());
            notifyIndex = 0;
            // Only the first subscription starts here. onDescriptorWrite continues with the next
            // on each success.
            if(notifyCharacteristics.size() > 0) {
                if (enableNotification(notifyCharacteristics.get(notifyIndex)) != Util.PL_OK) {
                    // No descriptor callback follows a refused subscription, so it fails here.
                    onDescriptorWrite(gatt, null, BluetoothGatt.GATT_FAILURE);
                }
            } else {
                // Reached only when nothing is subscribed. Any encryption characteristic would
                // have been in the list, so encrypted is false here and no challenge is sent.
                local_connection_status = Util.PL_BLE_STATUS_READY;
                initCommandQueue();
                if (callback != null) {
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_READY);
                }
            }
        }

        // A frame on the encryption characteristic is the challenge reply. It is decrypted and
        // compared with checkInfo using Util.byte_equal over checkInfo's length, then the command
        // queue is reset. Every other notification goes to process_pdu.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();

            Util.print(TAG, "recv data" + Util.byte2HexStr(characteristic.getValue()) + " uuid: " + characteristic.getUuid().toString());
            if (characteristic.getUuid().toString().equalsIgnoreCase(ENCRY_CHAR_UUID.toString())
                    ) {
                byte[] dataOut = NativeHelper.getInstance().plDecryNoPadding(characteristic.getValue(), characteristic.getValue().length, 1);
                deviceValid = Util.byte_equal(dataOut, checkInfo, 0, checkInfo.length);
                Log.d(TAG, "xx: " + Util.byte2HexStr(dataOut) + " is_bt_vaild: " + deviceValid);

                // For an encrypted device, the queue is reset here after the reply rather than at
                // the ready state.
                initCommandQueue();

                return;
            }

            process_pdu(characteristic.getValue());

        }

        // Every write callback pops the head of commandQueue and returns a permit, letting the
        // next queued write run. The value is reported whatever the status.
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            Util.print(TAG, "onCharacteristicWrite " + status);
            dequeueCommand();
            if (callback != null) {
                callback.onDataSent(characteristic.getValue(), characteristic.getUuid());
            }
        }

        // Reads issued by readChar bypass the command queue. The status and value are passed
        // through unchanged.
        @Override
        public void onCharacteristicRead(
                BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Util.print(TAG, "onCharacteristicRead " + status);
            if (callback != null) {
                callback.onCharRead(status, characteristic.getValue(), characteristic.getUuid());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // A reported MTU of 0 is treated as the default 23. Discovery then starts whatever the
            // status, which continues the chain begun in onConnectionStateChange.
            if (mtu == 0) {
                Util.print(TAG, "onMtuChanged !!error!! mtu is 0, use default value 23");
                mtu = 23;
            } else {
                Util.print(TAG, "onMtuChanged " + mtu);
            }
            PlBleService.this.gatt.discoverServices();
            if (callback != null) {
                mtu -= ATT_HEADER_SIZE;
                real_mtu = mtu;
                callback.onMtuChanged(real_mtu);
            }
        }

        // On success, advances to the next characteristic or, after the last one, sets READY. It
        // then sends the challenge or opens the queue and reports ready. On failure, reports
        // ENABLE_NOTIFY_ERR and disconnects 200 ms later from the handler. Failure also arrives
        // through direct calls with a null descriptor, which that branch never reads.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                notifyIndex++;
                if (notifyIndex < notifyCharacteristics.size()) {
                    if (enableNotification(notifyCharacteristics.get(notifyIndex)) != Util.PL_OK) {
                        onDescriptorWrite(gatt, null, BluetoothGatt.GATT_FAILURE);
                    }
                } else {
                    // READY is set before the challenge reply arrives, so send_data passes its
                    // status check while deviceValid still holds the reset value true.
                    local_connection_status = Util.PL_BLE_STATUS_READY;
                    if (encrypted) {
                        send_check_info();
                    } else {
                        initCommandQueue();
                    }
                    if (callback != null) {
                        Util.print(TAG, "PL_BLE_STATUS_READY ");
                        callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_READY);
                    }
                }
            } else {
                if (callback != null) {
                    Util.print(TAG, "NOTIFY_ERR ");
                    callback.onDeviceStatusChanged(gatt.getDevice().getAddress(), Util.PL_BLE_STATUS_ENABLE_NOTIFY_ERR);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlLog.d("enable notify err, call disconnect");
                        disconnect();
                    }
                }, 200);
            }
        }
    };

    /**
     * Spends one retry and reconnects after 500 ms to the same device and payload size. With 3
     * retries, a link that keeps failing gets three attempts (3 to 2, 1, 0), and the next loss is
     * reported as DISCONNECTED.
     */
    private void reconnect(final int payloadSize) {
        if (connectState != 0) {
            Util.print(TAG, "reconnect ret app");
            return;
        }
        Util.print(TAG, "reconnect " + device.getAddress());
        retryCount--;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PlLog.d("call connect " + retryCount);
                // connect() starts a fresh count; an automatic attempt keeps the retries left
                int retriesLeft = retryCount;
                connect(device, payloadSize);
                retryCount = retriesLeft;
            }
        }, 500);
    }

    /**
     * If a client still exists, it is disconnected and the same call is repeated after 500 ms, and
     * PL_OK is returned at once. Otherwise a direct (non-autoConnect) connection starts, and the
     * result arrives in onConnectionStateChange. A null client from connectGatt returns PL_BT_ERR.
     */
    public final int connect(final BluetoothDevice device, final int payloadSize) {
        PlLog.d(device.getAddress());

        if (gatt != null) {
            PlLog.d("gatt busy");
            Util.print(TAG, "connect: GATT is busy...");
            disconnect();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlLog.d("busy connect " + retryCount);
                    connect(device, payloadSize);
                }
            }, 500);
            return Util.PL_OK;
        }

        // Marks the link as wanted, so later losses schedule reconnects until disconnect sets this
        // back to 1.
        connectState = 0;
        retryCount = 3;

        // Saved for requestMtu after the link comes up, and for payload recovery on reconnect.
        requestedMtu = payloadSize + ATT_HEADER_SIZE;

        this.writeUuids.clear();
        this.notifyUuids.clear();
        this.readUuids.clear();

        totalCharCount = writeUuids.size() + notifyUuids.size() + readUuids.size();
        notifyIndex = 0;
        this.device = device;

        // From API 23, LE transport is requested explicitly, which matters for dual-mode devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(this, false, gattCallback);
        }
        if (gatt == null) {
            Util.print(TAG, "connect: Failed to connect target_device " + device);
            return Util.PL_BT_ERR;
        }

        return Util.PL_OK;
    }

    public final int disconnect() {
        PlLog.d(gatt == null ? "ignore" : "");
        // Setting this first stops the disconnect event from scheduling a reconnect. The gatt
        // object is closed later, in onConnectionStateChange, or here when it never connected.
        // The status is read before gatt.disconnect(), since a host may report the disconnection
        // inside that call, and onConnectionStateChange then closes the client and clears the field.
        connectState = 1;
        if(gatt != null) {
            Util.print(TAG, "disconnect");
            boolean neverConnected = local_connection_status == Util.PL_BLE_STATUS_DISCONNECTED;
            gatt.disconnect();
            if (neverConnected) {
                gatt.close();
            }
            // Cleared here even when close is left to the callback, which closes through its own
            // parameter.
            gatt = null;
        }
        releaseCommandQueue();

        return Util.PL_OK;
    }

    /**
     * Adds one permit per entry still in commandQueue, so each blocked runnable can acquire and
     * run. The entries themselves stay queued. For example, 3 queued entries add 3 permits.
     */
    private void releaseCommandQueue() {
        if (commandQueue.size() > 0) {
            for (int i = 0; i < commandQueue.size(); i ++) {
                commandLock.release();
            }
        }
        Util.print(TAG, "releaseCommandQueue " + commandLock.availablePermits());
    }
    /**
     * Empties the queue and leaves exactly one permit. The next queued write runs immediately, and
     * each later one waits for the previous write's callback.
     */
    private void initCommandQueue() {
        commandQueue.clear();
        commandLock.drainPermits();
        commandLock.release();
        Util.print(TAG, "initCommandQueue " + commandLock.availablePermits());
    }

    /**
     * Returns PL_BT_ERR if the local enable fails, the characteristic has no client configuration
     * descriptor, setting the value fails, the client is gone, or the write is refused. On PL_OK
     * the outcome arrives in onDescriptorWrite. Only notifications are requested, not indications.
     */
    private int enableNotification(final BluetoothGattCharacteristic characteristic) {
        Util.print(TAG, "enableNotification()");
        // Enable notifications locally, then write the client configuration descriptor.
        boolean success = gatt.setCharacteristicNotification(characteristic, true);
        Util.print(TAG, "result " + success);
        if (success) {
            BluetoothGattDescriptor clientConfigurationDescriptor = characteristic.getDescriptor(Util.UUID_CLIENT_CONFIGURATION);
            if (clientConfigurationDescriptor != null) {
                success = clientConfigurationDescriptor.setValue(
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                return Util.PL_BT_ERR;
            }
            if (success) {
                if (gatt == null) {
                    return Util.PL_BT_ERR;
                }
                success = gatt.writeDescriptor(clientConfigurationDescriptor);
            } else {
                return Util.PL_BT_ERR;
            }
        } else {
            return Util.PL_BT_ERR;
        }
        return  success ? Util.PL_OK : Util.PL_BT_ERR;
    }

    private void send_check_info() {
        SecureRandom random = new SecureRandom(); // 实例化一个SecureRandom的对象random

        // Each random int is split into four bytes, lowest first. For example, 0x11223344 is
        // stored as 44 33 22 11.
        for (int i = 0; i < 4; i++) {
            int x = random.nextInt();
            checkInfo[i * 4 + 0] = (byte) x;
            checkInfo[i * 4 + 1] = (byte) (x >> 8);
            checkInfo[i * 4 + 2] = (byte) (x >> 16);
            checkInfo[i * 4 + 3] = (byte) (x >> 24);
        }

        NativeHelper.getInstance().plEncryNoPadding(checkInfo, checkInfo.length, 1);
        // Goes through sendPacket, so the challenge shares the command queue and its permit with
        // ordinary writes.
        instance.sendPacket(checkInfo, ENCRY_SERVICE_UUID, ENCRY_CHAR_UUID);
    }

    /**
     * A 4-byte frame gives RET_OK, RET_ERROR or RET_INTER_ERR by exact match. A 13-byte frame is a
     * measurement: weight text via Util.FromUtf8 from offset 3, state from byte 2, division from
     * byte 10. Any other length of 4 or more gives RET_OK with empty text. Shorter or null frames
     * produce no callback.
     */
    public final void process_pdu(byte[] recv) {
        Log.d(TAG, "recv len: " + recv.length + " data:" + Util.byte2HexStr_haspace(recv));
        if (recv == null || recv.length < 4) {
            return;
        }

        String weightInfo = "";
        int resCode = Constant.RET_MEASURE_RESULT;

        if (4 == recv.length) {
            if (Util.byte_equal(okResponse, recv, 0, okResponse.length)) {
                resCode = Constant.RET_OK;
            } else if (Util.byte_equal(errResponse, recv, 0, errResponse.length)) {
                resCode = Constant.RET_ERROR;
            } else {
                resCode = Constant.RET_INTER_ERR;
            }
        } else if (13 == recv.length) {// 读取质量
            {
                weightInfo = Util.FromUtf8(recv, 3, 10);
                weight_state = recv[2];
                cur_division = get_division(recv[10]);
            }

        } else {
            resCode = Constant.RET_OK;
        }

        if(callback != null) {
            callback.onDataReceived(lastCommand, resCode, weightInfo);
        }
    }

    /**
     * Linear lookup in the parallel tables. For example, 0x6C is at index 12 and gives 1.0. A code
     * not in the table gives 0.
     */
    private float get_division(byte div){
        float value = 0;
        for(int i = 0;i < divisionCodes.length; ++i){
            if(div == divisionCodes[i]){
                value = divisionValues[i];
                break;
            }
        }
        return  value;
    }

    // 电子秤协议
    public static int send_cmd(int cmd, int weight) {
        // Requires READY, then builds a frame: STX 0x02, command bytes, a checksum over bytes 1
        // onward, and CR 0x0D. Most commands use 7 bytes; weight calibration uses 12. An unknown
        // cmd returns PL_BT_ERR, but lastCommand is already set to it by then.
        if (Util.PL_BLE_STATUS_READY != local_connection_status) {
            return Util.PL_BT_ERR;
        }

        lastCommand = cmd;
        byte[] data = new byte[7];
        switch(cmd) {
            case Constant.CMD_ZERO_SET: {
                data[0] = 0x2;
                data[1] = 0x52;
                data[2] = 0x5A;
                data[3] = 0x52;
                data[4] = 0x7F;
                // Sums bytes 1 to 4. For zero-set, 0x52+0x5A+0x52+0x7F = 0x17D, which truncates to
                // 0x7D, and setting bit 7 gives 0xFD.
                data[5] = check_sum(data, 4);
                data[6] = 0xD;
            }
            break;
            case Constant.CMD_REMOVE_PEEL: {
                data[0] = 0x2;
                data[1] = 0x52;
                data[2] = 0x54;
                data[3] = 0x52;
                data[4] = 0x40;
                data[5] = check_sum(data, 4);
                data[6] = 0xD;
            }
            break;
            case Constant.CMD_WEIGHT_CALIB: {
                data = new byte[12];
                data[0] = 0x2;
                data[1] = 0x52;
                data[2] = 0x43;
                data[3] = 0x57;
                data[4] = 0x40;
                data[5] = 0x20;

                // The weight becomes four right-aligned ASCII digits padded with spaces (0x20).
                // For example, 250 gives 20 32 35 30. Values of 10000 or more keep only the last
                // four digits, so 12345 sends "2345".
                if(weight >= 1000){
                    data[6] = (byte) ((weight / 1000)%10 + 0x30);
                    data[7] = (byte) ((weight / 100)%10 + 0x30);
                    data[8] = (byte) ((weight / 10)%10 + 0x30);
                    data[9] = (byte) (weight%10 + 0x30);
                }else if(weight >= 100){
                    data[6] = 0x20;
                    data[7] = (byte) ((weight / 100)%10 + 0x30);
                    data[8] = (byte) ((weight / 10)%10 + 0x30);
                    data[9] = (byte) (weight%10 + 0x30);
                }else if(weight >= 10){
                    data[6] = 0x20;
                    data[7] = 0x20;
                    data[8] = (byte) ((weight / 10)%10 + 0x30);
                    data[9] = (byte) (weight%10 + 0x30);
                }else{
                    data[6] = 0x20;
                    data[7] = 0x20;
                    data[8] = 0x20;
                    data[9] = (byte) (weight%10 + 0x30);
                }

                // Covers bytes 1 to 9: the command bytes plus the four weight characters.
                data[10] = check_sum(data, 9);
                data[11] = 0xD;
            }
            break;
            case Constant.CMD_ZERO_CALIB: {
                data[0] = 0x2;
                data[1] = 0x52;
                data[2] = 0x43;
                data[3] = 0x5A;
                data[4] = 0x40;
                data[5] = check_sum(data, 4);
                data[6] = 0xD;
            }
            break;
            default: {
                data = null;
            }
            break;
        }
        if (data == null) {
            return Util.PL_BT_ERR;
        }
        Log.d(TAG, "data: " + Util.byte2HexStr_haspace(data));
        return send_data(data);
    }


    /**
     * For commands that carry no weight. Weight calibration called this way encodes 0.
     */
    public static int send_cmd(int cmd) {
        return send_cmd(cmd, 0);
    }

    /**
     * Adds bytes 1 to bytes inclusive, skipping STX at index 0. The sum wraps as a byte, and bit 7
     * is then set, so the checksum always has its high bit on.
     */
    private static byte check_sum(byte data[], int bytes) {
        if (data.length < bytes - 1) {
            return 0;
        }
        byte x = 0;
        for (int i = 1; i <= bytes; i++) {
            x+=(data[i]);
        }
        x|=0x80&0xFF;
        return x;
    }

    /**
     * Checks ready, challenge result and write characteristic, in that order, then sends to the
     * service of whichever TX characteristic was found. Anything other than TX1 or TX2 goes to
     * service 3. PL_OK only means the packet was queued.
     */
    public static int send_data(byte[] data) {
        if (Util.PL_BLE_STATUS_READY != local_connection_status) {
            return Util.PL_BT_ERR;
        }
        if (!deviceValid) {
            return Util.PL_BT_INVALID_MODULE;
        }
        if (writeCharacteristic == null) {
            return Util.PL_BT_CHAR_ERR;
        }

        if (writeCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_TX1.toString())) {
            return instance.sendPacket(data, UUID_SERVICE_1, UUID_DATA_TX1);
        } else if (writeCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_DATA_TX2.toString())) {
            return instance.sendPacket(data, UUID_SERVICE_2, UUID_DATA_TX2);
        } else {
            return instance.sendPacket(data, UUID_SERVICE_3, UUID_DATA_TX3);
        }
    }

    /**
     * Issues a read directly, outside the write queue. PL_OK means the service and characteristic
     * were found. The data arrives in onCharRead.
     */
    public int readChar(UUID service, UUID ch) {
        if (gatt == null) {
            Util.print(TAG, "lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService gattService = gatt.getService(service);
        if (gattService == null) {
            Util.print(TAG, "service not found!");
            return Util.PL_BT_ERR;
        }
        BluetoothGattCharacteristic ch1 = gattService.getCharacteristic(ch);
        if (ch1 == null) {
            Util.print(TAG, "char not found!");
            return Util.PL_BT_ERR;
        }
        Log.w(TAG, "read char");
        gatt.readCharacteristic(ch1);

        return Util.PL_OK;
    }

    /**
     * After validation, wraps the data in a DelayCommand with delay 0, adds it to commandQueue and
     * submits a runnable, all under the queue lock. The write happens later on the executor thread
     * once a permit is free.
     */
    private int sendPacket(byte[] data, UUID service, UUID ch) {
        if ((data == null) || (data.length == 0)) {
            Log.e(TAG, "sendPacket failed, packet is null");
            return Util.PL_BT_ERR;
        }

        if (gatt == null) {
            Util.print(TAG, "lost connection");
            return Util.PL_BT_ERR;
        }

        BluetoothGattService gattService = gatt.getService(service);
        if (gattService == null) {
            Util.print(TAG, "service not found!");
            return Util.PL_BT_ERR;
        }
        BluetoothGattCharacteristic ch1 = gattService.getCharacteristic(ch);
        if (ch1 == null) {
            Util.print(TAG, "char not found!");
            return Util.PL_BT_ERR;
        }

        DelayCommand dc = new DelayCommand(data, device, 0, true, service, ch);
        Util.print(TAG, "queueCommand " + commandQueue.size() + ", locks:" + commandLock.availablePermits());
        // Adding and submitting under one lock keeps the queue order the same as the executor
        // order, so each pop in dequeueCommand matches the write that just finished.
        synchronized (this.commandQueue) {
            this.commandQueue.add(dc);
            ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(dc);
            executor.execute(runnable);
        }

        return Util.PL_OK;
    }

    /**
     * Same queuing as sendPacket, but with a caller-chosen delay and flag and without the
     * connection checks.
     */
    private void sendQueuedCommand(byte[] data, int delay, boolean useWriteNoResponse, UUID service, UUID ch) {
        DelayCommand dc = new DelayCommand(data, device, delay, useWriteNoResponse, service, ch);
        Util.print(TAG, "queueCommand " + commandQueue.size() + ", locks:" + commandLock.availablePermits());
        synchronized (this.commandQueue) {
            this.commandQueue.add(dc);
            ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(dc);
            executor.execute(runnable);
        }
    }


    /**
     * Sends a global broadcast with the given action and the bytes under EXTRA_DATA.
     */
    private void broadcastUpdate(final String action, final byte[] bytes) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, bytes);
        sendBroadcast(intent);
    }

    /**
     * Blocks on the semaphore, then runs the command against the gatt field as it is at run time,
     * not when the command was queued.
     */
    final
    class ExecuteCommandRunnable implements Runnable {
        BluetoothCommand command;

        public ExecuteCommandRunnable(BluetoothCommand command) {
            this.command = command;
        }

        @Override
        public void run() {
            commandLock.acquireUninterruptibly();
            command.executeCommand(gatt);
        }
    }

    /**
     * One worker thread, so runnables start in submission order, and a runnable waiting for a
     * permit holds back every later one.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Commands queued and not yet confirmed. The head is popped on each write callback.
     */
    LinkedList<BluetoothCommand> commandQueue = new LinkedList<BluetoothCommand>();
    /**
     * One permit means one write in flight. Permits come back through dequeueCommand,
     * releaseCommandQueue and initCommandQueue.
     */
    Semaphore commandLock = new Semaphore(1, true);

    /**
     * Generic form of the queuing in sendPacket for any BluetoothCommand.
     */
    private void queueCommand(BluetoothCommand command) {
        Util.print(TAG, "queueCommand " + commandQueue.size() + ", locks:" + commandLock.availablePermits());
        synchronized (this.commandQueue) {
            this.commandQueue.add(command);
            ExecuteCommandRunnable runnable = new ExecuteCommandRunnable(command);
            executor.execute(runnable);
        }
    }

    /**
     * Popping an empty queue throws NoSuchElementException, which is caught. The permit is
     * released anyway, so an unmatched write callback still adds a permit.
     */
    private void dequeueCommand() {
        Util.print(TAG, "dequeueCommand " + commandQueue.size() + ", locks:" + commandLock.availablePermits());
        synchronized (this.commandQueue) {
            try {
                this.commandQueue.pop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            commandLock.release();
        }
        Util.print(TAG, "dequeueCommand end" + commandQueue.size() + ", locks:" + commandLock.availablePermits());
    }

    /**
     * Reads the size without taking the queue lock.
     */
    private int curCommandSize() {
        return commandQueue.size();
    }


}
