/*
 * Robolectric tests of the staging list screen that home tiles open on different tabs: awaiting
 * transfer, awaiting in-stock and awaiting out-stock. PostingTestSupport registers, transfers and
 * stocks bags on the server first. The lists are then read row by row as code|office|weight, and
 * each type icon is compared by its drawable resource id. One test also covers paging and a failed
 * page load; the other covers the shequ account, which sees a single untabbed list.
 */
package com.caltario.medicalwasteapp.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.PostingTestSupport;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrepareActivityTest extends PostingTestSupport {

    /** The list of a page once it shows rows. */
    private static RecyclerView page(PrepareActivity prepare, int index) {
        // Idling first lets the pager create its fragments, so getView below is not null.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = prepare.findViewById(R.id.vp_view);
        // Each page fragment has its own rv_list, so the list is reached through the pager
        // adapter's fragment at that index.
        RecyclerView list = ((PrepareActivity.PagerSlideAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.rv_list);
        // The regex "(暂无数据)?" matches both an empty first row and that placeholder text, so the
        // wait ends only when a real row is shown.
        waitFor("the list", () -> !rows(list).isEmpty() && !rows(list).get(0).matches("(暂无数据)?"));
        return list;
    }

    private static int icon(RecyclerView list, int row) {
        // Returns the drawable resource id the row's type icon was created from, so it can be
        // compared with an R.drawable id.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tilesOpenTheirStageWithPaging() {
        // Eleven bags, K1 to K11, are registered in D101 with weights of 1 to 11 kg, which is more
        // than the first page holds.
        for (int i = 1; i <= 11; i++) {
            register("hushi", "D101", "K" + i + ":01:" + i);
        }
        // The assertions below expect S3 on the in-stock page and S2, which was stocked into
        // bucket B001, on the out-stock page.
        register("hushi", "D102", "S1:02:2", "S2:05:0.5");
        transfer("S1", "S2");
        inStock("B001", "S2");
        register("hushi", "D103", "S3:04:1");
        transfer("S3");
        MainActivity home = login("zhuanyun");

        home.findViewById(R.id.ll_stock).performClick();
        PrepareActivity prepare = next(home, PrepareActivity.class);
        TabLayout tabs = prepare.findViewById(R.id.tablayout);
        // The stock tile opens with three tabs and the in-stock tab selected.
        assertEquals(3, tabs.getTabCount());
        assertEquals("待入库", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        RecyclerView awaitingInStock = page(prepare, 1);
        assertEquals("[S3|检验科|1kg]", rows(awaitingInStock).toString());
        // S3 was registered with middle field 04 and shows ic_sunshang. S2 with 05 shows ic_yaowu,
        // and K bags with 01 show ic_huaxue.
        assertEquals(R.drawable.ic_sunshang, icon(awaitingInStock, 0));

        home.findViewById(R.id.ll_out).performClick();
        prepare = next(home, PrepareActivity.class);
        assertEquals("[S2|外科|0.5kg]", rows(page(prepare, 2)).toString());
        assertEquals(R.drawable.ic_yaowu, icon(page(prepare, 2), 0));

        home.findViewById(R.id.ll_transfer).performClick();
        prepare = next(home, PrepareActivity.class);
        RecyclerView awaitingTransfer = page(prepare, 0);
        // K11, the newest bag, heads the list.
        assertEquals("K11|内科|11kg", rows(awaitingTransfer).get(0));
        assertEquals(R.drawable.ic_huaxue, icon(awaitingTransfer, 0));
        // The address is pointed at a dead port so that the next-page load triggered by scrolling
        // to the end fails with the connection toast.
        UtilPreferences.putString(prepare, "ip", "127.0.0.1:1");
        awaitingTransfer.scrollBy(0, 100000);
        waitFor("the failed load", () -> "连接服务器出错".equals(toastText()));
        // Once the server is restored, the list scrolls back one pixel and then down again, so its
        // end is reached anew and the load is retried.
        pointAppAtServer();
        awaitingTransfer.scrollBy(0, -1);
        awaitingTransfer.scrollBy(0, 100000);
        // The count reaches 11 only when the second page has been appended to the first.
        waitFor("the next page", () -> awaitingTransfer.getAdapter().getItemCount() == 11);
        awaitingTransfer.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        // K1, the oldest bag, ends the list.
        assertEquals("K1|内科|1kg", rows(awaitingTransfer).get(rows(awaitingTransfer).size() - 1));
    }

    @Test
    public void grassrootsUnitWithDirectRecoverySeesOnlyAwaitingOutStock() {
        // This bag is registered with an empty office code for the shequ account.
        register("shequ", "", "G1:03:1.5");
        MainActivity home = login("shequ");
        // The transfer tile is hidden for this account.
        assertEquals(View.GONE, home.findViewById(R.id.ll_transfer).getVisibility());
        home.findViewById(R.id.ll_out).performClick();
        PrepareActivity prepare = next(home, PrepareActivity.class);
        // The tabs are hidden and the screen has a single page, index 0, with its own title.
        assertEquals(View.GONE, prepare.findViewById(R.id.tablayout).getVisibility());
        assertEquals("医废信息", ((TextView) prepare.findViewById(R.id.tv_back)).getText().toString());
        RecyclerView list = page(prepare, 0);
        assertEquals("[G1|城东社区卫生服务中心|1.5kg]", rows(list).toString());
        assertEquals(R.drawable.ic_bingli, icon(list, 0));
    }
}
