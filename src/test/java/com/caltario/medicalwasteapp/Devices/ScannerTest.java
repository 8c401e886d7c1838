/*
 * Checks that each scanner input reaches the screen that consumes it. The inputs are a camera scan
 * result returned to the activity, a barcode result pushed into the embedded view's callback, the
 * scan-head broadcast, and key events from a keyboard wedge. Each test logs in first, then waits
 * for the screen's text, a dialog or the next started screen.
 */
package com.caltario.medicalwasteapp.Devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.PAD.Activity.PadRegisterActivity;
import com.caltario.medicalwasteapp.PAD.Activity.ScanOfficeActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.GeneralScanningActivity;
import com.caltario.medicalwasteapp.UI.NewRegisterActivity;
import com.caltario.medicalwasteapp.UI.RegisterScanOfficeActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Each scanner kind delivering a code to its screen: camera, embedded camera view, PDA scan head, PAD key wedge. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest extends JobTestSupport {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cameraScanReachesTheRegisterScreen() {
        login("cunyi");
        NewRegisterActivity screen = open(NewRegisterActivity.class, new Intent(app, NewRegisterActivity.class)
                .putExtra("DEVICE_ADDRESS", "78:9C:E7:01:DD:7F").putExtra("DEVICE_NAME", ""));
        // This tap starts the camera scan for a result, which cameraScan then answers.
        screen.findViewById(R.id.tv_select).performClick();
        // The bag code with type "04" is expected to show as the bag's type text below.
        cameraScan(screen, "mwCode=G0200000000001&type=04");
        waitFor("the bag's type", () -> "损伤性".equals(text(screen, R.id.tv_waste_type)));
    }

    @Test
    public void embeddedCameraViewScanReachesTheScreen() {
        // Gives every media source some info so the beep player that a scan triggers can be
        // prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo()); // the beep on a scan
        login("hushi");
        RegisterScanOfficeActivity screen = open(RegisterScanOfficeActivity.class,
                new Intent(app, RegisterScanOfficeActivity.class).putExtra("type", "1"));
        // Reads the view's private callback and calls it directly, as if the camera had decoded
        // the code.
        BarcodeCallback camera = ReflectionHelpers.getField(screen.getmBarcodeView().getBarcodeView(), "callback");
        camera.barcodeResult(new BarcodeResult(new Result("DEPT_D101", null, null, BarcodeFormat.QR_CODE), null));
        waitFor("the office", () -> "内科".equals(text(screen, R.id.tv_scan_show)));
        assertEquals("扫码成功", text(screen, R.id.tv_bottom_hint));
    }

    @Test
    public void pdaScanReachesTheScreenAndAWrongPrefixIsRefused() {
        login("hushi");
        // Set after login, which stores mode "1", so this screen takes codes from the scan-head
        // broadcast.
        UtilPreferences.putString(app, "mode", "2");
        GeneralScanningActivity screen = open(GeneralScanningActivity.class,
                new Intent(app, GeneralScanningActivity.class).putExtra("type", "1"));
        // A code with the wrong prefix is refused with a toast; a DEPT code then opens the office
        // dialog.
        pdaScan(screen, "PERSON_P1001");
        assertEquals("请扫描正确的二维码", toastText());
        pdaScan(screen, "DEPT_D102");
        waitFor("the office dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_name) != null);
        assertEquals("外科", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void padKeyScanReachesTheScreen() {
        padLogin("hushi");
        ScanOfficeActivity screen = open(ScanOfficeActivity.class);
        keyScan(screen, "DEPT_D103");
        // peek leaves the intent in place, so the get on the next line still finds it.
        waitFor("the register screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PadRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The office name looked up for D103 is passed on to the register screen as an extra.
        assertEquals("检验科", next.getStringExtra("office"));
    }
}
