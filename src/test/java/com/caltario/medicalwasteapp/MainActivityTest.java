/*
 * Drives the phone home screen under Robolectric against a local test server. Each test logs in as
 * one user role and may seed waste records with direct server posts. It then reopens MainActivity
 * so the counts reload, and checks the shown profile, the menu titles, the counts, the screens
 * started, dialogs and toasts. The helpers here read the menu, tap items a second apart and
 * compare the class an Intent targets; login, posting and waiting come from JobTestSupport.
 */
package com.caltario.medicalwasteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.UI.GeneralScanningActivity;
import com.caltario.medicalwasteapp.UI.HistoryActivity;
import com.caltario.medicalwasteapp.UI.IndexActivity;
import com.caltario.medicalwasteapp.UI.NewRegisterActivity;
import com.caltario.medicalwasteapp.UI.OutStorageModeActivity;
import com.caltario.medicalwasteapp.UI.PrepareActivity;
import com.caltario.medicalwasteapp.UI.RegisterActivity;
import com.caltario.medicalwasteapp.UI.RegisterScanOfficeActivity;
import com.caltario.medicalwasteapp.UI.RepairRecordActivity;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the whole menu on screen
public class MainActivityTest extends JobTestSupport {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Posts one check-in holding a bag for each code, all of category 02 and weighing 1.5. A comma
     * is added only once the list is non-empty, so T1, T2 gives two objects joined by one comma,
     * and no codes gives an empty list.
     */
    private static void register(String user, String... codes) {
        StringBuilder list = new StringBuilder();
        for (String code : codes) {
            list.append(list.length() == 0 ? "" : ",").append("{\"mw_code\":\"").append(code).append("\",\"reg_type_code\":\"02\",\"reg_weight\":\"1.5\"}");
        }
        post("mwCheckIn", "tokenId", token(user), "dataJson", "{\"mw_list\":[" + list + "]}");
    }

    /**
     * Collects the titles of the RecyclerView's current child views in order. Only items laid out
     * as children are seen, which is why the class config makes the screen tall enough for the
     * whole menu.
     */
    private static List<String> menu(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return names;
    }

    /** Taps a menu item (a second apart, as the item guards against double taps); the screen it starts, or null. */
    private static Intent tap(MainActivity main, String name) {
        aSecondLater();
        RecyclerView rv = main.findViewById(R.id.rv_main);
        // A title that is not in the menu gives index -1, getChildAt returns null and the click
        // throws. A null result therefore means the item was tapped but started no screen.
        rv.getChildAt(menu(main).indexOf(name)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Compares fully qualified class names of the Intent's component, so the intent must not be
     * null.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Polls until the month count view holds any text, taken as the sign that the counts have
     * arrived; returns the same activity so calls can be chained.
     */
    private static MainActivity counted(MainActivity main) {
        waitFor("the counts", () -> ((TextView) main.findViewById(R.id.index_to_month)).getText().length() > 0);
        return main;
    }

    @Test
    public void homeShowsTheLoginAndTheCountsAndOpensItsScreens() throws IOException {
        MainActivity main = counted(login("kuguan"));
        assertEquals("李库管", ((TextView) main.findViewById(R.id.index_card_name)).getText().toString());
        assertEquals("暂存管理员", ((TextView) main.findViewById(R.id.index_user_type)).getText().toString());
        assertEquals("市第一人民医院", ((TextView) main.findViewById(R.id.index_user_unit_name)).getText().toString());
        assertEquals(Arrays.asList("分类登记", "收集转运", "入库暂存", "出库交接", "医废补录", "历史记录"), menu(main));
        // With nothing pending, the in-stock and out-stock items start no screen and only show a
        // toast saying there is no waste to handle.
        assertNull(tap(main, "入库暂存"));
        assertEquals("暂无入库医废", toastText());
        assertNull(tap(main, "出库交接"));
        assertEquals("暂无出库医废", toastText());

        // Two bags are registered and one is transferred. A freshly opened home must then show day
        // and week counts of 1 and a month count of 0, and the in-stock item now opens the office
        // scan screen.
        register("zhuanyun", "T1", "T2");
        post("mwTransfer", "tokenId", token("zhuanyun"), "dataJson", "{\"tf_manid\":\"P1001\",\"mw_list\":[{\"mw_code\":\"T1\"}]}");
        main = counted(open(MainActivity.class));
        assertEquals("1", ((TextView) main.findViewById(R.id.index_to_day)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.index_to_week)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.index_to_month)).getText().toString());
        Intent intent = tap(main, "入库暂存");
        assertOpens(RegisterScanOfficeActivity.class, intent);
        // One scan screen serves three jobs, told apart by the string extra "type": "1" for
        // registration, "2" for collection and "3" for in-stock.
        assertEquals("3", intent.getStringExtra("type"));
        assertEquals("1", tap(main, "分类登记").getStringExtra("type"));
        assertEquals("2", tap(main, "收集转运").getStringExtra("type"));
        assertOpens(RepairRecordActivity.class, tap(main, "医废补录"));
        assertOpens(HistoryActivity.class, tap(main, "历史记录"));
        // Each tile opens PrepareActivity with an int "type" equal to the tile's position, 0 to 2;
        // the default of -1 makes a missing extra fail.
        int[] tiles = {R.id.ll_transfer, R.id.ll_stock, R.id.ll_out};
        for (int tab = 0; tab < tiles.length; tab++) {
            main.findViewById(tiles[tab]).performClick();
            intent = shadowOf(main).getNextStartedActivity();
            assertOpens(PrepareActivity.class, intent);
            assertEquals(tab, intent.getIntExtra("type", -1));
        }
        // the server offers this very version: no update dialog
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_alert_version) != null));
    }

    @Test
    public void menuFollowsUnitNatureDirectRecoveryAndUserType() throws IOException {
        // A nurse login shows no out-stock item. Setting the preference "mode" to "2" then makes
        // registration open the general scanning screen instead.
        assertFalse(menu(counted(login("hushi"))).contains("出库交接"));
        UtilPreferences.putString(app, "mode", "2");
        assertOpens(GeneralScanningActivity.class, tap(counted(open(MainActivity.class)), "分类登记"));

        // The community user gets one bag registered first, so out-stock has something pending and
        // opens its mode screen rather than only toasting.
        register("shequ", "S1");
        MainActivity main = counted(login("shequ"));
        assertEquals(Arrays.asList("分类登记", "出库交接", "历史记录"), menu(main));
        assertEquals(View.GONE, main.findViewById(R.id.ll_transfer).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_stock).getVisibility());
        // For this user, registration opens RegisterActivity with a Bluetooth device address in
        // the DEVICE_ADDRESS extra.
        Intent intent = tap(main, "分类登记");
        assertOpens(RegisterActivity.class, intent);
        assertEquals("78:9C:E7:01:DD:7F", intent.getStringExtra("DEVICE_ADDRESS"));
        assertOpens(OutStorageModeActivity.class, tap(main, "出库交接"));

        // The village login gets just two items, and the second, titled as registration records,
        // opens the history screen.
        main = counted(login("cunyi"));
        assertEquals(Arrays.asList("分类登记", "登记记录"), menu(main));
        assertOpens(NewRegisterActivity.class, tap(main, "分类登记"));
        assertOpens(HistoryActivity.class, tap(main, "登记记录"));
    }

    @Test
    public void homeOpensWithNoLoginDataStored() {
        // Setting the data through a fresh instance clears what the static
        // LoginEntity.getDataJson() returns. The home screen must still open, with an empty menu.
        new LoginEntity().setDataJson(null); // as after the process was restarted
        assertTrue(menu(open(MainActivity.class)).isEmpty());
    }

    @Test
    public void logoutClearsTheSavedLoginAndLeaves() throws IOException {
        MainActivity main = login("zhuanyun");
        // Seeds a stored uid and a private file named "key" so that logout can be seen to remove
        // both.
        UtilPreferences.putString(app, "uid", "P1001");
        app.openFileOutput("key", Context.MODE_PRIVATE).close();
        // The menu key opens a bottom dialog, and its logout entry opens a confirmation. Only
        // confirming empties the uid, deletes the file and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog bottom = ShadowDialog.getLatestDialog();
        bottom.findViewById(R.id.tv_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定注销账号？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("", UtilPreferences.getString(app, "uid"));
        assertFalse(app.getFileStreamPath("key").exists());
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredLoginShowsTheMessageAndOpensTheLogin() throws IOException {
        login("zhuanyun");
        // The new server instance knows no token, and pointAppAtServer makes the app use it.
        // Opening home with the old login must therefore lead to IndexActivity with the
        // login-expired toast.
        server.stop(); // a restarted back-end has forgotten every login
        server = Server.start(0);
        pointAppAtServer();
        MainActivity main = open(MainActivity.class);
        awaitNext(main, IndexActivity.class);
        assertEquals("登录已失效，请重新登录", toastText());
    }
}
