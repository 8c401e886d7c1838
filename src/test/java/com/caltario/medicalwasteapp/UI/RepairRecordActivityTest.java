/*
 * Drives the PDA repair screen end to end. Each test registers and transfers bags through the
 * support helpers and puts some of them in stock. It then feeds bucket, bag and person codes
 * through pdaScan and waits on the top hint, the bag total, toasts or the latest dialog. A
 * successful flow ends with the person scan showing 补录成功 and is checked on the server through
 * getMwDetails. The refusals cover bags still in stock, bags registered by another user, a
 * premature person scan and a bag already held by another bucket.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RepairRecordActivityTest extends PostingTestSupport {

    /** The clerk's PDA (mode "2") opens 医废补录 from home. */
    private static RepairRecordActivity openRepair() {
        com.caltario.medicalwasteapp.MainActivity home = login("zhuanyun");
        // The mode is set between login and the tap, so it is in place before the repair screen
        // opens.
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        return tapHomeItem(home, "医废补录", RepairRecordActivity.class);
    }

    @Test
    public void lostBagIsPutIntoABucket() {
        register("zhuanyun", "D101", "A1:02:1.2", "A2:02:0.8");
        // A2 is transferred but, unlike A1, never put in stock; it is the bag this screen is
        // expected to accept below.
        transfer("A1", "A2");
        inStock("B001", "A1");
        RepairRecordActivity repair = openRepair();
        TextView pockets = repair.findViewById(R.id.tv_pockets);
        pdaScan(repair, "BUCKET_B002");
        // The bucket counts as accepted once the top hint asks for a bag.
        waitFor("the bucket", () -> "请扫描补录医废袋".equals(((TextView) repair.findViewById(R.id.tv_top_hint)).getText().toString()));
        pdaScan(repair, "mwCode=A2&type=02");
        // A2 was registered with 0.8, so one bag of 0.8kg shows that A2 was added and A1 was not.
        waitFor("the bag", () -> "共1袋(0.8kg)".equals(pockets.getText().toString()));
        pdaScan(repair, "PERSON_P1002");
        waitFor("the amend", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("补录成功"));
        // After the amend, the server's record of A2 reports states "3".
        assertEquals("3", post("getMwDetails", "tokenId", token("zhuanyun"), "mw_qrcode", "A2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    @Test
    public void bagsNotLostOrNotMineAreRefused() {
        register("zhuanyun", "D101", "R1:01:1");
        // R2 is registered by another user, so the logged-in user's screen must refuse it even
        // though it is not in stock.
        register("hushi", "D102", "R2:01:1");
        transfer("R1", "R2");
        inStock("B003", "R1");
        RepairRecordActivity repair = openRepair();
        pdaScan(repair, "BUCKET_B004");
        waitFor("the bucket", () -> "请扫描补录医废袋".equals(((TextView) repair.findViewById(R.id.tv_top_hint)).getText().toString()));
        // R1 is in stock in B003, so it is refused as not being in the lost state.
        pdaScan(repair, "mwCode=R1&type=01");
        waitFor("the in-stock bag refused", () -> "扫描医废不处于遗失状态，无法进行补录操作，请重新扫描".equals(toastText()));
        pdaScan(repair, "mwCode=R2&type=01");
        waitFor("the other's bag refused", () -> "这不是你登记的医废".equals(toastText()));
        // Neither refusal adds a bag, so the total stays at zero.
        assertEquals("共0袋(0kg)", ((TextView) repair.findViewById(R.id.tv_pockets)).getText().toString());
    }

    /** A person scan before any bag is refused without blocking the later handover; a bag held by a later-listed bucket is not added again. */
    @Test
    public void earlyPersonScanAndABagOfALaterBucket() {
        register("zhuanyun", "D101", "C0:02:1", "C1:02:1.2", "C2:02:0.8");
        transfer("C0", "C1", "C2");
        inStock("B001", "C0");
        RepairRecordActivity repair = openRepair();
        TextView pockets = repair.findViewById(R.id.tv_pockets);
        pdaScan(repair, "PERSON_P1002");
        // No waitFor is used here, because the refusal toast is already shown when pdaScan
        // returns.
        assertEquals("您还未添加医废入桶", toastText());
        pdaScan(repair, "BUCKET_B001");
        waitFor("the bucket", () -> "请扫描补录医废袋".equals(((TextView) repair.findViewById(R.id.tv_top_hint)).getText().toString()));
        pdaScan(repair, "mwCode=C1&type=02");
        waitFor("the bag", () -> "共1袋(1.2kg)".equals(pockets.getText().toString()));
        pdaScan(repair, "BUCKET_B002");
        // The hint already asks for a bag, so waiting on it would pass at once; the switch to B002
        // is awaited by the latest dialog closing instead.
        waitFor("the second bucket", () -> !ShadowDialog.getLatestDialog().isShowing());
        pdaScan(repair, "mwCode=C2&type=02");
        // 1.2 from C1 plus 0.8 from C2 gives the 2.0kg total across both buckets.
        waitFor("the second bag", () -> "共2袋(2.0kg)".equals(pockets.getText().toString()));
        pdaScan(repair, "BUCKET_B001");
        waitFor("the first bucket again", () -> !ShadowDialog.getLatestDialog().isShowing());
        pdaScan(repair, "mwCode=C2&type=02");
        // C2 now belongs to B002, which is listed after B001, so adding it to B001 is refused as a
        // repeat.
        waitFor("the repeat refused", () -> "请勿重复添加".equals(toastText()));
        pdaScan(repair, "PERSON_P1002");
        waitFor("the amend", () -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("补录成功"));
        assertEquals("3", post("getMwDetails", "tokenId", token("zhuanyun"), "mw_qrcode", "C2").getJSONObject("dataJson").getJSONObject("mw_info").getString("states"));
    }

    /** The server refuses the amend (the bag was put away meanwhile): its message shows, not 补录成功. */
    @Test
    public void refusedAmendIsNotShownAsSaved() {
        register("zhuanyun", "D101", "E0:02:1", "E1:02:1");
        transfer("E0", "E1");
        inStock("B001", "E0");
        RepairRecordActivity repair = openRepair();
        pdaScan(repair, "BUCKET_B001");
        waitFor("the bucket", () -> "请扫描补录医废袋".equals(((TextView) repair.findViewById(R.id.tv_top_hint)).getText().toString()));
        pdaScan(repair, "mwCode=E1&type=02");
        waitFor("the bag", () -> "共1袋(1.0kg)".equals(((TextView) repair.findViewById(R.id.tv_pockets)).getText().toString()));
        // Posting the amend directly takes E1 out of the lost state before the screen submits its
        // own amend for the same bag.
        post("mwInStockAmend", "tokenId", token("zhuanyun"), "dataJson",
                "{\"connect_uid\":\"P1002\",\"instockbucket_list\":[{\"bucket_uid\":\"B001\",\"mw_list\":[{\"mw_code\":\"E1\"}]}]}");
        pdaScan(repair, "PERSON_P1002");
        waitFor("the refusal", () -> "医废E1不处于遗失状态".equals(toastText()));
        // The refusal toast must not be followed by the success dialog.
        assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("补录成功"));
    }
}
