package com.caltario.medicalwasteapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** What the in-stock job tests share: prior state posted to the server as the app posts it, scale frames, bag labels. */
public abstract class InStockTestSupport extends JobTestSupport {
    protected static final String NOW = "2024-05-06 08:00:00";

    /** The camera may be used, and the weighing screens bind the app's scale service, as on a device. */
    @Before
    public void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    /** The clerk registers bags ("code:type:kg") at an office (mwCheckIn) and takes them away (mwTransfer). */
    protected static void transferred(String clerk, String clerkUid, String office, String... bags) {
        String token = token(clerk);
        JSONArray list = new JSONArray(), codes = new JSONArray();
        for (String bag : bags) {
            String[] f = bag.split(":");
            list.add(new JSONObject().fluentPut("reg_type_code", f[1]).fluentPut("reg_weight", f[2]).fluentPut("reg_date", NOW).fluentPut("mw_code", f[0]));
            codes.add(new JSONObject().fluentPut("mw_code", f[0]));
        }
        post("mwCheckIn", "tokenId", token, "dataJson", new JSONObject().fluentPut("reg_arrive_time", NOW).fluentPut("reg_leave_time", NOW)
                .fluentPut("reg_office_uid", office).fluentPut("mw_source", 2).fluentPut("mw_list", list).toJSONString());
        post("mwTransfer", "tokenId", token, "dataJson", new JSONObject().fluentPut("tf_manid", clerkUid).fluentPut("tf_connect_manid", "")
                .fluentPut("tf_time", NOW).fluentPut("mw_list", codes).toJSONString());
    }

    /** The storekeeper puts the clerk's bags into a bucket (mwInStock). */
    protected static void inStock(String user, String clerkUid, String bucket, String... codes) {
        JSONArray list = new JSONArray();
        for (String code : codes) {
            list.add(new JSONObject().fluentPut("mw_code", code));
        }
        JSONObject into = new JSONObject().fluentPut("bucket_uid", bucket).fluentPut("compile", true).fluentPut("mw_list", list);
        post("mwInStock", "tokenId", token(user), "tf_manid", clerkUid, "dataJson", new JSONObject().fluentPut("in_time", NOW)
                .fluentPut("connect_uid", clerkUid).fluentPut("instockbucket_list", new JSONArray().fluentAdd(into)).toJSONString());
    }

    /** The bucket as the server holds it (getBucketInfo). */
    protected static JSONObject bucket(String user, String uid) {
        return post("getBucketInfo", "tokenId", token(user), "bucket_qrcode", uid).getJSONObject("dataJson");
    }

    /** A bag's printed label: the traceability link plus its code. */
    protected static String label(String code) {
        return LoginEntity.getDataJson().getTraceabilityH5Link() + code;
    }

    /** A scale at {@code address} links up and notifies one frame through the GATT callback of the app's service. */
    protected static void scale(String address, String frame) {
        idle(0);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic weight = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] value = (frame + "\r\n").getBytes(UTF_8);
        weight.setValue(value);
        callback.onCharacteristicChanged(gatt, weight, value);
        idle(0);
    }

    /** Runs the main thread for {@code ms} of clock time (the screens delay some steps). */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like awaitNext, for a screen that its caller opens after a delay. */
    protected static <T extends Activity> T awaitNextLater(Activity from, Class<T> screen) {
        waitFor(screen.getSimpleName(), () -> {
            idle(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return next(from, screen);
    }

    /** Taps the list row or view that shows {@code text}. */
    protected static void tap(Activity screen, String text) {
        View view = shown(screen, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    /** The view that shows {@code text} (on a screen tall enough to show every row); it must be there. */
    protected static View shown(Activity screen, String text) {
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 4000);
        View view = find(decor, text);
        assertNotNull(text, view);
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
