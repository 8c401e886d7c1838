/*
 * Exercises the phone history screen, whose set of tabs depends on the user. Records are seeded
 * through the earlier jobs' requests, and each tab's list is reached through the pager adapter's
 * fragment. The hospital case pages each list to its end after a failed load-more, checks that no
 * further page arrives, and refreshes with a pull-down gesture. The grassroots case checks that
 * only the registration and out-stock tabs appear.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends PostingTestSupport {

    /**
     * Collects the tab titles in tab order.
     */
    private static List<String> tabs(HistoryActivity history) {
        TabLayout tabs = history.findViewById(R.id.tablayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.add(tabs.getTabAt(i).getText().toString());
        }
        return out;
    }

    /** Taps a tab and returns its list once it shows rows. */
    private static RecyclerView tab(HistoryActivity history, int index) {
        ((TabLayout) history.findViewById(R.id.tablayout)).getTabAt(index).view.performClick();
        // Runs pending main-thread work so the tab's page exists before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.vp_pager);
        RecyclerView list = ((HistoryActivity.PagerSlideAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.rv_history);
        // "(暂无数据)?" matches an empty row or the placeholder text, so the wait lasts until a real
        // record shows.
        waitFor("the list", () -> !rows(list).isEmpty() && !rows(list).get(0).matches("(暂无数据)?"));
        return list;
    }

    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        // The gesture drags from y 10 to 600 in 30-pixel steps, which makes twenty moves, and
        // releases 700 ms after the press. It is sent to the list's parent so that the parent can
        // treat it as a pull-down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end while the server can't be reached, waits for the failure, then brings the server back and scrolls up a row. */
    private static void failLoadMore(RecyclerView list) {
        Toast before = ShadowToast.getLatestToast();
        // Port 1 on the loopback address has no listener, so the load-more request fails and shows
        // a toast.
        UtilPreferences.putString(list.getContext(), "ip", "127.0.0.1:1");
        list.scrollBy(0, 100000);
        waitFor("the failed load", () -> ShadowToast.getLatestToast() != before);
        // Points the preference back at the running server so the next load succeeds.
        UtilPreferences.putString(list.getContext(), "ip", "127.0.0.1:" + server.getPort());
        list.scrollBy(0, -1);
    }

    @Test
    public void hospitalListsPageToTheEndAndRefresh() {
        // Each of the eleven rounds takes one D101 bag Hi of i kg through registration, transfer,
        // in-stock and out-stock. Z1 of D102 goes last, so it tops every list.
        for (int i = 1; i <= 11; i++) {
            register("hushi", "D101", "H" + i + ":02:" + i);
            transfer("H" + i);
            inStock("B001", "H" + i);
            outStock(String.valueOf(i));
        }
        register("hushi", "D102", "Z1:02:0.5");
        transfer("Z1");
        inStock("B001", "Z1");
        outStock("0.5");
        HistoryActivity history = tapHomeItem(login("kuguan"), "历史记录", HistoryActivity.class);
        assertEquals(Arrays.asList("登记记录", "入库记录", "出库记录"), tabs(history));

        RecyclerView regs = tab(history, 0);
        // Rows are newest first, so the top row is Z1's 0.5 kg from the 外科 office.
        assertEquals("外科|1袋(0.5kg)|到达：|12-01 08:00|离开：|12-01 08:10", rows(regs).get(0));
        failLoadMore(regs);
        regs.scrollBy(0, 100000);
        // The failed load added nothing; a fresh scroll to the end brings the list to all 12
        // records.
        waitFor("the next page", () -> regs.getAdapter().getItemCount() == 12);
        regs.scrollBy(0, 100000);
        // After one more scroll to the end, a second of idling must not grow the list, and H1's 1
        // kg row, the oldest, shows last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> shown = rows(regs);
        assertTrue(shown.toString(), shown.get(shown.size() - 1).startsWith("内科|1袋(1kg)"));
        assertEquals(12, regs.getAdapter().getItemCount());

        register("hushi", "D103", "N1:01:3");
        regs.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullDown((View) regs.getParent());
        // The new 3 kg D103 registration appears at the top only after the pull-down.
        waitFor("the refreshed list", () -> rows(regs).get(0).startsWith("检验科|1袋(3kg)"));

        assertTrue(rows(tab(history, 1)).get(0).startsWith("1袋(0.5kg)|12-01 10:00"));
        assertTrue(rows(tab(history, 2)).get(0).startsWith("1桶(0.5kg)|12-02 15:30"));
        // The in-stock and out-stock lists must page the same way after a failed load.
        for (int t = 1; t <= 2; t++) {
            RecyclerView list = tab(history, t);
            failLoadMore(list);
            list.scrollBy(0, 100000);
            waitFor("the next page", () -> list.getAdapter().getItemCount() == 12);
        }
    }

    @Test
    public void grassrootsUnitWithDirectRecoveryHasRegistrationAndOutStockTabs() {
        // An empty office makes register send mw_source 2 and an empty handover person.
        register("shequ", "", "S1:04:2");
        HistoryActivity history = tapHomeItem(login("shequ"), "历史记录", HistoryActivity.class);
        // This unit gets no in-stock tab.
        assertEquals(Arrays.asList("登记记录", "出库记录"), tabs(history));
        assertTrue(rows(tab(history, 0)).get(0).startsWith("城东社区卫生服务中心|1袋(2kg)"));
    }
}
