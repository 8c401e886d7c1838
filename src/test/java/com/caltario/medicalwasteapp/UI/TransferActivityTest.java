package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.caltario.medicalwasteapp.R;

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
        assertEquals("3袋", text(screen, R.id.tv_bag));
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        assertTrue(groups.isGroupExpanded(0));
        later("the layout", () -> groups.getChildCount() > 0);
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        assertFalse(groups.isGroupExpanded(0));

        screen.findViewById(R.id.tv_confirm).performClick();
        cameraScan(screen, "DEPT_D102");
        assertEquals("请扫描正确的二维码", toastText());
        cameraScan(screen, "PERSON_P1003");
        waitFor("the handover", () -> dialog() != null && dialog().isShowing() && "交接成功".equals(text(dialog(), R.id.tv_title)));
        assertEquals("交接人：王护士", text(dialog(), R.id.tv_content));
        String awaiting = awaitingInStock("P1001");
        assertTrue(awaiting, awaiting.contains("\"H9A\"") && awaiting.contains("\"H9B\"") && awaiting.contains("\"H9C\""));
    }
}
