package com.caltario.medicalwasteapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltario.baselibrary.util.Md5Utils;
import com.caltario.medicalwasteapp.PAD.Activity.PadLoginActivity;
import com.caltario.medicalwasteapp.PAD.Activity.PadMainActivity;
import com.caltario.medicalwasteapp.UI.LoginActivity;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.Server;

/**
 * What the job tests share: the back-end stand-in on a loopback port that the app's "ip" setting points at
 * (fresh for each test class), and a user's steps: open a screen, log in, scan, wait for the answer.
 */
public abstract class JobTestSupport {
    protected static Server server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "ip", "127.0.0.1:" + server.getPort());
        aSecondLater();
    }

    /** Opens a screen as its caller does, with the caller's intent (extras). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens the test opened, as leaving them does, so that none of their threads outlives it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself
            }
        }
        opened.clear();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Runs the main thread until the condition holds (answers of the server come back on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next screen that {@code from} starts and opens it. */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> screen) {
        ShadowActivity shadow = shadowOf(from);
        waitFor(screen.getSimpleName(), () -> shadow.peekNextStartedActivity() != null);
        return next(from, screen);
    }

    /** Logs in on the phone login screen (mode "1") as a user of the seed data; ends on the home screen. */
    protected static MainActivity login(String user) {
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "1");
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        return awaitNext(login, MainActivity.class);
    }

    /** Logs in on the tablet's login screen (mode "3") as a seed user; ends on the PAD home, its own prompts answered. */
    protected static PadMainActivity padLogin(String user) {
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "3");
        PadLoginActivity login = open(PadLoginActivity.class);
        login.findViewById(R.id.tv_user).performClick();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        PadMainActivity home = awaitNext(login, PadMainActivity.class);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the home screen's Bluetooth and location prompts, answered by the user
        }
        return home;
    }

    /** A PDA scan head's result (mode "2"): the broadcast that the screens listen to. */
    protected static void pdaScan(Activity screen, String code) {
        screen.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera scan (mode "1"): the zxing result for the scan the screen started last. */
    protected static void cameraScan(Activity screen, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no scan started", scan);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tablet's keyboard-wedge scanner: the code's keys, then ENTER, to the screen or the dialog in front. */
    protected static void keyScan(Window.Callback screen, String code) {
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            screen.dispatchKeyEvent(event);
        }
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The OS's part of bindService, which Robolectric leaves out: Bluetooth is on, and the app's scale service is created and handed over. */
    protected static void bindScaleService(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.setupService(service).onBind(intent));
    }

    /** A hanging or floor scale at {@code address} sends one text frame ("ST,GS,+0001.25kg") to BluetoothLeService. */
    protected static void scale(String address, String frame) {
        notify(address, UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), (frame + "\r\n").getBytes(UTF_8));
    }

    /** The scale's GATT link that the app opened connects (the first time) and notifies one value on the characteristic. */
    protected static void notify(String address, UUID characteristic, byte[] value) {
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        if (!shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyConnection(address);
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a second later for MyUtils.isFastClick (it reads the real clock): the next tap or scan is not a repeat. */
    protected static void aSecondLater() {
        try {
            Field last = MyUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, last.getLong(null) - 1000);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list row or view that shows {@code text}. */
    protected static void tap(Activity screen, String text) {
        View view = shown(screen, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The text that a screen's view shows. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the app's last toast (ToastUtils shows it in its own view). */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Posts a form request to the server stand-in as the app does (a prior state other jobs produce); the reply must be type "00". */
    protected static JSONObject post(String name, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + name).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(UTF_8));
            }
            JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
            assertEquals(name + ": " + reply, "00", reply.getString("type"));
            return reply;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The tokenId of a seed user logged in by account (appLogin, password 123456). */
    protected static String token(String user) {
        return post("appLogin", "loginType", "01", "userNo", user, "password", Md5Utils.getMd5("123456"))
                .getJSONObject("dataJson").getString("tokenId");
    }
}
