package com.caltario.medicalwasteapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the in-stock job tests share: prior state posted to the server as the app posts it, scale frames, bag labels. */
public abstract class InStockTestSupport extends JobTestSupport {
    protected static final String NOW = "2024-05-06 08:00:00";

    /** The camera may be used, and the weighing screens bind the app's scale service, as on a device. */
    @Before
    public void deviceReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        bindScaleService(BluetoothLeService.class);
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
}
