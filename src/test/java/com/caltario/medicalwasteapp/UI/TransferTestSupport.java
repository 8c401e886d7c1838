package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Entity.MwCheckInEntity;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the transfer job tests share: bags registered through the server stand-in, and waits on delayed steps. */
public abstract class TransferTestSupport extends JobTestSupport {

    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Registers bags ("code:type") as the registration screens send mwCheckIn; office null for an institution's own bags. */
    protected static void register(String user, String office, String officeName, String... bags) {
        String now = DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        List<MwCodeEntity> list = new ArrayList<>();
        for (String bag : bags) {
            list.add(new MwCodeEntity(bag.split(":")[1], "1.5", now, bag.split(":")[0]));
        }
        MwCheckInEntity entity = new MwCheckInEntity();
        entity.setMw_list(list);
        entity.setMw_source(2);
        entity.setReg_arrive_time(now);
        entity.setReg_leave_time(now);
        entity.setReg_office_name(officeName);
        entity.setReg_office_uid(office);
        post("mwCheckIn", "tokenId", token(user), "dataJson", JSON.toJSONString(entity));
    }

    /** The bag codes awaiting in-stock for a transfer clerk, as the in-stock screens ask for them. */
    protected static String awaitingInStock(String clerk) {
        return post("getInStockInfo", "tokenId", token("kuguan"), "tf_manid", clerk).toJSONString();
    }

    /** Like waitFor, letting the clock run (the screens move on after a delay). */
    protected static void later(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    protected static <T extends Activity> T awaitLater(Activity from, Class<T> screen) {
        later(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, screen);
    }

    /** Waits until the screen's "loading" wait is over. */
    protected static void loaded() {
        waitFor("the server's answer", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The last dialog shown other than the "loading" wait. */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static String text(Object where, int id) {
        TextView view = where instanceof Dialog ? ((Dialog) where).findViewById(id) : ((Activity) where).findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** A clinic's right key pressed twice: the handover shows 转运成功 once, and no second submit is refused for {@code bag}. */
    protected static void rightKeyTwiceHandsOverOnce(Activity screen, String bag) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor("the handover", () -> dialog() != null && dialog().isShowing() && "转运成功".equals(text(dialog(), R.id.tv_title)));
        long end = System.currentTimeMillis() + 1000;
        waitFor("any later answer", () -> System.currentTimeMillis() > end);
        assertNotEquals("医废" + bag + "不是待转运状态", toastText());
    }
}
