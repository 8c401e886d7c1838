/*
 * Robolectric tests of bag registration across the phone register screens, the PDA scan path and
 * the tablet (PAD) screens. Scales are simulated by sending frames to a bound service: text frames
 * such as "ST,GS,+0001.25kg" for BluetoothLeService, and 13-byte frames built by ibpfFrame for
 * PlBleService. Each test logs in, drives scans, scale readings and dialogs, then checks the
 * totals on the server with post, on home through assertHomeCount, or in views and toasts. Labels
 * shown on screen are read back by decoding their QR bitmap in shownLabel.
 */
package com.caltario.medicalwasteapp.UI;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Interface.BluetoothLeService;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.PAD.Activity.PadMainActivity;
import com.caltario.medicalwasteapp.PAD.Activity.PadRegisterActivity;
import com.caltario.medicalwasteapp.PAD.Activity.ScanOfficeActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrirex.lib.PlBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest extends JobTestSupport {
    /**
     * Address that every simulated scale frame is sent to. registerIntent passes it as
     * DEVICE_ADDRESS, and padScanOffice stores it as the scales address.
     */
    private static final String SCALE = "78:9C:E7:01:DD:7F";

    @Test
    public void registerActivityLabelsListsEditsAndChecksInBags() throws Exception {
        login("hushi");
        // With false, each label appears as a QR dialog instead of being printed, and shownLabel
        // reads that dialog.
        UtilPreferences.putBoolean(RuntimeEnvironment.getApplication(), "Hotupdate", false);
        // The count is taken before registering so the final check allows for bags left by other
        // tests.
        int before = count("finish_today");
        bindScaleService(BluetoothLeService.class);
        RegisterActivity screen = open(RegisterActivity.class, registerIntent(RegisterActivity.class));
        assertEquals("感染性", text(screen, R.id.tv_waste_type));

        // A stable (ST) frame of +0001.25kg fills the weight field with 1.25.
        scale(SCALE, "ST,GS,+0001.25kg");
        assertEquals("1.25", text(screen, R.id.et_weight));
        screen.findViewById(R.id.tv_confirm).performClick();
        String label = shownLabel();
        // The decoded label starts with the logged-in account's traceability link.
        assertTrue(label, label.startsWith(LoginEntity.getDataJson().getTraceabilityH5Link()));

        screen.findViewById(R.id.tv_select).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // Row 3 of the type dialog selects the type whose text is checked next.
        clickRow(types.findViewById(R.id.rv_waste_type), 3);
        assertEquals("损伤性", text(screen, R.id.tv_waste_type));
        scale(SCALE, "ST,GS,+0000.80kg");
        screen.findViewById(R.id.tv_confirm).performClick();
        shownLabel();
        // Two bags: 1.25 + 0.80 = 2.05 kg.
        assertEquals("2袋(2.05kg)", text(screen, R.id.tv_waste_information));

        screen.findViewById(R.id.rl_status).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rv_wasteinformation);
        layout(rows);
        // In the laid-out sheet, the bag rows of the two types sit at children 1 and 3.
        assertEquals("1袋(1.25kg)", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_bag)).getText().toString());
        assertEquals("1袋(0.80kg)", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_bag)).getText().toString());

        sheet.findViewById(R.id.tv_confirm).performClick();
        // Scanning the first label again opens its edit dialog with the stored weight, 1.25.
        cameraScan(screen, label);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("1.25", ((TextView) edit.findViewById(R.id.tv_weight)).getText().toString());
        edit.findViewById(R.id.tv_gain).performClick();
        // After tv_gain the dialog accepts an unstable (US) frame, which the main screen would
        // ignore, and 1.30 replaces 1.25.
        scale(SCALE, "US,GS,+0001.30kg");
        assertEquals("1.30", ((TextView) edit.findViewById(R.id.tv_weight)).getText().toString());
        edit.findViewById(R.id.tv_confirm).performClick();
        // Editing keeps the bag code, so the same label is shown again.
        assertEquals(label, shownLabel());
        // The new total is 1.30 + 0.80 = 2.10 kg.
        assertEquals("2袋(2.10kg)", text(screen, R.id.tv_waste_information));

        // Waits past the one-second repeat guard so the submit press is not ignored.
        aSecondLater();
        screen.findViewById(R.id.tv_anew).performClick();
        waitFor("登记成功", () -> "登记成功".equals(dialogText(R.id.tv_title)));

        JSONObject dept = post("getTransferInfo", "tokenId", myToken(), "dept_qrcode", "D102").getJSONObject("dataJson");
        assertEquals("2", dept.getString("tf_num_sum"));
        // The server reports 2.1, without the trailing zero shown on screen.
        assertEquals("2.1", dept.getString("tf_weight_sum"));
        assertHomeCount(before + 2);
    }

    @Test
    public void departmentScanOpensTheRegisterScreenWhereLabelledBagsAreWeighed() throws Exception {
        login("hushi");
        int before = count("finish_today");
        bindScaleService(BluetoothLeService.class);
        RegisterScanOfficeActivity scan = open(RegisterScanOfficeActivity.class, typeOne(RegisterScanOfficeActivity.class));
        // result() is called directly with the scanned text, standing in for a camera decode.
        scan.result("DEPT_D101");
        waitFor("the office", () -> "内科".equals(text(scan, R.id.tv_scan_show)));
        // Advances the main looper 1.5 s, after which the scan screen has started the register
        // screen.
        idleFor(1500);
        NewRegisterActivity screen = next(scan, NewRegisterActivity.class);
        assertEquals("内科", text(screen, R.id.tv_office));
        // The arrival time shown on the scan screen is carried over to the register screen.
        assertEquals(text(scan, R.id.tv_arrive), text(screen, R.id.tv_goto_time));

        // A bare query string here and a full link at 457 are both read for mwCode and type. Type
        // 02 and type 03 give different type names.
        labelAndWeigh(screen, "mwCode=B7001&type=02", "感染性", "+0001.10kg");
        assertEquals("1袋(1.10kg)", text(screen, R.id.tv_waste_information));
        labelAndWeigh(screen, "http://127.0.0.1/h5/trace?mwCode=B7002&type=03", "病理性", "+0000.60kg");
        // The total is 1.10 + 0.60 = 1.70 kg.
        assertEquals("2袋(1.70kg)", text(screen, R.id.tv_waste_information));
        aSecondLater();
        screen.findViewById(R.id.tv_confirm).performClick();
        waitFor("登记成功", () -> "登记成功".equals(dialogText(R.id.tv_title)));

        JSONObject dept = post("getTransferInfo", "tokenId", myToken(), "dept_qrcode", "D101").getJSONObject("dataJson");
        assertEquals("2", dept.getString("tf_num_sum"));
        assertEquals("1.7", dept.getString("tf_weight_sum"));
        // The first history entry is the registration just made.
        JSONObject history = post("mwRegHisList", "tokenId", myToken(), "page", "0").getJSONArray("ret_list").getJSONObject(0);
        assertEquals("内科", history.getString("reg_office_name"));
        assertEquals("2", history.getString("reg_num_sum"));
        assertHomeCount(before + 2);

        // PDA scan head: the office is confirmed in a dialog by volume-up
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        GeneralScanningActivity general = open(GeneralScanningActivity.class, typeOne(GeneralScanningActivity.class));
        pdaScan(general, "DEPT_D103");
        waitFor("the confirm dialog", () -> "检验科".equals(dialogText(R.id.tv_name)));
        aSecondLater();
        // Volume-up on the confirm dialog accepts the office. The started intent carries the
        // office code, its name and the scale address.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent register = shadowOf(general).getNextStartedActivity();
        assertEquals(NewRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("D103", register.getStringExtra("code"));
        assertEquals("检验科", register.getStringExtra("name"));
        assertEquals(SCALE, register.getStringExtra("DEVICE_ADDRESS"));
    }

    @Test
    public void aBagLeftUnweighedDoesNotStopTheNextBagsWeightBeingEdited() {
        login("hushi");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        bindScaleService(BluetoothLeService.class);
        NewRegisterActivity screen = open(NewRegisterActivity.class, registerIntent(NewRegisterActivity.class));
        // B7201 is scanned and never weighed. The 0.60 reading goes to B7202, then scanning B7202
        // again opens an edit dialog where 0.70 replaces it.
        pdaScan(screen, "mwCode=B7201&type=02");
        waitFor("感染性", () -> "感染性".equals(text(screen, R.id.tv_waste_type)));
        pdaScan(screen, "mwCode=B7202&type=03");
        waitFor("病理性", () -> "病理性".equals(text(screen, R.id.tv_waste_type)));
        scale(SCALE, "ST,GS,+0000.60kg");
        pdaScan(screen, "mwCode=B7202&type=03");
        scale(SCALE, "ST,GS,+0000.70kg");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Two bags totalling 0.70 kg show that the unweighed bag counts as zero and did not block
        // the edit.
        assertEquals("2袋(0.70kg)", text(screen, R.id.tv_waste_information));
    }

    @Test
    public void hospitalWithoutPreprintedLabelsOpensTheRegisterScreenThatPrintsThem() {
        // Office scans for hushi3's hospital lead to RegisterActivity, whereas the same flow for
        // hushi led to NewRegisterActivity at 451.
        login("hushi3");
        bindScaleService(BluetoothLeService.class);
        RegisterScanOfficeActivity scan = open(RegisterScanOfficeActivity.class, typeOne(RegisterScanOfficeActivity.class));
        scan.result("DEPT_D301");
        waitFor("the office", () -> "针灸科".equals(text(scan, R.id.tv_scan_show)));
        idleFor(1500);
        RegisterActivity screen = next(scan, RegisterActivity.class);
        assertEquals("针灸科", text(screen, R.id.tv_office));
    }

    @Test
    public void grassrootsUnitOpensTheRegisterScreenDirectly() {
        MainActivity home = login("shequ");
        aSecondLater();
        // For shequ, the first home row opens registration with no office scan and passes the
        // scale address along.
        clickRow(home.findViewById(R.id.rv_main), 0);
        RegisterActivity screen = next(home, RegisterActivity.class);
        assertEquals(SCALE, screen.getIntent().getStringExtra("DEVICE_ADDRESS"));
        assertTrue(text(screen, R.id.tv_office).startsWith("开始时间："));
    }

    @Test
    public void wrongCodesMissingOrLetteredWeightsAndUsedBagCodesAreRefused() throws Exception {
        login("hushi");
        RegisterScanOfficeActivity scan = open(RegisterScanOfficeActivity.class, typeOne(RegisterScanOfficeActivity.class));
        // A bucket code is refused on the office scan with a hint.
        scan.result("BUCKET_B001");
        assertEquals("请扫描正确的二维码，请重试", text(scan, R.id.tv_bottom_hint));

        // PDA: the type comes from an MWTYPE_ scan, the print key is volume-up
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        bindScaleService(PlBleService.class);
        // The IBPF-S1 device name, together with the bound PlBleService, puts this screen on the
        // frame-based scale.
        RegisterActivity register = open(RegisterActivity.class, registerIntent(RegisterActivity.class).putExtra("DEVICE_NAME", "IBPF-S1"));
        // Volume-up checks its conditions in order: a type is chosen, a weight is present, and the
        // weight is valid. Each failing check shows its own toast.
        volumeUp(register);
        assertEquals("请选择医废类型", toastText());
        pdaScan(register, "DEPT_D101");
        assertEquals("请扫描正确的二维码", toastText());
        pdaScan(register, "MWTYPE_04");
        assertEquals("损伤性", text(register, R.id.tv_waste_type));
        volumeUp(register);
        assertEquals("请获取医废重量", toastText());
        // "1.25E0 " fills the field as 1.25E0, without the trailing space, and the save refuses
        // this lettered weight.
        ibpfFrame(SCALE, "1.25E0 ");
        assertEquals("1.25E0", text(register, R.id.et_weight));
        volumeUp(register);
        assertEquals("请获取正确的重量", toastText());

        // B7999 is checked in directly on the server, so scanning its label afterwards finds the
        // code already used.
        post("mwCheckIn", "tokenId", myToken(), "dataJson", "{\"mw_list\":[{\"mw_code\":\"B7999\",\"reg_type_code\":\"02\",\"reg_weight\":\"1\"}],"
                + "\"mw_source\":2,\"reg_office_uid\":\"D101\",\"reg_office_name\":\"内科\"}");
        NewRegisterActivity labelled = open(NewRegisterActivity.class, registerIntent(NewRegisterActivity.class));
        pdaScan(labelled, "mwCode=B7999&type=02");
        waitFor("the refusal", () -> "该码已被使用,请重新扫描".equals(toastText()));
        // After the refusal, the type field stays empty.
        assertEquals("", text(labelled, R.id.tv_waste_type));
    }

    @Test
    public void padRegistersBagsWeighedByDifferenceAndHandsThemOver() throws Exception {
        ScanOfficeActivity office = padScanOffice();
        // keyScan delivers codes as key input, as the tablet's scanner does.
        keyScan(office, "DEPT_D103");
        PadRegisterActivity screen = awaitNext(office, PadRegisterActivity.class);
        // The count is taken after the office scan and before any bag is added.
        int before = count("finish_today");
        assertEquals("检验科", text(screen, R.id.tv_office));

        // Each net weight is the new total minus the previous total: 1.20, then 2.00 − 1.20 =
        // 0.80, then 2.50 − 2.00 = 0.50.
        padBag(screen, 0, "P4001", "02", "  1.20 ", "1.20kg");
        padBag(screen, 1, "P4002", "04", "  2.00 ", "0.80kg");
        padBag(screen, 2, "P4003", "05", "  2.50 ", "0.50kg");
        // The total shown equals the last gross reading, 2.50.
        assertEquals("2.50", padTotal(screen));
        RecyclerView rows = screen.findViewById(R.id.rv_waste);
        layout(rows);
        // Deleting the third confirmed bag leaves 2.00 kg in two bags.
        rows.getChildAt(2).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("2.00", padTotal(screen));
        assertEquals("2", text(screen, R.id.tv_bga));

        screen.findViewById(R.id.btn_connect).performClick();
        // The handover badge is scanned into the dialog. Success shows the assistant's name in the
        // dialog.
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P1001");
        waitFor("the handover", () -> "交接人:张转运".equals(dialogText(R.id.tv_assistant)));
        JSONObject dept = post("getTransferInfo", "tokenId", myToken(), "dept_qrcode", "D103").getJSONObject("dataJson");
        assertEquals("2", dept.getString("tf_num_sum"));
        // The server holds 1.20 + 0.80 = 2 kg.
        assertEquals("2", dept.getString("tf_weight_sum"));
        assertEquals(before + 2, count("finish_today"));
    }

    @Test
    public void padDeletedBagLeavesTheScaleAndARefusedCheckInCanBeHandedOverAgain() throws Exception {
        ScanOfficeActivity office = padScanOffice();
        keyScan(office, "DEPT_D103");
        PadRegisterActivity screen = awaitNext(office, PadRegisterActivity.class);
        // A 0.30 kg basket sets the starting total, so the first bag nets 1.50 − 0.30 = 1.20.
        ibpfFrame(SCALE, "  0.30 "); // the basket on the scale
        padBag(screen, 0, "P4201", "02", "  1.50 ", "1.20kg");
        padBag(screen, 1, "P4202", "02", "  2.30 ", "0.80kg");
        RecyclerView rows = screen.findViewById(R.id.rv_waste);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick(); // and taken off the scale
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // After the 0.80 kg bag is deleted, the next total of 2.00 nets 0.50 against 1.50, the
        // total before the deleted bag.
        padBag(screen, 1, "P4203", "02", "  2.00 ", "0.50kg");
        // P4203 is checked in on the server first, so the handover is refused with a toast naming
        // that code.
        post("mwCheckIn", "tokenId", myToken(), "dataJson", "{\"mw_list\":[{\"mw_code\":\"P4203\",\"reg_type_code\":\"02\",\"reg_weight\":\"1\"}]}");
        screen.findViewById(R.id.btn_connect).performClick();
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P1001");
        waitFor("the refusal", () -> "医废码P4203已被使用".equals(toastText()));
        layout(rows);
        // The refused bag is deleted, and the badge is scanned again on the screen. The handover
        // then completes with the remaining bags.
        rows.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        keyScan(screen, "PERSON_P1001");
        waitFor("the handover", () -> "交接人:张转运".equals(dialogText(R.id.tv_assistant)));
    }

    @Test
    public void padRefusesWrongCodesAndHandoverBeforeTheBagIsWeighed() throws Exception {
        ScanOfficeActivity office = padScanOffice();
        // A person badge is not an office code and is refused.
        keyScan(office, "PERSON_P1001");
        assertEquals("请扫描正确的二维码", toastText());
        keyScan(office, "DEPT_D103");
        PadRegisterActivity screen = awaitNext(office, PadRegisterActivity.class);
        keyScan(screen, "mwCode=P4101&type=02");
        // Waits until the first bag's row appears.
        waitFor("the bag", () -> "P4101".equals(padRow(screen, 0)));
        keyScan(screen, "mwCode=P4102&type=02");
        // A second bag is refused while the first bag has no weight.
        assertEquals("上袋医废还未称重", toastText());
        screen.findViewById(R.id.btn_connect).performClick();
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P1001");
        // The handover is refused as well until the bag has been weighed.
        assertEquals("请先称重", toastText());
    }

    // ---- helpers ----

    /** Tablet (PAD) login, then the 登记 tile (P3). */
    private static ScanOfficeActivity padScanOffice() {
        // The scale's name and address are stored as if chosen in settings, and PlBleService is
        // bound before the tablet login.
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "scalesName", "IBPF-S1");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "scales", SCALE);
        bindScaleService(PlBleService.class);
        PadMainActivity main = padLogin("hushi");
        main.findViewById(R.id.tv_register).performClick();
        return next(main, ScanOfficeActivity.class);
    }

    private static String padRow(PadRegisterActivity screen, int row) {
        RecyclerView rows = screen.findViewById(R.id.rv_waste);
        layout(rows);
        // Returns null while the row is not yet laid out, so waitFor can poll this without a
        // NullPointerException.
        TextView shown = rows.getChildCount() > row ? rows.getChildAt(row).findViewById(R.id.tv_code) : null;
        return shown == null ? null : shown.getText().toString();
    }

    private static <T extends Activity> Intent typeOne(Class<T> screen) {
        // Opens a scan screen with the "type" extra set to "1".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "1");
    }

    /** The extras that the department scan (H5) puts for the register screens. */
    private static Intent registerIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("code", "D102").putExtra("name", "外科")
                .putExtra("arrive", "2026-01-01 08:00:00").putExtra("DEVICE_ADDRESS", SCALE);
    }

    /** Scans a pre-printed bag label by camera, then the scale settles on the bag's weight. */
    private static void labelAndWeigh(NewRegisterActivity screen, String label, String type, String weight) {
        screen.findViewById(R.id.tv_select).performClick();
        cameraScan(screen, label);
        waitFor(type, () -> type.equals(text(screen, R.id.tv_waste_type)));
        // An unstable frame leaves the weight field empty. Only the stable frame that follows sets
        // the weight.
        scale(SCALE, "US,GS,+0000.20kg");
        assertEquals("", text(screen, R.id.et_weight));
        scale(SCALE, "ST,GS," + weight);
    }

    /** A bag label scanned on the tablet, then the hanging scale's total settles; the net is confirmed. */
    private static void padBag(PadRegisterActivity screen, int row, String code, String type, String gross, String net) {
        keyScan(screen, "mwCode=" + code + "&type=" + type);
        // Waits for the row first. The gross reading then opens the weighing dialog, whose
        // tv_basis shows the net weight.
        waitFor(code, () -> code.equals(padRow(screen, row)));
        ibpfFrame(SCALE, gross);
        assertEquals(net, dialogText(R.id.tv_basis));
        // btn_connect in that dialog confirms the net weight for the bag.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_connect).performClick();
    }

    /** The total weight beside the bag count (the rows have a tv_weight too). */
    private static String padTotal(PadRegisterActivity screen) {
        // Searching only inside tv_bga's parent finds the total instead of a row's weight.
        return ((TextView) ((View) screen.findViewById(R.id.tv_bga).getParent()).findViewById(R.id.tv_weight)).getText().toString();
    }

    /** The app ignores a second press or scan within a second (MyUtils.isFastClick), also one from the last test. */

    private static void volumeUp(Activity screen) {
        // A key press is sent as a down event followed by an up event.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog is showing, so polled comparisons simply fail instead of
        // throwing.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Reads the QR code that the screen shows instead of printing (the bag's label), then closes it. */
    private static String shownLabel() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_hint)).getDrawable()).getBitmap();
        // The dialog is dismissed before decoding so that a later dialog lookup finds a new
        // dialog.
        dialog.dismiss();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with a stride of w, the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // a whole, unskewed code: read as such, since a search for finder patterns misreads about 1 in 120 of these labels
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }

    private static void layout(RecyclerView view) {
        // Measuring and laying out at 1000 × 3000 makes the list create child views, so getChildAt
        // can reach them.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 3000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(RecyclerView view, int position) {
        layout(view);
        // position is a child index, so it is valid only for rows that are laid out.
        view.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An IBPF scale's 13-byte weight frame (state 2 = stable, 7 characters of weight) to PlBleService. */
    private static void ibpfFrame(String address, String weight) {
        // Byte 0 is 0x02, byte 2 is the state 2, bytes 3 to 9 are the first seven bytes of weight,
        // byte 10 is 0x66 and byte 12 is 0x0D. Bytes 1 and 11 stay zero.
        byte[] frame = new byte[13];
        frame[0] = 0x02;
        frame[2] = 2;
        // weight must be at least 7 bytes in UTF-8 or arraycopy throws. "  1.20 " is exactly
        // seven.
        System.arraycopy(weight.getBytes(UTF_8), 0, frame, 3, 7);
        frame[10] = 0x66;
        frame[12] = 0x0D;
        // Sent to PlBleService on UUID_DATA_RX1 as if it came from the device at address.
        notify(address, PlBleService.UUID_DATA_RX1, frame);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock, running tasks posted with delays of up to ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The logged-in user's token, as the app sends it. */
    private static String myToken() {
        return LoginEntity.getDataJson().getTokenId();
    }

    private static int count(String field) throws Exception {
        // Reads field from appIndex's dataJson as an int.
        return post("appIndex", "tokenId", myToken()).getJSONObject("dataJson").getIntValue(field);
    }

    /** Home's count of bags awaiting transfer. */
    private static void assertHomeCount(int expected) {
        MainActivity home = open(MainActivity.class);
        // Polls because home loads its counts asynchronously after opening.
        waitFor("home counts", () -> String.valueOf(expected).equals(text(home, R.id.index_to_day)));
    }
}
