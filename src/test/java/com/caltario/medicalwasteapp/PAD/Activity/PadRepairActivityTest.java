/*
 * Drives the tablet amend screen through Robolectric against the server that the
 * PostingTestSupport helpers seed. register, transfer and inStock leave one transferred bag
 * outside any box. openRepair then logs in the transfer clerk and taps the amend tile. Each case
 * scans a box code, waits for the box to load, then scans a bag label. A bag of the box's type is
 * counted and then confirmed by scanning a person code into the handover dialog, while a bag of
 * another type raises the type-warning dialog.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorDialog;
import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The xlarge-land qualifiers select the large landscape resource configuration that the tablet
 * screens are run under here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PadRepairActivityTest extends PostingTestSupport {

    /** The transfer clerk taps the tablet's 补录 tile. */
    private static PadRepairActivity openRepair() {
        PadMainActivity home = padLogin("zhuanyun");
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
        // The empty-box view hides once the scanned box has been answered, so the bag scanned next
        // has a box to go into.
        waitFor("the box", () -> repair.findViewById(R.id.tv_empty).getVisibility() != android.view.View.VISIBLE);
        repair.findViewById(R.id.btn_connect).performClick();
        // Confirming while the box is still empty only toasts and leaves the screen open, which is
        // why the same person code is scanned again later.
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P1002"); // before any bag is in the box
        assertEquals("您还未添加医废入箱", toastText());
        keyScan(repair, "mwCode=Q2&type=03");
        waitFor("the bag", () -> "1".equals(bags.getText().toString()));
        // The 1.5 is Q2's registered weight, taken from "Q2:03:1.5".
        assertEquals("1.5", ((TextView) repair.findViewById(R.id.tv_weight)).getText().toString());
        repair.findViewById(R.id.btn_connect).performClick();
        keyScan(ShadowDialog.getLatestDialog(), "PERSON_P1002");
        // isFinishing turns true only once the amend has been accepted.
        waitFor("the amend", repair::isFinishing);
        assertEquals("补录成功", toastText());
        // After the amend, Q2's server record carries states "3".
        assertEquals("3", post("getMwDetails", "tokenId", token("zhuanyun"), "mw_qrcode", "Q2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    @Test
    public void bagOfAnotherTypeIsRefused() {
        register("zhuanyun", "D101", "W1:02:1", "W2:05:1");
        transfer("W1", "W2");
        // Only W1 goes into B003, so the box holds type 02, and W2 of type 05 is left outside any
        // box.
        inStock("B003", "W1");
        PadRepairActivity repair = openRepair();
        keyScan(repair, "BUCKET_B003");
        waitFor("the box", () -> repair.findViewById(R.id.tv_empty).getVisibility() != android.view.View.VISIBLE);
        keyScan(repair, "mwCode=W2&type=05");
        waitFor("the warning", () -> ShadowDialog.getLatestDialog() instanceof WareHousingErrorDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请勿将【药物性】医废\n 扔进【感染性】医废箱"));
        // The refused bag is not counted, so the bag total stays at zero.
        assertEquals("0", ((TextView) repair.findViewById(R.id.tv_bga)).getText().toString());
    }
}
