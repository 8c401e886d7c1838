/*
 * Tests the transfer list for a department or a clinic. Bags registered through the support
 * helpers are grouped by type, and the group headers expand and collapse. A handover is made by
 * scanning the receiving person with the camera, or with the PDA's volume-up key. Results are
 * checked in the screen's texts, the latest dialog and the server's list of bags awaiting in-stock
 * for P1001.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H9: the department's bags grouped by type, and the one-click transfer with the handover person's scan. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest extends TransferTestSupport {

    @Test
    public void groupsOpenAndAllBagsAreHandedOver() throws Exception {
        register("hushi", "D102", "外科", "H9A:02", "H9B:02", "H9C:01");
        login("zhuanyun");
        TransferActivity screen = open(TransferActivity.class, new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("code", "D102").putExtra("name", "外科").putExtra("isClinic", false));
        ExpandableListView groups = screen.findViewById(R.id.ev_list);
        later("the list", () -> groups.getVisibility() == View.VISIBLE && groups.getChildCount() > 0);
        // Three bags of two types, 02 and 01, give three bags in two groups.
        assertEquals("3袋", text(screen, R.id.tv_bag));
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        assertTrue(groups.isGroupExpanded(0));
        // After expanding, the list lays out again before its first child is clicked once more to
        // collapse it.
        later("the layout", () -> groups.getChildCount() > 0);
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        assertFalse(groups.isGroupExpanded(0));

        screen.findViewById(R.id.tv_confirm).performClick();
        // A department code is not a person, so it is refused.
        cameraScan(screen, "DEPT_D102");
        assertEquals("请扫描正确的二维码", toastText());
        cameraScan(screen, "PERSON_P1003");
        waitFor("the handover", () -> dialog() != null && dialog().isShowing() && "交接成功".equals(text(dialog(), R.id.tv_title)));
        assertEquals("交接人：王护士", text(dialog(), R.id.tv_content));
        String awaiting = awaitingInStock("P1001");
        // Codes are matched with their JSON quotes, so one code cannot match inside a longer one.
        assertTrue(awaiting, awaiting.contains("\"H9A\"") && awaiting.contains("\"H9B\"") && awaiting.contains("\"H9C\""));
    }

    /** A clinic (PDA): back from 逐袋转运 after its bags went on another PDA, the list says 0袋 and the right key 无数据; pressed twice on a new list, it hands over once. */
    @Test
    public void clinicListEmptiedElsewhereAndRightKeyPressedTwice() throws Exception {
        register("cunyi", null, null, "H19A:01");
        login("zhuanyun");
        UtilPreferences.putString(RuntimeEnvironment.getApplication(), "mode", "2");
        Intent clinic = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class).putExtra("code", "P3001").putExtra("name", "河西村卫生室").putExtra("isClinic", true);
        TransferActivity screen = open(TransferActivity.class, clinic);
        waitFor("the list", () -> "1袋".equals(text(screen, R.id.tv_bag)));
        screen.findViewById(R.id.tv_anew).performClick();
        // The one-by-one screen is only recorded as started for a result, and the transfer below
        // happens on the server meanwhile.
        Intent oneByOne = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Transfers H19A through the server, as another PDA would.
        post("mwTransfer", "tokenId", token("zhuanyun"), "dataJson", "{\"tf_manid\":\"P1001\",\"tf_connect_manid\":\"P3001\",\"tf_time\":\"2026-12-01 09:00:00\",\"mw_list\":[{\"mw_code\":\"H19A\"}]}");
        // Returning from the one-by-one screen, even cancelled, makes the list reload, which
        // loaded() waits for.
        shadowOf(screen).receiveResult(oneByOne, Activity.RESULT_CANCELED, null);
        loaded();
        assertEquals("0袋", text(screen, R.id.tv_bag));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_empty).getVisibility());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("无数据", toastText());
        // A new bag and a new screen check the double press on a list that is not empty.
        register("cunyi", null, null, "H19B:01");
        TransferActivity again = open(TransferActivity.class, clinic);
        waitFor("the list", () -> "1袋".equals(text(again, R.id.tv_bag)));
        rightKeyTwiceHandsOverOnce(again, "H19B");
    }
}
