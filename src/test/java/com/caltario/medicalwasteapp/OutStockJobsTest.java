/*
 * Tests the out-stock flows end to end. Each test pushes bags through check-in, transfer and
 * in-stock with direct server posts, logs in, and drives the out-stock screens with scale
 * readings, bucket and bag scans and a recycler's badge. It then asks the server whether the bags
 * changed state. Readings reach a screen only through the scale service, so bindScaleService is
 * called before the weighing screen opens. kg and assertOutStocked tie the net weight shown on
 * screen to the actual weight in the newest out-stock history entry.
 */
package com.caltario.medicalwasteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;


import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.PAD.Activity.AllOutStockActivity;
import com.caltario.medicalwasteapp.PAD.Activity.OutStockActivity;
import com.caltario.medicalwasteapp.PAD.Activity.PadMainActivity;
import com.caltario.medicalwasteapp.UI.OutStorageActivity;
import com.caltario.medicalwasteapp.UI.OutStorageBagActivity;
import com.caltario.medicalwasteapp.UI.OutStorageModeActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.IsFinshDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

/** Out-stock jobs H17-H19 (phone/PDA) and P9/P10 (PAD), bags put in stock beforehand as the app's own requests do. */
@RunWith(RobolectricTestRunner.class)
public class OutStockJobsTest extends JobTestSupport {
    /**
     * Bluetooth address of the floor scale; each scale() call sends a raw reading such as
     * "ST,GS,+0012.50kg" from it.
     */
    private static final String FLOOR_SCALE = "20:20:01:15:32:46";

    @Test
    public void hospitalOutStocksAllBuckets() throws Exception {
        // Two category-02 bags are stocked in B001 before the storekeeper logs in, so the month
        // count becomes positive; the regex waits for a non-zero integer.
        stock("B001", "02", "HA1", "HA2");
        MainActivity home = login("kuguan");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        waitFor("appIndex", () -> text(home, R.id.index_to_month).matches("[1-9]\\d*"));
        aSecondLater();
        tap(home, "出库交接");
        OutStorageModeActivity mode = next(home, OutStorageModeActivity.class);
        bindScaleService(BluetoothLeService.class);
        // The all-buckets option loads every stocked bag. Once the tare field is filled, the 12.50
        // kg reading goes into the gross field, and the net shown is kept to compare with the
        // history.
        mode.findViewById(R.id.ll_all).performClick();
        OutStorageActivity out = next(mode, OutStorageActivity.class);
        waitFor("getOutStockInfo", () -> text(out, R.id.tv_bucket_weight).length() > 0);
        scale(FLOOR_SCALE, "ST,GS,+0012.50kg");
        assertEquals("12.50", text(out, R.id.et_allup));
        String net = kg(text(out, R.id.tv_suttle));
        pdaScan(out, "PERSON_P9001");
        awaitDone();
        assertOutStocked(net, "HA1", "HA2");
        // After the badge scan the server has nothing left to ship, so the pending list comes back
        // empty.
        assertTrue(post("getOutStockInfo", "tokenId", myToken()).getJSONObject("dataJson").getJSONArray("outmw_list").isEmpty());
    }

    @Test
    public void hospitalOutStocksScannedBucketsOnlyAndRefusesEmptyBucketAndNonRecycler() throws Exception {
        OutStorageActivity out = hospitalOutStock("HS1", "HS2");
        // B004 holds no bag here, so its scan is refused with the empty-bucket toast; B002 is then
        // accepted as the first bucket.
        out.result("BUCKET_B004");
        waitFor("getBucketInfo", () -> "这是一个空桶".equals(toastText()));
        out.result("BUCKET_B002");
        waitFor("getBucketInfo", () -> text(out, R.id.tv_bag).startsWith("1桶"));
        // Gross 9.00 kg less B002's tare gives 6.50 kg net, so B002's tare is 2.50 kg.
        scale(FLOOR_SCALE, "ST,GS,+0009.00kg");
        assertEquals("6.50kg", text(out, R.id.tv_suttle));
        out.findViewById(R.id.public_btn_sure).performClick();
        // P1003 is the staff member named on the check-in, not a recycler, so the badge is refused
        // and P9001 completes the out-stock. HS2, in the unscanned B003, keeps state 3 while HS1
        // reaches 4.
        cameraScan(out, "PERSON_P1003");
        waitFor("getUserInfo", () -> "该人员不是医废回收人员".equals(toastText()));
        cameraScan(out, "PERSON_P9001");
        awaitDone();
        assertOutStocked("6.5", "HS1");
        assertEquals("3", post("getMwDetails", "tokenId", myToken(), "mw_qrcode", "HS2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    @Test
    public void eachScannedBucketAddsItsTareAndAsksForANewGrossWeight() throws Exception {
        OutStorageActivity out = hospitalOutStock("HT1", "HT2");
        scale(FLOOR_SCALE, "ST,GS,+0009.00kg"); // no bucket scanned yet, so no tare
        out.result("BUCKET_B002");
        waitFor("getBucketInfo", () -> text(out, R.id.tv_bag).startsWith("1桶"));
        // After B002, the 9.00 kg reading gives a net, but scanning B003 clears it, so a reading
        // taken before the last bucket is never reused. With both buckets, 12.00 kg gross gives
        // 7.00 kg net, a combined tare of 5.00 kg.
        scale(FLOOR_SCALE, "ST,GS,+0009.00kg");
        out.result("BUCKET_B003");
        waitFor("getBucketInfo", () -> text(out, R.id.tv_bag).startsWith("2桶"));
        assertEquals("", text(out, R.id.tv_suttle));
        scale(FLOOR_SCALE, "ST,GS,+0012.00kg");
        assertEquals("7.00kg", text(out, R.id.tv_suttle));
        ((EditText) out.findViewById(R.id.tv_bucket_weight)).setText("."); // a tare typed from its decimal point
        // A tare of just "." must not break parsing: confirming is refused with a toast that the
        // bucket weight must be above zero, and the net stays unchanged.
        out.findViewById(R.id.public_btn_sure).performClick();
        assertEquals("医废桶重不能小于或等于零", toastText());
        assertEquals("7.00kg", text(out, R.id.tv_suttle));
    }

    @Test
    public void grassrootsOutStocksScannedBagsOnlyOnceSomethingIsPending() throws Exception {
        // The community user starts with nothing pending, so the out-stock item only toasts. Two
        // bags, of categories 02 and 04, are then checked in, and the reopened home shows a month
        // count of 2.
        MainActivity home = login("shequ");
        waitFor("appIndex", () -> "0".equals(text(home, R.id.index_to_month)));
        aSecondLater();
        tap(home, "出库交接");
        assertEquals("暂无出库医废", toastText());
        post("mwCheckIn", "tokenId", myToken(), "dataJson", "{\"mw_list\":[" + bag("GA1", "02") + "," + bag("GA2", "04") + "],\"mw_source\":1}");
        MainActivity again = open(MainActivity.class);
        waitFor("appIndex", () -> "2".equals(text(again, R.id.index_to_month)));
        aSecondLater();
        tap(again, "出库交接");
        OutStorageModeActivity mode = next(again, OutStorageModeActivity.class);
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        bindScaleService(BluetoothLeService.class);
        mode.findViewById(R.id.ll_select).performClick();
        OutStorageBagActivity out = next(mode, OutStorageBagActivity.class);
        // The scan is repeated inside the wait because the pending bags load asynchronously; the
        // bag code is read from the mwCode parameter of a trace URL.
        waitFor("the pending bags", () -> {
            pdaScan(out, "http://127.0.0.1/h5/trace?mwCode=GA1");
            return text(out, R.id.tv_bag).startsWith("1袋");
        });
        Thread.sleep(2100); // ToastUtils shows a message again only 2 s after it last showed it
        ShadowToast.reset();
        // A code outside the pending bags is refused with a toast, and the count stays at one bag.
        pdaScan(out, "mwCode=GZ9&type=02");
        assertEquals("这不是本次登记的医废", toastText());
        // The scale reading lands in the gross field, but the value typed afterwards is the one
        // recorded: the history must show 1.45, and GA2, never scanned, keeps state 3.
        scale(FLOOR_SCALE, "ST,GS,+0001.40kg");
        assertEquals("1.40", text(out, R.id.et_allup));
        ((EditText) out.findViewById(R.id.et_allup)).setText("1.45"); // the weight corrected by hand
        pdaScan(out, "PERSON_P9001");
        awaitDone();
        assertOutStocked("1.45", "GA1");
        assertEquals("3", post("getMwDetails", "tokenId", myToken(), "mw_qrcode", "GA2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    @Test
    public void padOutStocksScannedBoxesWithTheScaleWeight() throws Exception {
        // Box PB1, of category 05, is stocked in B004. The pad's out-stock tile and its scan-box
        // option lead to AllOutStockActivity, which is awaited because it starts later.
        stock("B004", "05", "PB1");
        PadMainActivity pad = padLogin("kuguan");
        pad.findViewById(R.id.tv_out).performClick();
        OutStockActivity choice = next(pad, OutStockActivity.class);
        bindScaleService(BluetoothLeService.class);
        choice.findViewById(R.id.ll_scan_box_out_stock).performClick();
        AllOutStockActivity out = awaitNext(choice, AllOutStockActivity.class);
        keyScan(out, "BUCKET_B004");
        waitFor("getBucketInfo", () -> "1".equals(text(out, R.id.tv_bga)));
        // Confirming before any weight is refused. Gross 4.00 kg less B004's 2.50 kg tare gives
        // 1.50 kg, after which confirm opens a dialog that takes the recycler's badge as key
        // events.
        out.findViewById(R.id.btn_connect).performClick();
        assertEquals("请先获取重量", toastText());
        scale(FLOOR_SCALE, "ST,GS,+0004.00kg");
        assertEquals("1.50", text(out, R.id.tv_car_weight));
        out.findViewById(R.id.btn_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P9001");
        waitFor("mwOutStock", () -> "出库成功".equals(toastText()));
        // Success finishes the screen and records 1.5 kg in the history.
        assertTrue(out.isFinishing());
        assertOutStocked("1.5", "PB1");
    }

    @Test
    public void padOutStocksEverythingWithTypedWeight() throws Exception {
        // No bucket is scanned here: the everything option loads all stock, and the wait ends once
        // the count leaves "0".
        stock("B001", "03", "PD1");
        padLogin("kuguan");
        OutStockActivity choice = open(OutStockActivity.class);
        choice.findViewById(R.id.ll_out_stock).performClick();
        AllOutStockActivity out = awaitNext(choice, AllOutStockActivity.class);
        waitFor("getOutStockInfo", () -> !"0".equals(text(out, R.id.tv_bga)));
        EditText gross = out.findViewById(R.id.et_manual_weight), tare = out.findViewById(R.id.tv_bucket_weight);
        // Each field first gets "." and then a real value, so partial input must be tolerated. The
        // tare is restored to the value the screen loaded, and the net shown for a gross of 8 is
        // what the history must record.
        gross.setText("."); // typed from the decimal point on, in either field
        gross.setText("8");
        String bucketsTare = tare.getText().toString();
        tare.setText(".");
        tare.setText(bucketsTare);
        String net = kg(text(out, R.id.tv_car_weight));
        out.findViewById(R.id.btn_connect).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P9001");
        waitFor("mwOutStock", () -> "出库成功".equals(toastText()));
        assertOutStocked(net, "PD1");
    }

    @Test
    public void leavingRightAfterAScanLeavesTheCameraClosed() {
        // Camera permission and one camera info let the scanner open the camera. After an
        // empty-bucket scan the screens are closed and the main looper advances a second, and then
        // the barcode view's camera must be closed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        login("kuguan");
        OutStorageModeActivity mode = open(OutStorageModeActivity.class);
        bindScaleService(BluetoothLeService.class);
        mode.findViewById(R.id.ll_select).performClick();
        OutStorageActivity out = next(mode, OutStorageActivity.class);
        out.result("BUCKET_B004");
        waitFor("getBucketInfo", () -> "这是一个空桶".equals(toastText()));
        closeScreens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(out.getmBarcodeView().getBarcodeView().isCameraClosed());
    }

    // ---- helpers ----

    private static String kg(String weight) {
        // Drops the unit and trailing zeros so that equal weights compare as equal strings:
        // "6.50kg" gives "6.5", "12.50" gives "12.5", and "20.00" gives "20" because toPlainString
        // avoids the 2E+1 form.
        return new BigDecimal(weight.replace("kg", "")).stripTrailingZeros().toPlainString();
    }

    /** Bags registered at office D101, transferred by the clerk and put in the bucket, as the app's requests do. */
    /** The storekeeper's hospital out-stock screen (PDA), with a bag stocked in B002 and one in B003. */
    private static OutStorageActivity hospitalOutStock(String inB002, String inB003) throws Exception {
        // Both bags are of category 01, and B004 stays empty. The select option opens the
        // scanned-buckets screen with the scale already bound.
        stock("B002", "01", inB002);
        stock("B003", "01", inB003);
        login("kuguan");
        OutStorageModeActivity mode = open(OutStorageModeActivity.class);
        bindScaleService(BluetoothLeService.class);
        mode.findViewById(R.id.ll_select).performClick();
        return next(mode, OutStorageActivity.class);
    }

    /**
     * Registers each code as a 1.5 kg bag of the given category from office D101, transfers the
     * bags to P1001 and puts them all in one bucket. All three posts use the storekeeper's token
     * and follow the order in which the app sends them.
     */
    private static void stock(String bucket, String type, String... codes) throws Exception {
        String token = token("kuguan");
        StringBuilder reg = new StringBuilder(), list = new StringBuilder();
        for (String code : codes) {
            // reg holds full bag objects for check-in, while list holds only the codes for
            // transfer and in-stock; neither starts with a comma.
            reg.append(reg.length() > 0 ? "," : "").append(bag(code, type));
            list.append(list.length() > 0 ? "," : "").append("{\"mw_code\":\"").append(code).append("\"}");
        }
        post("mwCheckIn", "tokenId", token, "dataJson", "{\"join_man_uid\":\"P1003\",\"mw_list\":[" + reg + "],\"mw_source\":1,\"reg_office_uid\":\"D101\"}");
        post("mwTransfer", "tokenId", token, "dataJson", "{\"mw_list\":[" + list + "],\"tf_connect_manid\":\"\",\"tf_manid\":\"P1001\"}");
        post("mwInStock", "tokenId", token, "tf_manid", "P1001", "dataJson", "{\"connect_uid\":\"P1001\",\"instockbucket_list\":[{\"bucket_uid\":\""
                + bucket + "\",\"mw_list\":[" + list + "],\"reg_type_code\":\"" + type + "\"}]}");
    }

    private static String bag(String code, String type) {
        return "{\"mw_code\":\"" + code + "\",\"reg_type_code\":\"" + type + "\",\"reg_weight\":\"1.5\"}";
    }

    /**
     * Token of whoever is logged in now, read from the static login data, unlike token(user),
     * which names a user.
     */
    private static String myToken() {
        return LoginEntity.getDataJson().getTokenId();
    }

    /** The bags left the stock, and the newest out-stock in the history is the recycler's, with the weighed net kg. */
    private static void assertOutStocked(String net, String... codes) throws Exception {
        // Every listed bag must be in state 4; the code is the assertion message, so a failure
        // names the bag.
        for (String code : codes) {
            assertEquals(code, "4", post("getMwDetails", "tokenId", myToken(), "mw_qrcode", code).getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
        }
        // The first entry of page 0 is taken as the newest out-stock. Its recycler name and actual
        // weight must match, with the weight passed through kg again so that "1.45" and "6.5"
        // compare as given.
        JSONObject newest = post("mwOutstockHisList", "tokenId", myToken(), "page", "0").getJSONArray("ret_list").getJSONObject(0);
        assertEquals("孙回收", newest.getString("connect_name"));
        assertEquals(kg(net), newest.getString("actual_w"));
    }

    /** The phone screens' result dialog. */
    private static void awaitDone() {
        // Polls until the latest dialog is a showing IsFinshDialog holding the success text; any
        // other dialog or value keeps it waiting.
        waitFor("出库成功", () -> ShadowDialog.getLatestDialog() instanceof IsFinshDialog && ShadowDialog.getLatestDialog().isShowing()
                && "出库成功".equals(((IsFinshDialog) ShadowDialog.getLatestDialog()).getValue()));
    }
}
