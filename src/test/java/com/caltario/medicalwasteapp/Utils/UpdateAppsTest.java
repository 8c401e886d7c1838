/*
 * Tests the update check that runs after login. The server offers a version and a forced flag, and
 * the update dialog shows that version and its description. Confirming downloads the package
 * behind a progress dialog, starts the installer through a file provider, and ends the process.
 * The downloaded file is compared byte for byte with what the server serves.
 */
package com.caltario.medicalwasteapp.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppsTest extends JobTestSupport {

    /**
     * Waits for an alert that holds the version view, so that another alert shown earlier is not
     * taken for the update dialog.
     */
    private static AlertDialog updateDialog() {
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_alert_version) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        // With false the update is optional, which is why the cancel button must be visible.
        server.offerVersion("1.3.0", false);
        MainActivity main = login("zhuanyun");
        AlertDialog dialog = updateDialog();
        assertEquals("1.3.0", ((TextView) dialog.findViewById(R.id.tv_alert_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_alert_description)).getText().toString().trim());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Read right after the click, the latest dialog is the download's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A killed process marks the point after the installer was started; only then is the
        // progress expected at 100.
        waitFor("the install", () -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.caltario.medicalwasteapp.fileProvider", install.getData().getAuthority());
        byte[] served;
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/download/medicalwaste.apk").openStream()) {
            served = in.readAllBytes();
        }
        // The URI path begins with "/external_cache/"; stripping that prefix leaves the path under
        // getExternalCacheDir, so "/external_cache/a.apk" gives "a.apk".
        File apk = new File(main.getExternalCacheDir(), install.getData().getPath().replaceFirst("^/external_cache/", ""));
        // An empty body would make the byte comparison below pass even if nothing was downloaded.
        assertTrue(served.length > 0);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionPartsCompareAsNumbers() {
        // The dialog appears only if 1.10.0 counts as newer; compared as text, the part "10" would
        // rank below a single digit such as "9".
        server.offerVersion("1.10.0", false);
        login("zhuanyun");
        assertEquals("1.10.0", ((TextView) updateDialog().findViewById(R.id.tv_alert_version)).getText().toString());
    }

    @Test
    public void forcedUpdateHasNoCancel() {
        server.offerVersion("1.3.0", true);
        login("zhuanyun");
        // A forced update hides cancel with GONE, so no space is left for the button.
        assertEquals(View.GONE, updateDialog().findViewById(R.id.btn_cancel).getVisibility());
    }
}
