/*
 * Robolectric tests of the transfer scan entry, opened with the extra "type" set to "2". A
 * department scan on RegisterScanOfficeActivity and a person scan on GeneralScanningActivity each
 * open TransferActivity with the scanned code and an isClinic flag. A third test checks that
 * leaving a scan screen right after a scan leaves the camera closed. Each test registers bags,
 * logs in as the transfer user, drives the screen, and then waits on its delayed steps.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/** H8: the home's 收集转运 chooses the source (type "2"). */
@RunWith(RobolectricTestRunner.class)
public class TransferScanTest extends TransferTestSupport {

    /**
     * Every test opens its screen with this intent, so both scan screens run in the same "type"
     * mode.
     */
    private static Intent transferScan(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "2");
    }

    @Test
    public void departmentScanOpensItsListOrSaysNothingWaits() throws Exception {
        // One bag is registered for department D101, so D101 has a waiting bag and D103 has none.
        register("hushi", "D101", "内科", "H8A:02");
        login("zhuanyun");
        RegisterScanOfficeActivity scan = open(RegisterScanOfficeActivity.class, transferScan(RegisterScanOfficeActivity.class));
        // A bucket code is not a department code, so the screen shows its retry hint and stays
        // open.
        scan.result("BUCKET_B001");
        assertEquals("请扫描正确的二维码，请重试", text(scan, R.id.tv_bottom_hint));
        scan.result("DEPT_D103");
        // The toast appears only after a delay, so later advances the main looper 200 ms before
        // each check.
        later("the answer", () -> "检验科暂无转运医废".equals(toastText()));
        scan.result("DEPT_D101");
        TransferActivity list = awaitLater(scan, TransferActivity.class);
        assertEquals("D101", list.getIntent().getStringExtra("code"));
        // The default is true, so the assertion also fails if the extra is absent; a department's
        // list must carry false.
        assertFalse(list.getIntent().getBooleanExtra("isClinic", true));
        // The list loads from the server and counts the single bag registered for D101.
        waitFor("the list", () -> "1袋".equals(text(list, R.id.tv_bag)));
    }

    @Test
    public void externalPersonScanOpensTheInstitutionsList() throws Exception {
        register("cunyi", null, null, "H8B:01");
        login("zhuanyun");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        GeneralScanningActivity scan = open(GeneralScanningActivity.class, transferScan(GeneralScanningActivity.class));
        pdaScan(scan, "PERSON_P3001");
        // Confirm is clicked only once the dialog is showing and names the person registered as
        // P3001.
        waitFor("the person", () -> dialog() != null && dialog().isShowing() && "钱村医".equals(text(dialog(), R.id.tv_name)));
        dialog().findViewById(R.id.tv_confirm).performClick();
        TransferActivity list = awaitNext(scan, TransferActivity.class);
        assertEquals("P3001", list.getIntent().getStringExtra("code"));
        // The default is false here, so an institution's person must set isClinic to true
        // explicitly.
        assertTrue(list.getIntent().getBooleanExtra("isClinic", false));
    }

    @Test
    public void leavingRightAfterAScanLeavesTheCameraClosed() {
        // Robolectric reports no camera unless one is added, and the barcode view needs one to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        login("zhuanyun");
        RegisterScanOfficeActivity scan = open(RegisterScanOfficeActivity.class, transferScan(RegisterScanOfficeActivity.class));
        scan.result("BUCKET_B001");
        closeScreens();
        // Idling for a second lets any delayed step after the scan run; the camera must still be
        // closed afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scan.getmBarcodeView().getBarcodeView().isCameraClosed());
    }
}
