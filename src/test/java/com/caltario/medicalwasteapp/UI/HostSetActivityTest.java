/*
 * Robolectric tests of the host settings screen: how it is reached, whether its saved server
 * address is the one requests use, and how Bluetooth devices are picked and stored. Each test
 * drives real activities through the JobTestSupport helpers and checks views, toasts and
 * UtilPreferences. The settings helper ties each entry point to the "type" extra the screen was
 * started with, so the four entry points are told apart by the values 1 to 4.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.PAD.Activity.PadLoginActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HostSetActivityTest extends JobTestSupport {
    /**
     * Application context shared by the preference reads and writes and the system-service shadows
     * below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the screen that next(from, ...) returns as started from the given activity and asserts
     * its "type" extra, so a wrong entry point fails here rather than later in the test.
     */
    private static HostSetActivity settings(android.app.Activity from, String type) {
        HostSetActivity screen = next(from, HostSetActivity.class);
        assertEquals(type, screen.getIntent().getStringExtra("type"));
        return screen;
    }

    @Test
    public void opensFromEachOfItsFourPlaces() {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("000000");
        // With account "000000" typed, five taps on the logo open the screen as type 1, whose
        // title is checked next.
        for (int i = 0; i < 5; i++) {
            login.findViewById(R.id.iv_logo).performClick();
        }
        assertEquals("系统设置", ((TextView) settings(login, "1").findViewById(R.id.tv_title)).getText().toString());
        // The configuration link on the same login screen opens it as type 3, with a different
        // title from type 1.
        login.findViewById(R.id.tv_configuration).performClick();
        assertEquals("配置", ((TextView) settings(login, "3").findViewById(R.id.tv_title)).getText().toString());
        PadLoginActivity pad = open(PadLoginActivity.class);
        pad.findViewById(R.id.tv_configuration).performClick();
        settings(pad, "4");

        // From the home screen the settings entry asks for a password in a dialog. Its positive
        // button, followed by idling the main looper, starts the screen as type 2.
        MainActivity main = login("zhuanyun");
        main.findViewById(R.id.index_user_icon).performClick();
        main.findViewById(R.id.login_setting).performClick();
        main.findViewById(R.id.login_setting).performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_pass)).setText("YOUR_PASSWORD");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings(main, "2");
    }

    @Test
    public void savedServerAddressIsTheOneRequestsUse() {
        // The configured address is kept so it can be typed back at the end, because the final
        // login needs the real server.
        String address = UtilPreferences.getString(app, "ip");
        // Port 1 on localhost is expected to refuse the connection, so the login ends in the
        // connection-error toast that is waited for next.
        UtilPreferences.putString(app, "ip", "127.0.0.1:1");
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhuanyun");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        waitFor("no server there", () -> "连接服务器出错".equals(toastText()));
        login.findViewById(R.id.tv_configuration).performClick();
        HostSetActivity screen = settings(login, "3");
        EditText ip = screen.findViewById(R.id.et_ip);
        // The screen shows the address stored under "ip", which is the one the failed request just
        // used.
        assertEquals("127.0.0.1:1", ip.getText().toString());
        // An empty address is refused with a toast, and the screen stays open for the next
        // attempt.
        ip.setText("");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入服务器地址", toastText());
        ip.setText(address);
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", toastText());
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
        // A full login after restoring the address shows that requests follow the saved value
        // again.
        assertEquals("张转运", ((TextView) login("zhuanyun").findViewById(R.id.index_card_name)).getText().toString());
    }

    @Test
    public void devicesArePickedFromDiscoveryAndSavedWithTheirNames() {
        // Permissions, location and an enabled adapter are set first because each row click is
        // expected to start discovery, which is asserted at 107.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        HostSetActivity screen = open(HostSetActivity.class, new Intent(app, HostSetActivity.class).putExtra("type", "2"));
        // Rows and device names are matched by index: the printer, the scales and the electronic
        // device.
        int[] rows = {R.id.tv_printer, R.id.tv_scales, R.id.tv_electronic};
        String[] names = {"HM-A300", "IBPF-01", "DB-100"};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
            // For i = 0, 1 and 2 this gives addresses ending in :00, :01 and :02, as the
            // preference checks below expect.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(device).setName(names[i]);
            // The found device arrives as an ACTION_FOUND broadcast. Idling the looper lets the
            // receiver add it to the dialog's list before the list is read.
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = dialog.findViewById(R.id.rv_bluetooth_address);
            assertEquals(names[i], ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            // Picking the first row must close the dialog and store the device for that row.
            list.getChildAt(0).performClick();
            assertFalse(dialog.isShowing());
        }
        // For the printer only the address key is checked. For the scales and the electronic
        // device both the name key and the address key are checked.
        assertEquals("00:11:22:33:44:00", UtilPreferences.getString(app, "printer"));
        assertEquals("IBPF-01", UtilPreferences.getString(app, "scalesName"));
        assertEquals("00:11:22:33:44:01", UtilPreferences.getString(app, "scales"));
        assertEquals("DB-100", UtilPreferences.getString(app, "electronicName"));
        assertEquals("00:11:22:33:44:02", UtilPreferences.getString(app, "electronic"));
        // The scales row shows the stored name and address joined by a space.
        assertEquals("IBPF-01 00:11:22:33:44:01", ((TextView) screen.findViewById(R.id.tv_scales)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.cb_print)).setChecked(false); // show the QR on screen instead of printing
        screen.findViewById(R.id.btn_save).performClick();
        // The default passed here is true, so the assertion passes only if the save wrote false
        // from the unchecked box.
        assertFalse(UtilPreferences.getBoolean(app, "Hotupdate", true));
    }
}
