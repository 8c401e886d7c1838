/*
 * Tests PlBleService through Robolectric's Bluetooth shadows: scanning, connecting to a scale,
 * reading its notified frames, sending commands, retrying a lost link, and the encryption check.
 * It also tests the Util and AppUtil helpers and PlLog's file output. A listener turns each
 * callback into a text line in events, and the tests compare those lines. connectScale plays the
 * scale's GATT side step by step, and notifyFrame pushes a frame through the GATT callback as a
 * notification. Each test starts a fresh service with Bluetooth on and disconnects it afterwards.
 */
package com.ralrirex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Environment;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The scale library as a caller uses it: PlBleService's scan, link, weight frames and commands; its helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScaleLibraryTest {
    /**
     * This scale's address is used by every connect test and reported back in each status line.
     */
    private static final String SCALE = "F0:AC:D7:12:34:56";
    /** Advertisement of the scale: flags, then manufacturer data FF FF C0 FF 03 .. */
    private static final byte[] SCALE_ADV = Util.hexStringToBytes("02010608ffffffc0ff030102");

    /**
     * A thread-safe list, because the command test waits with sleeps for sent lines that may be
     * added from another thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private PlBleService service;
    /**
     * Set by connectScale; notifyFrame and the retry test use it, so they need connectScale first.
     */
    private BluetoothGatt gatt;

    /** A caller's listener: it notes what the service reports. */
    private final PlBleCallback listener = new PlBleCallback() {
        @Override
        public void onCharFound(ArrayList<UUID> write_uuids, ArrayList<UUID> read_uuids, ArrayList<UUID> notify_uuids) {
            events.add("chars");
        }

        @Override
        public void onDeviceStatusChanged(String mac, int status) {
            // Recorded as "status <mac> <status>"; the tests compare the raw status numbers.
            events.add("status " + mac + " " + status);
        }

        @Override
        public void onDataSent(byte[] data, UUID uuid) {
            // " ?" marks a write to any characteristic other than UUID_DATA_TX1, so expected lines
            // ending in " tx1" also prove where each command went.
            events.add("sent " + Util.byte2HexStr(data) + (uuid.equals(PlBleService.UUID_DATA_TX1) ? " tx1" : " ?"));
        }

        // Reads are not recorded, so they never show up in events.
        @Override
        public void onCharRead(int status, byte[] data, UUID uuid) {
        }

        @Override
        public void onDataReceived(int cmd, int res_code, String data) {
            events.add("data " + cmd + " " + res_code + " [" + data + "]");
        }

        @Override
        public void onMtuChanged(int mtu) {
            events.add("mtu " + mtu);
        }
    };

    @Before
    public void startService() {
        // Bluetooth is enabled before the service is created;
        // aServiceCreatedWithBluetoothOffStillGivesTheScale covers the opposite case.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(PlBleService.class).create().get();
        service.registerBleCallback(listener);
    }

    @After
    public void stopService() {
        // Runs after every test, including those that never connect or that have already
        // disconnected.
        service.disconnect();
    }

    /** Connects to the scale and answers as its GATT stack does, one callback after the other, up to ready. */
    private void connectScale() {
        BluetoothDevice scale = service.getDevice(SCALE);
        // The 20 passed here comes back as "mtu 20" in the first events.
        assertEquals(Util.PL_OK, service.connect(scale, 20));
        // The shadow keeps each BluetoothGatt that connect opened; the first one is this link.
        gatt = shadowOf(scale).getBluetoothGatts().get(0);
        shadowOf(scale).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_CONNECTED);

        BluetoothGattService weighing = new BluetoothGattService(PlBleService.UUID_SERVICE_1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(PlBleService.UUID_DATA_RX1,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The client configuration descriptor lets the service turn on notifications for rx;
        // without it no frame would reach the listener.
        rx.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        weighing.addCharacteristic(rx);
        weighing.addCharacteristic(new BluetoothGattCharacteristic(PlBleService.UUID_DATA_TX1,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(weighing);
        shadowOf(gatt).allowCharacteristicNotification(rx);
        // the discovery the service asked for once the MTU was answered
        gatt.discoverServices();
    }

    /** A notification of the scale: the frame on its RX characteristic. */
    private void notifyFrame(String hex) {
        // Looks up rx in the discovered service, so connectScale must have completed discovery
        // first.
        BluetoothGattCharacteristic rx = gatt.getService(PlBleService.UUID_SERVICE_1).getCharacteristic(PlBleService.UUID_DATA_RX1);
        rx.setValue(Util.hexStringToBytes(hex));
        // Calls the service's own GATT callback, as the stack would on a notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, rx);
    }

    @Test
    public void scanReportsTheDevicesFound() {
        List<String> found = new ArrayList<>();
        service.registerBleScanCallback((device, scanRecord, rssi) ->
                found.add(device.getAddress() + " " + rssi + " " + AppUtil.isYiDongDev(device, scanRecord)));
        assertEquals(Util.PL_OK, service.scanDevices(true));

        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanCallback scan = shadowOf(scanner).getScanCallbacks().iterator().next();
        long now = SystemClock.elapsedRealtimeNanos();
        // The scale's advertisement is reported with true and a flags-only one with false, each
        // alongside its RSSI.
        scan.onScanResult(ScanSettings_ALL, new ScanResult(ShadowBluetoothDevice.newInstance(SCALE), ScanRecord.parseFromBytes(SCALE_ADV), -60, now));
        scan.onScanResult(ScanSettings_ALL, new ScanResult(ShadowBluetoothDevice.newInstance("11:22:33:44:55:66"),
                ScanRecord.parseFromBytes(Util.hexStringToBytes("020106")), -80, now));
        assertEquals(List.of(SCALE + " -60 true", "11:22:33:44:55:66 -80 false"), found);

        assertEquals(Util.PL_OK, service.scanDevices(false));
        // Stopping the scan removes the callback it registered.
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    private static final int ScanSettings_ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;

    @Test
    public void scaleConnectsWeighsAndDisconnects() {
        // send_cmd is static and reads the service's shared link state; with no link it returns
        // PL_BT_ERR.
        assertEquals("no command before the link is ready", Util.PL_BT_ERR, PlBleService.send_cmd(Constant.CMD_ZERO_SET));
        connectScale();
        // (the host answers the MTU request inside the connect callback, so the two come in either order)
        assertEquals(Set.of("status " + SCALE + " 0", "mtu 20"), new HashSet<>(events.subList(0, 2)));
        // After the first two events, the characteristics are found before status 2 is reported.
        assertEquals(List.of("chars", "status " + SCALE + " 2"), events.subList(2, 4));
        events.clear();

        // a weight frame: STX, 'W', state, weight "  2.500", division 0x66 (0.01), check, CR
        notifyFrame("025701" + Util.byte2HexStr("  2.500".getBytes(StandardCharsets.US_ASCII)) + "66000d");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).endsWith(" " + Constant.RET_MEASURE_RESULT + " [  2.500]"));
        assertEquals(1, PlBleService.weight_state);
        // The frame's state byte 01 gives weight_state 1 and division byte 0x66 gives 0.01; both
        // are static fields.
        assertEquals(0.01f, PlBleService.cur_division, 0f);

        events.clear();
        assertEquals(Util.PL_OK, service.disconnect());
        // the link's answer to the disconnect
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        // Only the link's disconnect callback produces the single status 1 line.
        assertEquals(List.of("status " + SCALE + " 1"), events);
        assertEquals(Util.PL_BT_ERR, PlBleService.send_cmd(Constant.CMD_ZERO_SET));
    }

    @Test
    public void aLiveLinkThatTheHostEndsAtOnceIsReportedDisconnected() {
        BluetoothDevice scale = service.getDevice(SCALE);
        assertEquals(Util.PL_OK, service.connect(scale, 20));
        // notifyConnection marks the link live without going through discovery.
        shadowOf(shadowOf(scale).getBluetoothGatts().get(0)).notifyConnection(SCALE);
        events.clear();
        // this host reports the disconnection inside gatt.disconnect()
        assertEquals(Util.PL_OK, service.disconnect());
        assertEquals(List.of("status " + SCALE + " 1"), events);
    }

    @Test
    public void aScaleOutOfRangeIsRetriedThreeTimesThenReportedDisconnected() {
        connectScale();
        events.clear();
        List<BluetoothGatt> gatts = shadowOf(gatt.getDevice()).getBluetoothGatts();
        // Four losses, each with status 133. After each loss the main looper runs 500 ms so that
        // any delayed reconnect opens a new BluetoothGatt, and the next loss targets that newest
        // one.
        for (int loss = 0; loss < 4; loss++) {
            BluetoothGatt last = gatts.get(gatts.size() - 1);
            shadowOf(last).getGattCallback().onConnectionStateChange(last, 133, BluetoothProfile.STATE_DISCONNECTED);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        String lost = "status " + SCALE + " ";
        // Three reconnect attempts are each reported as status 5; the fourth loss ends with status
        // 1.
        assertEquals(List.of(lost + 5, lost + 5, lost + 5, lost + 1), events);
        // The first link plus three reconnects gives 4 BluetoothGatt objects.
        assertEquals(4, gatts.size());
    }

    @Test
    public void aPlainScaleAfterAnEncryptedOneThatFailedItsCheckTakesCommands() {
        BluetoothDevice other = service.getDevice("F0:AC:D7:65:43:21");
        assertEquals(Util.PL_OK, service.connect(other, 20));
        BluetoothGatt otherGatt = shadowOf(other).getBluetoothGatts().get(0);
        shadowOf(other).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattService encry = new BluetoothGattService(PlBleService.ENCRY_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic check = new BluetoothGattCharacteristic(PlBleService.ENCRY_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        check.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        encry.addCharacteristic(check);
        shadowOf(otherGatt).addDiscoverableService(encry);
        shadowOf(otherGatt).allowCharacteristicNotification(check);
        otherGatt.discoverServices();
        // its reply does not match the check bytes it was sent
        check.setValue(new byte[16]);
        shadowOf(otherGatt).getGattCallback().onCharacteristicChanged(otherGatt, check);
        // A failed check makes send_cmd return PL_BT_INVALID_MODULE instead of sending.
        assertEquals(Util.PL_BT_INVALID_MODULE, PlBleService.send_cmd(Constant.CMD_ZERO_SET));
        service.disconnect();

        connectScale();
        // The failed check must not carry over to the next link, because send_cmd is static and
        // reads state shared across connections.
        assertEquals(Util.PL_OK, PlBleService.send_cmd(Constant.CMD_ZERO_SET));
    }

    @Test
    public void aServiceCreatedWithBluetoothOffStillGivesTheScale() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PlBleService created = Robolectric.buildService(PlBleService.class).create().get();
        // getDevice still returns a device for the address even though the adapter is off.
        assertEquals(SCALE, created.getDevice(SCALE).getAddress());
    }

    @Test
    public void commandsGoOutOneAfterTheOtherAndRepliesComeBack() throws InterruptedException {
        connectScale();
        events.clear();
        assertEquals(Util.PL_OK, PlBleService.send_cmd(Constant.CMD_ZERO_SET));
        assertEquals(Util.PL_OK, PlBleService.send_cmd(Constant.CMD_WEIGHT_CALIB, 57));
        assertEquals(Util.PL_OK, PlBleService.send_data(Util.hexStringToBytes("0252540d")));
        // Polls up to 2 s for the three sent lines, because the writes complete after send_cmd and
        // send_data have returned.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            Thread.sleep(20);
        }
        // The writes arrive in call order, each framed by the service and each sent to TX1.
        assertEquals(List.of("sent 02525a527ffd0d tx1", "sent 02524357402020203537f80d tx1", "sent 0252540d tx1"), events);

        events.clear();
        notifyFrame("024f4b0d");
        notifyFrame("0245520d");
        // Each reply frame gives one data line: cmd 4 with RET_OK and then RET_ERROR, with empty
        // data.
        assertEquals(List.of("data 4 " + Constant.RET_OK + " []", "data 4 " + Constant.RET_ERROR + " []"), events);
        assertEquals("an unknown command", Util.PL_BT_ERR, PlBleService.send_cmd(9));
    }

    @Test
    public void helpersConvertBytesAndText() {
        byte[] frame = Util.hexStringToBytes("0257012020322e3530306600");
        // bytesToAscii takes 7 bytes starting at index 3.
        assertEquals("  2.500", AppUtil.bytesToAscii(frame, 3, 7));
        // The frame has 12 bytes, so 10 must be an end index, not a length: bytes 3 to 9 give the
        // same "  2.500".
        assertEquals("  2.500", Util.FromUtf8(frame, 3, 10));
        // Uppercase hex of bytes 0 to 10, which leaves out the final 00.
        assertEquals("0257012020322E35303066", Util.byte2HexStr(frame, 0, 11));
        assertEquals("4869", AppUtil.stringToAscii("Hi"));
        assertEquals("Hi", AppUtil.asciiToString("48 69"));
        byte[] word = new byte[4];
        Util.int2byte(0x12345678, word, 0);
        // Little-endian: 0x12345678 is stored as 78 56 34 12 and read back unchanged.
        assertEquals("78563412", Util.byte2HexStr(word));
        assertEquals(0x12345678, Util.byte2int(word, 0));
        assertEquals("f0:ac:d7", Util.byte2Btaddr(Util.hexStringToBytes("F0ACD7")));
        assertArrayEquals("中".getBytes(StandardCharsets.UTF_8), Util.toUtf8("中"));
        assertEquals("gz", Util.getExtensionName("pl_log.tar.gz"));
        // The extension is the text after the last dot and the name is the text before it, so
        // "pl_log.tar.gz" gives "gz" and "pl_log.tar".
        assertEquals("pl_log.tar", Util.getFileNameNoEx("pl_log.tar.gz"));
    }

    @Test
    public void plLogWritesTheLogFileOnlyWhenEnabled() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ralrirex/log/pl_toolbox");
        PlLog.d("not written");
        // With file logging off, not even the log directory is created.
        assertFalse(dir.exists());
        Util.set_filelog_enable(true);
        try {
            PlLog.d("scale 2.500 kg");
            PlLog.e("link lost");
        } finally {
            // The logging flag is static, so it is reset in finally to keep other tests from
            // writing log files.
            Util.set_filelog_enable(false);
        }
        File[] logs = dir.listFiles();
        // Both entries go to a single log file.
        assertEquals(1, logs.length);
        assertFalse("a name FAT takes: " + logs[0].getName(), logs[0].getName().contains(":"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // Each entry is prefixed with the calling class and method, as in
        // "ScaleLibraryTest.plLogWritesTheLogFileOnlyWhenEnabled(): ".
        assertTrue(log, log.contains("ScaleLibraryTest.plLogWritesTheLogFileOnlyWhenEnabled(): scale 2.500 kg"));
        assertTrue(log, log.contains("link lost"));
    }
}
