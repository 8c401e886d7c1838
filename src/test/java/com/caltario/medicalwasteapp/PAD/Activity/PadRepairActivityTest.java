package com.caltario.medicalwasteapp.PAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorDialog;
import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadRepairActivityTest extends PostingTestSupport {

    /** Logs in on the tablet as the transfer clerk and taps the 补录 tile. */
    private static PadRepairActivity openRepair() {
        PadLoginActivity login = open(PadLoginActivity.class);
        login.findViewById(R.id.tv_user).performClick();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhuanyun");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login_submit).performClick();
        PadMainActivity home = awaitNext(login, PadMainActivity.class);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the Bluetooth prompt the home screen may start
        }
        home.findViewById(R.id.tv_repair).performClick();
        return next(home, PadRepairActivity.class);
    }

    @Test
    public void lostBagIsPutIntoABox() {
        register("zhuanyun", "D101", "Q1:03:2", "Q2:03:1.5");
        transfer("Q1", "Q2");
        inStock("B001", "Q1");
        PadRepairActivity repair = openRepair();
        TextView bags = repair.findViewById(R.id.tv_bga);
        keyScan(repair, "BUCKET_B002");
        waitFor("the box", () -> repair.findViewById(R.id.tv_empty).getVisibility() != android.view.View.VISIBLE);
        keyScan(repair, "mwCode=Q2&type=03");
        waitFor("the bag", () -> "1".equals(bags.getText().toString()));
        assertEquals("1.5", ((TextView) repair.findViewById(R.id.tv_weight)).getText().toString());
        repair.findViewById(R.id.btn_connect).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("PERSON_P1002\n".toCharArray())) {
            hint.dispatchKeyEvent(key);
        }
        waitFor("the amend", repair::isFinishing);
        assertEquals("补录成功", toastText());
        assertEquals("3", post("zhuanyun", "getMwDetails", "mw_qrcode", "Q2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    @Test
    public void bagOfAnotherTypeIsRefused() {
        register("zhuanyun", "D101", "W1:02:1", "W2:05:1");
        transfer("W1", "W2");
        inStock("B003", "W1");
        PadRepairActivity repair = openRepair();
        keyScan(repair, "BUCKET_B003");
        waitFor("the box", () -> repair.findViewById(R.id.tv_empty).getVisibility() != android.view.View.VISIBLE);
        keyScan(repair, "mwCode=W2&type=05");
        waitFor("the warning", () -> ShadowDialog.getLatestDialog() instanceof WareHousingErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请勿将【药物性】医废\n 扔进【感染性】医废箱"));
        assertEquals("0", ((TextView) repair.findViewById(R.id.tv_bga)).getText().toString());
    }
}
