package com.caltario.medicalwasteapp.Devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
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
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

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
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bindable(BluetoothLeService.class);
    }

    /** The OS's part of bindService, which Robolectric leaves out: the service is created and handed over. */
    void bindable(Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.setupService(service).onBind(intent));
    }

    /** The scale's link that the screen opened, once connected. */
    static BluetoothGatt connectedScale(String mac) {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        waitFor("the scale's GATT link", () -> !gatts.isEmpty());
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).notifyConnection(mac);
        return gatt;
    }

    /** The scale notifies a frame on its characteristic. */
    static void frame(BluetoothGatt gatt, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    RegisterActivity weighOnRegister() {
        login("shequ");
        RegisterActivity screen = open(RegisterActivity.class, new Intent(app, RegisterActivity.class)
                .putExtra("DEVICE_ADDRESS", SCALE).putExtra("DEVICE_NAME", "XK3190"));
        frame(connectedScale(SCALE), "ST,GS,+0001.25kg\r\n".getBytes(StandardCharsets.US_ASCII));
        TextView weight = screen.findViewById(R.id.et_weight);
        waitFor("the weight on screen", () -> "1.25".contentEquals(weight.getText()));
        return screen;
    }

    @Test
    public void weighedBagIsPrintedAsZplOnThePrinterSocket() throws Exception {
        UtilPreferences.putString(app, "printer", PRINTER);
        RegisterActivity screen = weighOnRegister();
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        StringBuffer zpl = new StringBuffer();
        Thread reader = new Thread(() -> {
            InputStream in = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
            byte[] buf = new byte[4096];
            try {
                for (int n; zpl.indexOf("^XZ") < 0 && (n = in.read(buf)) > 0; ) {
                    zpl.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor("the label", () -> zpl.indexOf("^XZ") >= 0);
        assertTrue(zpl.toString(), zpl.toString().matches("\\^XA\\^FO0,0\\^GFA,30000,30000,75,[0-9A-F]{60000}\\^FS\\^XZ"));
        waitFor("the bag added", () -> "1袋(1.25kg)".contentEquals(((TextView) screen.findViewById(R.id.tv_waste_information)).getText()));
        assertEquals("打印成功", toastText());
    }

    @Test
    public void hotupdateOffShowsTheQrInsteadOfPrinting() {
        UtilPreferences.putBoolean(app, "Hotupdate", false);
        RegisterActivity screen = weighOnRegister();
        screen.findViewById(R.id.tv_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_hint)).getDrawable());
        assertEquals("1袋(1.25kg)", ((TextView) screen.findViewById(R.id.tv_waste_information)).getText().toString());
    }
}
