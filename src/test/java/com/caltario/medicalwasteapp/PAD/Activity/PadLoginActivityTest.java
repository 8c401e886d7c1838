/*
 * Tests the tablet login and home screens in a large landscape configuration. It covers badge and
 * account logins, the remember-password option, how home handles a location permission denied for
 * good, its counts, tiles, scale discovery and logout. The @Before method puts the app in mode 3
 * and spaces taps a second apart. It also grants location and Bluetooth-connect permissions and
 * turns location and Bluetooth on, so home can start its scale search.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.JobTestSupport;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.HistoryActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadLoginActivityTest extends JobTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void tablet() {
        UtilPreferences.putString(app, "mode", "3");
        aSecondLater();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void badgeScanLogsInAndTheNextStartLogsInAgain() {
        PadLoginActivity login = open(PadLoginActivity.class);
        // A department code is refused with the wrong-code toast. A person badge logs in, opens
        // PadMainActivity and stores the uid.
        keyScan(login, "DEPT_D101");
        assertEquals("请扫描正确的二维码", toastText());
        keyScan(login, "PERSON_P1002");
        awaitNext(login, PadMainActivity.class);
        assertEquals("P1002", UtilPreferences.getString(app, "uid"));
        // The user name is cleared so the next start can be seen to fetch it again. With the uid
        // still stored, opening the login screen logs in without a scan and restores the name.
        LoginEntity.getDataJson().setUserName(null);
        awaitNext(open(PadLoginActivity.class), PadMainActivity.class);
        assertEquals("李库管", LoginEntity.getDataJson().getUserName());
    }

    @Test
    public void passwordIsForgottenOnceRememberIsUnchecked() {
        // padLogin saves the password while remember is checked. tv_user switches to the account
        // form, and submitting it with remember unchecked still logs in but empties the stored
        // password.
        padLogin("zhuanyun");
        assertEquals("123456", UtilPreferences.getString(app, "pass"));
        PadLoginActivity login = open(PadLoginActivity.class);
        login.findViewById(R.id.tv_user).performClick();
        ((CheckBox) login.findViewById(R.id.cb_remember)).setChecked(false);
        login.findViewById(R.id.btn_login_submit).performClick();
        awaitNext(login, PadMainActivity.class);
        assertEquals("", UtilPreferences.getString(app, "pass"));
    }

    @Test
    public void homeStopsAskingForALocationDeniedForGoodAndLeavesNoReceiverBehind() {
        // With location denied, home asks for it through an activity started for result. The
        // result fed back marks it denied for good, and getLastRequestedPermission returning the
        // same request shows that home asked no more.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        padLogin("zhuanyun");
        ActivityController<PadMainActivity> controller = Robolectric.buildActivity(PadMainActivity.class).setup();
        PadMainActivity home = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions) // denied, "don't ask again"
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        // Once the activity is destroyed, a local broadcast with key 9 must not show its progress
        // dialog.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.nyl.orderlybroadcast.AnotherBroadcastReceiver").putExtra("key", 9)); // a patch loads
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.progressDialog.isShowing());
    }

    @Test
    public void accountAndPasswordLogIn() {
        PadLoginActivity login = open(PadLoginActivity.class);
        login.findViewById(R.id.tv_user).performClick();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhuanyun");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        PadMainActivity main = awaitNext(login, PadMainActivity.class);
        assertEquals("张转运", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("市第一人民医院", ((TextView) main.findViewById(R.id.tv_unit)).getText().toString());
    }

    @Test
    public void homeShowsCountsOpensItsScreensFindsTheScaleAndLogsOut() throws IOException {
        String token = token("zhuanyun");
        // T1, at 1.5 kg, is checked in, transferred and put in B001, while T2, at 2 kg, is checked
        // in and transferred only. Home should then show one bag of 2 kg waiting to be stocked and
        // one of 1.5 kg waiting to go out.
        post("mwCheckIn", "tokenId", token, "dataJson", "{\"mw_list\":[{\"mw_code\":\"T1\",\"reg_type_code\":\"02\",\"reg_weight\":\"1.5\"},"
                + "{\"mw_code\":\"T2\",\"reg_type_code\":\"02\",\"reg_weight\":\"2\"}]}");
        post("mwTransfer", "tokenId", token, "dataJson", "{\"tf_manid\":\"P1001\",\"mw_list\":[{\"mw_code\":\"T1\"}]}");
        post("mwInStock", "tokenId", token, "tf_manid", "P1001", "dataJson",
                "{\"connect_uid\":\"P1001\",\"instockbucket_list\":[{\"bucket_uid\":\"B001\",\"mw_list\":[{\"mw_code\":\"T1\"}]}]}");
        post("mwTransfer", "tokenId", token, "dataJson", "{\"tf_manid\":\"P1001\",\"mw_list\":[{\"mw_code\":\"T2\"}]}");

        PadLoginActivity login = open(PadLoginActivity.class);
        keyScan(login, "PERSON_P1002");
        PadMainActivity main = awaitNext(login, PadMainActivity.class);
        waitFor("the counts", () -> ((TextView) main.findViewById(R.id.tv_delay_out)).getText().length() > 0);
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_delay_stock)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_stock_weight)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_delay_out)).getText().toString());
        assertEquals("1.5", ((TextView) main.findViewById(R.id.tv_delay_weight)).getText().toString());

        // The tiles and screens arrays are parallel: tile i must start screens[i].
        int[] tiles = {R.id.tv_register, R.id.tv_transfer, R.id.tv_stock, R.id.tv_out, R.id.tv_repair, R.id.tv_history};
        Class<?>[] screens = {ScanOfficeActivity.class, PadTransferActivity.class, WarehousingScanClerkActivity.class,
                OutStockActivity.class, PadRepairActivity.class, HistoryActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Home starts Bluetooth discovery by itself. The first device found is passed over, and
        // the second ends the search and is saved as the scale by name and address (for i = 1 the
        // address ends in 01).
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        String[] found = {"HM-A300", "IBPF-0002"};
        for (int i = 0; i < found.length; i++) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
            shadowOf(device).setName(found[i]);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            // Idling after each broadcast lets the receiver handle one device before the next is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering()); // the first scale found ends the search
        assertEquals("IBPF-0002", UtilPreferences.getString(app, "scalesName"));
        assertEquals("00:11:22:33:44:01", UtilPreferences.getString(app, "scales"));

        // The logout icon asks for confirmation; confirming empties the stored uid and finishes
        // home.
        main.findViewById(R.id.iv_logout).performClick();
        assertEquals("确定退出登录？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("", UtilPreferences.getString(app, "uid"));
        assertTrue(main.isFinishing());
    }
}
