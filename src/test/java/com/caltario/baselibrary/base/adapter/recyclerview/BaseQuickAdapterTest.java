/*
 * Checks through Robolectric that BaseQuickAdapter delivers a click on a registered child view to
 * its OnItemChildClickListener, passing the adapter, the clicked view and the row position. It
 * also checks that setGone hides or shows a view per row. The adapter binds three strings into a
 * system two-line layout. The RecyclerView is measured and laid out by hand, so view holders exist
 * before any are looked up.
 */
package com.caltario.baselibrary.base.adapter.recyclerview;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseQuickAdapterTest {
    /**
     * Holds the three listener arguments so the test can assert them after performClick.
     */
    private final Object[] clicked = new Object[3];

    @Test
    public void childClickRoutesToListenerWithDataIndexAndSetGone() {
        final List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_2, list) {
            @Override
            protected void convert(BaseViewHolder helper, String item, int position) {
                // addOnClickListener makes text2 a child-click target for the listener that is set
                // below.
                helper.setText(android.R.id.text1, item).addOnClickListener(android.R.id.text2);
                // The flag means visible when true, as the assertions on rows 1 and 2 show, so row
                // 1 is the only row whose text2 is hidden.
                helper.setGone(android.R.id.text2, position != 1);
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                clicked[0] = a;
                clicked[1] = view;
                clicked[2] = position;
            }
        });
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        rv.setAdapter(adapter);
        // An exact 480 by 800 pass lays out the rows, so findViewHolderForAdapterPosition can
        // return holders for positions 1 and 2.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);

        BaseViewHolder row2 = (BaseViewHolder) rv.findViewHolderForAdapterPosition(2);
        assertEquals("c", ((TextView) row2.getView(android.R.id.text1)).getText().toString());
        View child = row2.getView(android.R.id.text2);
        child.performClick();
        assertSame(adapter, clicked[0]);
        assertSame(child, clicked[1]);
        // The position is stored as a boxed Integer, which assertEquals compares with 2 by value.
        assertEquals(2, clicked[2]);

        BaseViewHolder row1 = (BaseViewHolder) rv.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, row1.getView(android.R.id.text2).getVisibility());
        assertEquals(View.VISIBLE, row2.getView(android.R.id.text2).getVisibility());
    }
}
