/*
 * Drives the scale and label-printer paths through Robolectric's Bluetooth shadows. A test opens a
 * screen, connects the GATT link the screen opened, and pushes scale frames straight into the
 * app's GATT callback. It then checks the weight or hint the screen shows. Printing is checked by
 * reading, on a separate thread, what the app writes to the printer's RFCOMM socket. Link loss is
 * played by disconnecting a link, and reconnection is checked by counting the links the device
 * shadow records. Every test starts with Bluetooth on and BluetoothLeService bound; the IBPF test
 * rebinds to PlBleService first.
 */
package com.caltario.medicalwasteapp.Devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.PAD.Activity.PadRegisterActivity;
import com.caltario.medicalwasteapp.PAD.Activity.WareHousingActivity;
import com.ralrirex.lib.PlBleService;
import com.ralrirex.lib.Util;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.RegisterActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/** The label printer and the scales, played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class PrinterAndScaleTest extends JobTestSupport {
    static final String SCALE = "78:9C:E7:01:DD:7F";
    static final String PRINTER = "00:15:83:01:02:03";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bluetoothOn() {
        // JUnit runs JobTestSupport's @Before first, so the server address is already set; a
        // screen that binds the scale service now gets a BluetoothLeService binder.
        bindScaleService(BluetoothLeService.class);
    }

    /** The scale's link that the screen opened, once connected. */
    static BluetoothGatt connectedScale(String mac) {
        // Links pile up on the device shadow as a screen reconnects, so the newest one is taken;
        // the wait covers a screen that opens its link only after setup.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        waitFor("the scale's GATT link", () -> !gatts.isEmpty());
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Reports the link as connected through the callback the app passed, as the Bluetooth
        // stack would.
        shadowOf(gatt).notifyConnection(mac);
        return gatt;
    }

    /** The scale notifies a frame on its characteristic. */
    static void frame(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value);
        // Delivers the value straight to the app's GATT callback, as one notification from the
        // scale.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    RegisterActivity weighOnRegister() {
        login("shequ");
        RegisterActivity screen = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", "XK3190"));
        // The text frame "+0001.25kg" is expected to show as "1.25" in the weight field: sign,
        // leading zeros and unit dropped.
        frame(connectedScale(SCALE), "ST,GS,+0001.25kg\r\n".getBytes(StandardCharsets.US_ASCII));
        TextView weight = screen.findViewById(R.id.et_weight);
        waitFor("the weight on screen", () -> "1.25".contentEquals(weight.getText()));
        return screen;
    }

    @Test
    public void weighedBagIsPrintedAsZplOnThePrinterSocket() throws Exception {
        // The saved printer address names the device whose socket the test reads below.
        UtilPreferences.putString(app, "printer", PRINTER);
        RegisterActivity screen = weighOnRegister();
        // The label is expected to arrive at the output sink of the socket this device shadow
        // hands out for this UUID.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        StringBuffer zpl = new StringBuffer();
        // Reads on its own thread because the sink blocks until bytes come, while the main thread
        // must keep running the looper inside waitFor. StringBuffer is synchronized, so the
        // appends are seen by that thread.
        Thread reader = new Thread(() -> {
            InputStream in = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
            byte[] buf = new byte[4096];
            try {
                // Stops as soon as the end marker ^XZ has been received, or when read returns no
                // bytes.
                for (int n; zpl.indexOf("^XZ") < 0 && (n = in.read(buf)) > 0; ) {
                    zpl.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor("the label", () -> zpl.indexOf("^XZ") >= 0);
        // One image field at the origin: 30000 bytes of bitmap, 75 bytes per row, sent as hex, so
        // exactly 60000 hex digits. That is 600 dots per row and 30000 / 75 = 400 rows.
        assertTrue(zpl.toString(), zpl.toString().matches("\\^XA\\^FO0,0\\^GFA,30000,30000,75,[0-9A-F]{60000}\\^FS\\^XZ"));
        // The bag line then shows one bag with the 1.25 kg from the frame.
        waitFor("the bag added", () -> "1袋(1.25kg)".contentEquals(((TextView) screen.findViewById(R.id.tv_waste_information)).getText()));
        assertEquals("打印成功", toastText());
    }

    @Test
    public void hotupdateOffShowsTheQrInsteadOfPrinting() {
        // With this flag off, confirming shows a QR dialog instead of printing, so no printer
        // address is saved.
        UtilPreferences.putBoolean(app, "Hotupdate", false);
        RegisterActivity screen = weighOnRegister();
        screen.findViewById(R.id.tv_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_hint)).getDrawable());
        // The bag is still counted with its weight although nothing was printed.
        assertEquals("1袋(1.25kg)", ((TextView) screen.findViewById(R.id.tv_waste_information)).getText().toString());
    }

    /** A bag scanned on the PAD register screen (opened as ScanOfficeActivity opens it), waiting for its weight. */
    PadRegisterActivity padBagToWeigh(String scaleName) {
        padLogin("hushi");
        PadRegisterActivity screen = open(PadRegisterActivity.class, new Intent(app, PadRegisterActivity.class)
                .putExtra("office", "内科").putExtra("officeCode", "D101")
                .putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", scaleName));
        // Typed as a keyboard-wedge scanner would type it, ending with ENTER.
        keyScan(screen, "mwCode=H0100000000001&type=02");
        RecyclerView bags = screen.findViewById(R.id.rv_waste);
        waitFor("the bag", () -> ((BaseQuickAdapter<?, ?>) bags.getAdapter()).getData().size() == 1);
        return screen;
    }

    static void assertDialogShows(String weight) {
        // An earlier dialog may still be the latest one, so the wait also needs the dialog that
        // has the weight field.
        waitFor("the weight dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_basis) != null);
        assertEquals(weight, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_basis)).getText().toString());
    }

    @Test
    public void padScaleFrameShowsTheBagsWeight() {
        padBagToWeigh("XK3190");
        frame(connectedScale(SCALE), "ST,GS,+0001.25kg\r\n".getBytes(StandardCharsets.US_ASCII));
        assertDialogShows("1.25kg");
    }

    /** The IBPF scale's check exchange through NativeHelper's cipher, then its weight frame. */
    @Test
    public void ibpfScaleFrameGoesThroughPlBleService() {
        // Replaces the binding made in bluetoothOn, so this screen gets PlBleService's binder for
        // the IBPF-named scale.
        bindScaleService(PlBleService.class);
        padBagToWeigh("IBPF-0001");
        // The service and characteristic that PlBleService uses for its check, with a client
        // configuration descriptor so notifications can be turned on.
        BluetoothGattService encry = new BluetoothGattService(PlBleService.ENCRY_SERVICE_UUID, 0);
        BluetoothGattCharacteristic check = new BluetoothGattCharacteristic(PlBleService.ENCRY_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        check.addDescriptor(new BluetoothGattDescriptor(Util.UUID_CLIENT_CONFIGURATION, 0));
        encry.addCharacteristic(check);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE)).getBluetoothGatts();
        waitFor("the scale's GATT link", () -> !gatts.isEmpty());
        // The first link is the one this screen opened; no reconnect has happened yet.
        BluetoothGatt gatt = gatts.get(0);
        // Set up before notifyConnection so the service and notification are in place whatever the
        // connection starts.
        shadowOf(gatt).addDiscoverableService(encry);
        shadowOf(gatt).allowCharacteristicNotification(check);
        shadowOf(gatt).notifyConnection(SCALE);
        // The check begins with 16 bytes written to the characteristic; the test waits for exactly
        // that length.
        waitFor("the check bytes written", () -> shadowOf(gatt).getLatestWrittenBytes().length == 16);
        byte[] reply = shadowOf(gatt).getLatestWrittenBytes(); // the stand-in cipher is the identity
        check.setValue(reply);
        // Sending the written bytes back as a notification completes the check, which PlBleService
        // logs as valid.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, check, reply);
        assertTrue(ShadowLog.getLogsForTag("PlBleService").stream().anyMatch(l -> l.msg.endsWith("is_bt_vaild: true")));
        byte[] pdu = {0x02, 0x57, 0x02, ' ', ' ', ' ', '1', '.', '2', '5', 0x66, 0x0D, 0x0A}; // state 2 = stable
        // Sent after the check passed; the digits "1.25" in the frame show as "1.25kg" in the
        // dialog.
        frame(gatt, pdu);
        assertDialogShows("1.25kg");
    }

    @Test
    public void floorScaleWeighsAndALostLinkShowsAndReconnects() {
        padLogin("kuguan");
        WareHousingActivity screen = open(WareHousingActivity.class, new Intent(app, WareHousingActivity.class)
                .putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", "").putExtra("code", "P1001"));
        TextView hint = screen.findViewById(R.id.tv_hint);
        BluetoothGatt gatt = connectedScale(SCALE);
        // The hint switches to the weighing text only once the screen has seen the link connect.
        waitFor("connected", () -> "正在获取称重…".contentEquals(hint.getText()));
        // A floor-scale frame of +0020.50kg is expected to show as "20.50".
        frame(gatt, "ST,GS,+0020.50kg\r\n".getBytes(StandardCharsets.US_ASCII));
        waitFor("the weight", () -> "20.50".contentEquals(((TextView) screen.findViewById(R.id.tv_weighbridge_weight)).getText()));
        // Dropping the link must bring back the connecting hint and make the screen open a second
        // link to the same device.
        shadowOf(gatt).notifyDisconnection(SCALE);
        waitFor("the lost link", () -> "正在连接地磅秤...".contentEquals(hint.getText()));
        List<BluetoothGatt> gatts = shadowOf(gatt.getDevice()).getBluetoothGatts();
        waitFor("a new link", () -> gatts.size() == 2);
        shadowOf(gatts.get(1)).notifyConnection(SCALE);
        waitFor("reconnected", () -> "正在获取称重…".contentEquals(hint.getText()));
    }

    /** The scale's link is lost and the screen is away for longer than one retry (3 s); back on screen, it links again by itself. */
    static void reconnectsAfterAway(ActivityController<?> screen, String mac) throws InterruptedException {
        BluetoothGatt gatt = connectedScale(mac);
        shadowOf(Looper.getMainLooper()).idle();
        // Thread.sleep passes real time; idling afterwards runs whatever was posted to the main
        // looper in the meantime.
        Thread.sleep(3100); // past the first retry that the screen's start began
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gatt).notifyDisconnection(mac);
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves the screen while the link is down and stays away longer than one retry period
        // before coming back.
        screen.pause().stop();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        screen.restart().resume();
        List<BluetoothGatt> gatts = shadowOf(gatt.getDevice()).getBluetoothGatts();
        // Passes only once the newest link the screen opened reports connected.
        waitFor("the link again", () -> shadowOf(gatts.get(gatts.size() - 1)).isConnected());
        // Controllers built here are not in JobTestSupport's opened list, so this helper closes
        // the screen itself.
        screen.pause().stop().destroy();
    }

    @Test
    public void lostLinkReconnectsAfterTheScreenWasAway() throws InterruptedException {
        login("shequ");
        reconnectsAfterAway(Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", "XK3190")).setup(), SCALE);
        padLogin("kuguan");
        // A second device address keeps this run's links apart from the list recorded for the
        // first address.
        reconnectsAfterAway(Robolectric.buildActivity(WareHousingActivity.class, new Intent(app, WareHousingActivity.class)
                .putExtra("DEVICE_ADDRESS", "20:20:01:15:32:46").putExtra("DEVICE_NAME", "").putExtra("code", "P1001")).setup(), "20:20:01:15:32:46");
    }

    @Test
    public void closedPadRegisterStopsReconnecting() throws InterruptedException {
        // Robolectric by default calls onServiceDisconnected on unbind; turning that off means the
        // screen's teardown alone must stop the retries.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        padLogin("hushi");
        ActivityController<PadRegisterActivity> screen = Robolectric.buildActivity(PadRegisterActivity.class, new Intent(app, PadRegisterActivity.class)
                .putExtra("office", "内科").putExtra("officeCode", "D101").putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", "XK3190")).setup();
        BluetoothGatt gatt = connectedScale(SCALE);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(gatt).notifyDisconnection(SCALE);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen closes while its link is down, so a retry would be pending.
        screen.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the first link after more than a retry period: the closed screen opened no
        // new one.
        assertEquals(1, shadowOf(gatt.getDevice()).getBluetoothGatts().size());
    }
}
