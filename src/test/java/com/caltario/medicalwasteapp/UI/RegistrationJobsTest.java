package com.caltario.medicalwasteapp.UI;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends JobTestSupport {
    private static final String SCALE = "78:9C:E7:01:DD:7F";

    @Test
    public void registerActivityPrintsListsEditsAndChecksInBags() throws Exception {
        login("hushi");
        UtilPreferences.putBoolean(RuntimeEnvironment.getApplication(), "Hotupdate", false);
        int before = count("finish_today");
        bindScaleService();
        RegisterActivity screen = open(RegisterActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("code", "D102").putExtra("name", "外科").putExtra("arrive", "2026-01-01 08:00:00")
                .putExtra("DEVICE_ADDRESS", SCALE));
        assertEquals("感染性", text(screen, R.id.tv_waste_type));

        scaleFrame(SCALE, "ST,GS,+0001.25kg\r\n");
        assertEquals("1.25", text(screen, R.id.et_weight));
        screen.findViewById(R.id.tv_confirm).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        String label = readQr(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_hint)).getDrawable()).getBitmap());
        assertTrue(label, label.startsWith(LoginEntity.getDataJson().getTraceabilityH5Link()));
        qr.dismiss();

        screen.findViewById(R.id.tv_select).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        clickRow(types.findViewById(R.id.rv_waste_type), 3);
        assertEquals("损伤性", text(screen, R.id.tv_waste_type));
        scaleFrame(SCALE, "ST,GS,+0000.80kg\r\n");
        screen.findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("2袋(2.05kg)", text(screen, R.id.tv_waste_information));

        screen.findViewById(R.id.rl_status).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rv_wasteinformation);
        layout(rows);
        assertEquals("1袋(1.25kg)", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_bag)).getText().toString());
        assertEquals("1袋(0.80kg)", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_bag)).getText().toString());

        sheet.findViewById(R.id.tv_confirm).performClick();
        cameraScan(screen, label);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1.25", ((TextView) edit.findViewById(R.id.tv_weight)).getText().toString());
        edit.findViewById(R.id.tv_gain).performClick();
        scaleFrame(SCALE, "US,GS,+0001.30kg\r\n");
        assertEquals("1.30", ((TextView) edit.findViewById(R.id.tv_weight)).getText().toString());
        edit.findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("2袋(2.10kg)", text(screen, R.id.tv_waste_information));

        screen.findViewById(R.id.tv_anew).performClick();
        waitFor("登记成功", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "登记成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));

        JSONObject dept = post("getTransferInfo", "dept_qrcode", "D102").getJSONObject("dataJson");
        assertEquals("2", dept.getString("tf_num_sum"));
        assertEquals("2.1", dept.getString("tf_weight_sum"));
        assertHomeCount(before + 2);
    }

    // ---- helpers ----

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Reads the QR code that the screen shows (the bag's label). */
    private static String readQr(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    private static void layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 3000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(RecyclerView view, int position) {
        layout(view);
        view.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets bindService reach the app's scale services as Android would (Robolectric binds nothing by itself). */
    private static void bindScaleService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothLeService.class),
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /** The scale's GATT link: connects (first time) and notifies one text frame. */
    private static void scaleFrame(String address, String frame) {
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        if (!shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyConnection(address);
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(frame.getBytes(UTF_8));
        callback.onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A request as the app sends it, with the logged-in user's token. */
    private static JSONObject post(String endpoint, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder("tokenId=" + LoginEntity.getDataJson().getTokenId());
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    private static int count(String field) throws Exception {
        return post("appIndex").getJSONObject("dataJson").getIntValue(field);
    }

    /** Home's count of bags awaiting transfer. */
    private static void assertHomeCount(int expected) {
        MainActivity home = open(MainActivity.class);
        waitFor("home counts", () -> String.valueOf(expected).equals(text(home, R.id.index_to_day)));
    }
}
