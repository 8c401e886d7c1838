/*
 * Exercises the in-stock flow across its screens. A clerk code is scanned or read; the weighing
 * screen takes a gross from the floor scale or from typed input; the scan screen collects a bucket
 * and its bags. The handover screen then submits, first raising an anomaly dialog when the weights
 * differ. Tests move between screens with next or awaitNext. Camera devices are driven through
 * result(), and the PDA (mode "2") through pdaScan and the volume-up key. Outcomes are checked on
 * the server through bucket().
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.InStockTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.ScanOfficeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockInTest extends InStockTestSupport {

    /** H12, H13, H15, H16 in bucket mode (H01): clerk scanned, gross from the floor scale, bags into a bucket, anomaly 05. */
    @Test
    public void bucketModeInStock() {
        transferred("zhuanyun", "P1001", "D101", "K1:02:1.5", "K2:02:2");
        MainActivity main = login("kuguan");
        // The home's counter shows a positive whole number once the index request has answered, so
        // the in-stock item is not tapped before that.
        waitFor("appIndex", () -> ((TextView) main.findViewById(R.id.index_to_week)).getText().toString().matches("[1-9]\\d*"));
        RegisterScanOfficeActivity clerk = inStockItem(main, RegisterScanOfficeActivity.class);
        // Without mode "2", the scan result is handed to the screen directly instead of through
        // pdaScan.
        clerk.result("PERSON_P1001");
        StockWeightActivity weigh = awaitNextLater(clerk, StockWeightActivity.class);
        waitFor("the backlog", () -> "2袋".equals(((TextView) weigh.findViewById(R.id.tv_backlog_sum)).getText().toString()));
        // A gross of 19.00 minus the tare of 15 gives the 4.00kg net checked next.
        scale("20:20:01:15:32:46", "ST,GS,+0019.00kg");
        assertEquals("4.00kg", ((TextView) weigh.findViewById(R.id.et_suttle)).getText().toString());
        weigh.findViewById(R.id.public_btn_sure).performClick();
        StockScanActivity scan = next(weigh, StockScanActivity.class);
        scan.result("BUCKET_B001");
        waitFor("getBucketInfo", () -> "已成功扫描医废桶".equals(((TextView) scan.findViewById(R.id.tv_bottom_bucket)).getText().toString()));
        scan.result(label("K1"));
        waitFor("bag K1", () -> bags(scan) == 1);
        scan.result(label("K2"));
        waitFor("bag K2", () -> bags(scan) == 2);
        scan.findViewById(R.id.public_btn_sure).performClick();
        StockHandoverActivity handover = next(scan, StockHandoverActivity.class);
        handover.findViewById(R.id.public_btn_sure).performClick();
        // The 4.00kg net differs from the 3.5 registered for K1 and K2, and the anomaly dialog
        // appears before the submit finishes.
        confirm("医废入库异常");
        waitFor("mwInStock", () -> "入库成功".equals(dialogTitle()));
        JSONObject b001 = bucket("kuguan", "B001");
        // Both bags landed in B001, and the bucket took the bags' type, 02.
        assertEquals(2, b001.getIntValue("in_total_num"));
        assertEquals("02", b001.getString("reg_type_code"));
    }

    /** H12 with nothing pending; H12 (PDA), H14, H15, H16 in bag mode (H02): per-office backlog, each bag weighed, anomaly 01. */
    @Test
    public void bagModeInStock() {
        MainActivity empty = login("kuguan2");
        // The tap is repeated until the toast appears, and no screen may be started by it.
        waitFor("appIndex", () -> {
            tap(empty, "入库暂存");
            return "暂无入库医废".equals(toastText());
        });
        assertNull(shadowOf(empty).getNextStartedActivity());
        transferred("zhuanyun2", "P4001", "D201", "N1:02:1.2", "N2:02:0.8");
        transferred("zhuanyun2", "P4001", "D202", "N3:02:1");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        // The home is opened again so that it loads the new backlog under mode "2".
        MainActivity main = open(MainActivity.class);
        // 3 is the count of N1, N2 and N3.
        waitFor("appIndex", () -> "3".equals(((TextView) main.findViewById(R.id.index_to_week)).getText().toString()));
        GeneralScanningActivity clerk = inStockItem(main, GeneralScanningActivity.class);
        pdaScan(clerk, "PERSON_P4001");
        waitFor("getUserInfo", () -> ShadowDialog.getLatestDialog() instanceof ScanOfficeDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog name = ShadowDialog.getLatestDialog();
        assertEquals("周转运", ((TextView) name.findViewById(R.id.tv_name)).getText().toString());
        waitFor("the confirmation", () -> {
            // Volume-up confirms the name dialog, and it is pressed again until the dialog closes.
            name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            return !name.isShowing();
        });
        StockMessageActivity offices = awaitNext(clerk, StockMessageActivity.class);
        waitFor("the backlog", () -> offices.findViewById(R.id.public_btn_sure).isEnabled());
        shown(offices, "儿科");
        // N1 and N2 (1.2 + 0.8) make the first office's 2袋(2.0kg).
        shown(offices, "2袋(2.0kg)");
        shown(offices, "妇产科");
        rightKey(offices);
        StockScanActivity scan = next(offices, StockScanActivity.class);
        pdaScan(scan, "BUCKET_B201");
        waitFor("getBucketInfo", () -> "扫描成功".equals(toastText()));
        pdaScan(scan, label("N1"));
        waitFor("bag N1", () -> bags(scan) == 1);
        pdaScan(scan, label("N2"));
        // In bag mode the previous bag needs a reading before the next one is accepted, so N2 is
        // refused until the scale reports.
        assertEquals("请先称重", toastText());
        // This reading becomes N1's weight, 1.30kg.
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0001.30kg");
        pdaScan(scan, label("N2"));
        waitFor("bag N2", () -> bags(scan) == 2);
        // This reading becomes N2's weight, so the handover totals 1.30 + 0.80 = 2.1kg instead of
        // the registered 2.0.
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0000.80kg");
        rightKey(scan);
        StockHandoverActivity handover = next(scan, StockHandoverActivity.class);
        shown(handover, "2袋(2.1kg)");
        // The second office's N3 was never scanned, so it shows no bags.
        shown(handover, "0袋(0.0kg)");
        rightKey(handover);
        // The pause lets the anomaly dialog open before confirm checks its title.
        idle(200);
        confirm("医废入库异常");
        waitFor("mwInStock", () -> "入库成功".equals(dialogTitle()));
        JSONObject b201 = bucket("kuguan2", "B201");
        assertEquals(2, b201.getIntValue("in_total_num"));
        assertEquals("2.1", b201.getString("in_total_w"));
    }

    /** H13, H15 mistakes (H01, PDA): a typed gross whose net is not above 0; a bucket of a type not pending; a bag of another clerk, of another type, not awaiting in-stock. */
    @Test
    public void wrongNetBucketAndBagsAreRefused() {
        transferred("hushi", "P1003", "D102", "M0:05:1");
        // M0 of type 05 goes into B004 first, so B004 carries a type that none of the clerk's
        // pending bags has.
        inStock("hushi", "P1003", "B004", "M0");
        transferred("hushi", "P1003", "D101", "M1:02:1", "M2:01:1");
        // M3 is transferred with a different clerk, P1002, so the screen for P1003 must refuse it.
        transferred("kuguan", "P1002", "D101", "M3:02:1");
        login("kuguan");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        StockWeightActivity weigh = weighFor("P1003");
        EditText gross = weigh.findViewById(R.id.et_allup);
        // A gross of 15 equals the tare, so the net shows 0kg and the next step stays disabled.
        gross.setText("15");
        assertEquals("0kg", ((TextView) weigh.findViewById(R.id.et_suttle)).getText().toString());
        rightKey(weigh);
        assertFalse(weigh.findViewById(R.id.public_btn_sure).isEnabled());
        assertNull(shadowOf(weigh).getNextStartedActivity());
        gross.setText("20.5");
        // M1 and M2 are the clerk's two pending bags, because M0 is already in stock.
        waitFor("the backlog", () -> "2袋".equals(((TextView) weigh.findViewById(R.id.tv_backlog_sum)).getText().toString()));
        rightKey(weigh);
        StockScanActivity scan = next(weigh, StockScanActivity.class);
        pdaScan(scan, "BUCKET_B004");
        waitFor("getBucketInfo", () -> "登记的医废里没有药物性".equals(toastText()));
        pdaScan(scan, "BUCKET_B003");
        waitFor("getBucketInfo", () -> "扫描成功".equals(toastText()));
        pdaScan(scan, label("M3"));
        assertEquals("当前医废不是当前交接人转运的，无法进行入库", toastText());
        pdaScan(scan, label("M1"));
        waitFor("bag M1", () -> bags(scan) == 1);
        pdaScan(scan, label("M2"));
        // M2 is type 01 while M1, already in the bucket, is 02, so the type check refuses M2 with
        // a dialog.
        waitFor("the type check", () -> "类型错误".equals(dialogTitle()));
        assertEquals(1, bags(scan));
        // After M1 is put in stock through the server, scanning M2 again meets the state check
        // instead of the type check.
        inStock("hushi", "P1003", "B002", "M1");
        pdaScan(scan, label("M2"));
        waitFor("the state check", () -> "医废非转运状态，无法进行入库".equals(toastText()));
        assertEquals(1, bags(scan));
    }

    /** Taps the home's 入库暂存 (again after a second: the home ignores fast repeated taps). */
    private static <T extends Activity> T inStockItem(MainActivity main, Class<T> screen) {
        // The tap repeats until an activity start is queued; peekNextStartedActivity leaves that
        // start queued for next() to take.
        waitFor("the in-stock item", () -> {
            tap(main, "入库暂存");
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        return next(main, screen);
    }

    private static void rightKey(Activity screen) {
        // A full press is needed, so both the down and the up event are sent before the looper is
        // run.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle(0);
    }

    private static int bags(StockScanActivity scan) {
        // The adapter lists the bags of the bucket currently shown, so switching buckets can drop
        // this count to zero.
        return ((RecyclerView) scan.findViewById(R.id.rv_stock)).getAdapter().getItemCount();
    }

    /** Confirms the open dialog, which must have this title. */
    private static void confirm(String title) {
        // Checking the title first makes the test fail on an unexpected dialog instead of clicking
        // through it.
        assertEquals(title, dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idle(0);
    }

    /** The title of the app's last dialog (null while the last one is a wait dialog). */
    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    /** H13 (PDA): a container weight still being typed keeps the right key from moving on. */
    @Test
    public void containerWeightBeingTypedHoldsTheNextStep() {
        login("kuguan");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        StockWeightActivity weigh = weighFor("P1003");
        EditText gross = weigh.findViewById(R.id.et_allup);
        gross.setText("20");
        EditText tare = weigh.findViewById(R.id.tv_bucket_weight);
        tare.setText("");
        // An empty tare followed by only "." is an unfinished number.
        tare.append(".");
        gross.setText("21"); // a new reading while the container weight is being typed
        rightKey(weigh);
        // No next screen may start while the tare is still unfinished.
        assertNull(shadowOf(weigh).getNextStartedActivity());
    }

    /** Bag mode (PDA) with two buckets: the first bucket scanned again, a stable reading changes no bag, and a bag held by the later bucket is refused there without a fresh weighing. */
    @Test
    public void bucketScannedAgainInBagMode() {
        transferred("kuguan", "P1002", "D103", "S1:02:1", "S2:02:1");
        login("kuguan");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        // Opens the per-office screen for clerk P1002 directly, skipping the home and the clerk
        // scan.
        StockMessageActivity offices = open(StockMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockMessageActivity.class).putExtra("code", "P1002"));
        waitFor("the backlog", () -> offices.findViewById(R.id.public_btn_sure).isEnabled());
        rightKey(offices);
        StockScanActivity scan = next(offices, StockScanActivity.class);
        pdaScan(scan, "BUCKET_B001");
        waitFor("getBucketInfo", () -> "扫描成功".equals(toastText()));
        pdaScan(scan, label("S1"));
        waitFor("bag S1", () -> bags(scan) == 1);
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0001.30kg");
        pdaScan(scan, "BUCKET_B002");
        // Switching to B002 shows its own bag list, which is still empty.
        waitFor("B002", () -> bags(scan) == 0);
        pdaScan(scan, label("S2"));
        waitFor("bag S2", () -> bags(scan) == 1);
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0000.80kg");
        pdaScan(scan, "BUCKET_B001");
        waitFor("B001 again", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A steady reading while B001 is shown again must not replace S1's 1.30kg.
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0000.50kg");
        shown(scan, "1.30kg");
        pdaScan(scan, label("S2"));
        // S2 is held by B002, so B001 refuses it as a repeat without asking for a new weight.
        waitFor("the repeat", () -> "请勿重复添加".equals(toastText()));
        assertEquals(1, bags(scan));
        scale("78:9C:E7:01:DD:7F", "ST,GS,+0001.30kg");
        rightKey(scan);
        StockHandoverActivity handover = next(scan, StockHandoverActivity.class);
        // B001 holds S1 at 1.3kg, and the 2.1 total adds S2's 0.8.
        shown(handover, "1袋(1.3kg)");
        shown(handover, "2袋(2.1kg)");
    }

    /** H16 (PDA): a dismissed weight anomaly is asked again on the next submit; two quick right keys submit once. */
    @Test
    public void handoverAsksAgainAndSubmitsOnce() {
        transferred("hushi", "P1003", "D103", "U1:02:1");
        login("kuguan");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        StockHandoverActivity handover = handover("17", "U1");
        // A gross of 17 minus the tare of 15 gives 2, against U1's registered 1, so the anomaly
        // dialog appears.
        rightKey(handover);
        idle(200);
        assertEquals("医废入库异常", dialogTitle());
        // Cancelling is not an answer, so the next submit must ask again.
        ShadowDialog.getLatestDialog().cancel();
        rightKey(handover);
        idle(200);
        confirm("医废入库异常");
        waitFor("mwInStock", () -> "入库成功".equals(dialogTitle()));
        transferred("hushi", "P1003", "D103", "U2:02:1");
        // A gross of 16 gives the net of 1 registered for U2, and no confirmation is given before
        // waiting for 入库成功.
        StockHandoverActivity again = handover("16", "U2");
        rightKey(again);
        // The second press comes before the first submit answers, and only one submission should
        // reach the server.
        rightKey(again);
        idle(200);
        waitFor("mwInStock", () -> "入库成功".equals(dialogTitle()));
        // A further second lets the answer to any duplicate submission arrive; such a duplicate
        // would toast that U2 is no longer awaiting in-stock.
        long end = System.currentTimeMillis() + 1000;
        waitFor("any later answer", () -> System.currentTimeMillis() > end);
        assertNotEquals("医废U2不是待入库状态", toastText());
    }

    /** Bucket mode (PDA) for the clerk P1003: the typed gross (tare 15), the bags into B001, on to the handover. */
    private static StockHandoverActivity handover(String gross, String... codes) {
        StockWeightActivity weigh = weighFor("P1003");
        // The backlog count equals the number of codes, so the weighing screen has loaded before
        // the gross is typed.
        waitFor("the backlog", () -> (codes.length + "袋").equals(text(weigh, R.id.tv_backlog_sum)));
        ((EditText) weigh.findViewById(R.id.et_allup)).setText(gross);
        rightKey(weigh);
        StockScanActivity scan = next(weigh, StockScanActivity.class);
        pdaScan(scan, "BUCKET_B001");
        // The bucket lookup is done once the latest dialog has closed.
        waitFor("getBucketInfo", () -> !ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < codes.length; i++) {
            // A fresh variable is needed on each pass, because the lambda cannot capture the
            // changing i.
            int n = i + 1;
            pdaScan(scan, label(codes[i]));
            waitFor("bag " + codes[i], () -> bags(scan) == n);
        }
        rightKey(scan);
        return next(scan, StockHandoverActivity.class);
    }

    /** The weighing screen for the clerk {@code code}, with the floor scale's address. */
    private static StockWeightActivity weighFor(String code) {
        // The address is the same one that scale() uses in bucketModeInStock.
        return open(StockWeightActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockWeightActivity.class)
                .putExtra("code", code).putExtra("DEVICE_ADDRESS", "20:20:01:15:32:46"));
    }
}
