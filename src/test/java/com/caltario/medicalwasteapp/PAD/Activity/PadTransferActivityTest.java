/*
 * Checks the tablet transfer screen. Two department bags and one bag from an institution without
 * an office are seeded, and the transfer clerk opens the screen. The external institution's bags
 * are added by scanning its person code into a hint dialog and confirming the dialog that then
 * lists them. The final confirm must put all three codes into clerk P1001's awaiting-in-stock
 * list.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.TransferTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** P5: the tablet's transfer of all waiting bags, with an external institution's bags added. */
@RunWith(RobolectricTestRunner.class)
public class PadTransferActivityTest extends TransferTestSupport {

    /** The total weight (the type rows have their own tv_weight). */
    private static String total(Activity screen) {
        // Searching inside tv_bga's parent keeps the lookup away from the tv_weight of the first
        // type row, which a search of the whole screen could return.
        return ((TextView) ((View) screen.findViewById(R.id.tv_bga).getParent()).findViewById(R.id.tv_weight)).getText().toString();
    }

    @Test
    public void departmentAndExternalBagsAreTransferred() throws Exception {
        register("hushi", "D101", "内科", "P5A:02", "P5B:03");
        register("cunyi", null, null, "P5C:02");
        PadMainActivity home = padLogin("zhuanyun");
        home.findViewById(R.id.tv_transfer).performClick();
        PadTransferActivity screen = next(home, PadTransferActivity.class);
        loaded();
        assertEquals("2", text(screen, R.id.tv_bga));
        assertEquals("3.0", total(screen));
        RecyclerView offices = screen.findViewById(R.id.rv_office);
        // Before any external bags are added there is a single office row.
        assertEquals(1, offices.getAdapter().getItemCount());

        screen.findViewById(R.id.add_external).performClick();
        Dialog hint = dialog();
        keyScan(hint, "BUCKET_B001");
        // The hint dialog accepts only person codes; a box code leaves it open with this toast.
        assertEquals("请扫描正确的二维码", toastText());
        keyScan(hint, "PERSON_P3001");
        // The listing dialog replaces the hint once the institution's bags come back, so the wait
        // needs a different dialog, not just a visible one.
        waitFor("the institution's bags", () -> dialog() != hint && dialog().isShowing());
        assertEquals("河西村卫生室", text(dialog(), R.id.tv_unit));
        assertEquals("1袋", text(dialog(), R.id.tv_bag));
        dialog().findViewById(R.id.btn_connect).performClick();
        assertEquals("3", text(screen, R.id.tv_bga));
        // 4.5 − 3.0 = 1.5 kg is the external bag's weight, and the institution also gets its own
        // office row.
        assertEquals("4.5", total(screen));
        assertEquals(2, offices.getAdapter().getItemCount());

        screen.findViewById(R.id.btn_connect).performClick();
        waitFor("the transfer", screen::isFinishing);
        assertEquals("转运成功", toastText());
        String awaiting = awaitingInStock("P1001");
        assertTrue(awaiting, awaiting.contains("\"P5A\"") && awaiting.contains("\"P5B\"") && awaiting.contains("\"P5C\""));
    }
}
