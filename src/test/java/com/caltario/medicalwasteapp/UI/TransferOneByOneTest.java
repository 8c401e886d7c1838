/*
 * Covers the one-by-one transfer screen. Bags are scanned one at a time against the list
 * registered for the department or clinic, and are refused when unlisted or repeated. They are
 * handed over either by the PDA scanning the receiving person or, on a camera device, through the
 * delivery confirmation screen. The server's list of bags awaiting in-stock for P1001 confirms
 * which bags moved.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H10 bag-by-bag transfer (PDA) and H11 its handover confirmation (camera). */
@RunWith(RobolectricTestRunner.class)
public class TransferOneByOneTest extends TransferTestSupport {

    /**
     * Builds the intent for a department screen with isClinic false; the clinic test builds its
     * own intent.
     */
    private static Intent department(Class<?> screen, String code, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("code", code).putExtra("name", name).putExtra("isClinic", false);
    }

    @Test
    public void onlyTheScannedBagsAreHandedOverAndTheShortfallShown() throws Exception {
        register("hushi", "D101", "内科", "H10A:02", "H10B:02", "H10C:01");
        login("zhuanyun");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        TransferOneByOneTransferActivity screen = open(TransferOneByOneTransferActivity.class,
                department(TransferOneByOneTransferActivity.class, "D101", "内科"));
        loaded();
        pdaScan(screen, "mwCode=H10A&type=02");
        // H10B is left unscanned on purpose.
        pdaScan(screen, "mwCode=H10C&type=01");
        assertEquals("共2袋", text(screen, R.id.tv_bucket));
        pdaScan(screen, "PERSON_P1003");
        waitFor("the handover", () -> dialog() != null && dialog().isShowing() && "转运成功".equals(text(dialog(), R.id.tv_title)));
        // Three bags were listed and two were scanned, so the shortfall reads 3 against 2.
        assertEquals("应转运3袋,实际转运2袋", text(dialog(), R.id.tv_content));
        String awaiting = awaitingInStock("P1001");
        // Only the scanned bags move to awaiting in-stock, and H10B stays behind.
        assertTrue(awaiting, awaiting.contains("\"H10A\"") && awaiting.contains("\"H10C\"") && !awaiting.contains("\"H10B\""));
    }

    @Test
    public void bagsNotListedOrScannedTwiceAreRefused() throws Exception {
        register("hushi", "D102", "外科", "H10D:02");
        login("zhuanyun");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        TransferOneByOneTransferActivity screen = open(TransferOneByOneTransferActivity.class,
                department(TransferOneByOneTransferActivity.class, "D102", "外科"));
        loaded();
        // H10X was never registered, so it is not in the list.
        pdaScan(screen, "mwCode=H10X&type=02");
        assertEquals("当前医废不需要转运", toastText());
        pdaScan(screen, "mwCode=H10D&type=02");
        pdaScan(screen, "mwCode=H10D&type=02");
        assertEquals("请勿重复添加", toastText());
        // The refused repeat leaves a single bag counted.
        assertEquals("共1袋", text(screen, R.id.tv_bucket));
    }

    @Test
    public void handoverConfirmationScansThePerson() throws Exception {
        register("hushi", "D103", "检验科", "H11A:02", "H11B:04");
        login("zhuanyun");
        // No mode "2" is set here, so scans go through result() and the button instead of pdaScan
        // and the key.
        TransferOneByOneTransferActivity screen = open(TransferOneByOneTransferActivity.class,
                department(TransferOneByOneTransferActivity.class, "D103", "检验科"));
        loaded();
        screen.result("mwCode=H11A&type=02");
        // Bags of two types, 02 and 04, are taken in the same transfer.
        screen.result("mwCode=H11B&type=04");
        screen.findViewById(R.id.public_btn_sure).performClick();
        TransferDeliveryConfirmationActivity confirm = next(screen, TransferDeliveryConfirmationActivity.class);
        assertEquals("2袋", text(confirm, R.id.tv_bag));
        confirm.findViewById(R.id.public_btn_sure).performClick();
        // A bucket code is not a person, so it is refused.
        cameraScan(confirm, "BUCKET_B001");
        assertEquals("请扫描正确的二维码", toastText());
        cameraScan(confirm, "PERSON_P1003");
        waitFor("the handover", () -> dialog() != null && dialog().isShowing() && "交接成功".equals(text(dialog(), R.id.tv_title)));
        assertEquals("交接人：王护士", text(dialog(), R.id.tv_content));
        String awaiting = awaitingInStock("P1001");
        assertTrue(awaiting, awaiting.contains("\"H11A\"") && awaiting.contains("\"H11B\""));
    }

    /** A clinic's bags (PDA): the right key pressed twice hands them over once. */
    @Test
    public void clinicRightKeyPressedTwiceHandsOverOnce() throws Exception {
        register("cunyi", null, null, "H36A:01");
        login("zhuanyun");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        TransferOneByOneTransferActivity screen = open(TransferOneByOneTransferActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TransferOneByOneTransferActivity.class).putExtra("code", "P3001").putExtra("name", "河西村卫生室").putExtra("isClinic", true));
        loaded();
        pdaScan(screen, "mwCode=H36A&type=01");
        rightKeyTwiceHandsOverOnce(screen, "H36A");
    }
}
