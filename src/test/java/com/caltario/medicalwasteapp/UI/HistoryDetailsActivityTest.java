/*
 * Opens the detail screens of history records. openFirstRow switches the history pager to a tab,
 * waits for a real row, taps the first row and takes the HistoryDetailsActivity that starts. The
 * phone case checks the per-type lines, the header rows, and that the operator's number opens a
 * dialer. The tablet case checks out-stock details counted in boxes.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltario.medicalwasteapp.PAD.Activity.PadMainActivity;
import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryDetailsActivityTest extends PostingTestSupport {

    /** Taps the history tab and then the first row of its list. */
    private static HistoryDetailsActivity openFirstRow(HistoryActivity history, int tab) {
        ((TabLayout) history.findViewById(R.id.tablayout)).getTabAt(tab).view.performClick();
        // Runs pending main-thread work so the tab's page fragment exists before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.vp_pager);
        RecyclerView list = ((HistoryActivity.PagerSlideAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.rv_history);
        // Waits past an empty row or the placeholder text before tapping.
        waitFor("the list", () -> !rows(list).isEmpty() && !rows(list).get(0).matches("(暂无数据)?"));
        list.getChildAt(0).performClick();
        return next(history, HistoryDetailsActivity.class);
    }

    @Test
    public void registrationDetailsShowPerTypeLinesAndDialTheOperator() {
        // Two bags of different types give two per-type lines, of 1.5 kg and 0.5 kg.
        register("zhuanyun", "D101", "E1:02:1.5", "E2:04:0.5");
        HistoryDetailsActivity details = openFirstRow(tapHomeItem(login("kuguan"), "历史记录", HistoryActivity.class), 0);
        RecyclerView header = details.findViewById(R.id.rv_particulars), lines = details.findViewById(R.id.rv_inventory);
        waitFor("the per-type lines", () -> rows(lines).size() == 2);
        assertEquals(Arrays.asList("感染性|1袋(1.5kg)", "损伤性|1袋(0.5kg)"), rows(lines));
        assertEquals(Arrays.asList("产生科室：|内科", "登记袋数：|2袋", "操作人员：|张转运|13800000001", "交接人员：|王护士|13800000003",
                "到达时间：|2026-12-01 08:00:00", "离开时间：|2026-12-01 08:10:00"), rows(header));
        // The third header row belongs to the operator. Tapping its number must start ACTION_DIAL
        // with a tel: URI of that number.
        header.getChildAt(2).findViewById(R.id.tv_Phone_number).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOutStockDetailsCountBoxes() {
        register("hushi", "D102", "F1:02:2");
        transfer("F1");
        inStock("B002", "F1");
        // One bucket holding F1's 2 kg goes out, so the details count one box.
        outStock("2");
        PadMainActivity home = padLogin("kuguan");
        home.findViewById(R.id.tv_history).performClick();
        HistoryDetailsActivity details = openFirstRow(next(home, HistoryActivity.class), 2);
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_navigation).getVisibility());
        RecyclerView lines = details.findViewById(R.id.rv_inventory);
        waitFor("the per-type lines", () -> rows(lines).size() == 1);
        assertEquals("感染性|1箱(2kg)", rows(lines).get(0));
        // The weight passed as "2" is shown as "2.0kg".
        assertEquals(Arrays.asList("出库箱数：|1箱", "出库重量：|2.0kg", "操作人员：|李库管|13800000002", "回收人员：|孙回收|13800000009",
                "出库时间：|2026-12-02 15:30:00"), rows(details.findViewById(R.id.rv_particulars)));
    }
}
