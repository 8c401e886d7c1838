/*
 * Extends the Material bottom navigation bar with helpers that map menu positions to ViewPager
 * pages and to selected items. Other helpers adjust label visibility, horizontal item translation,
 * text appearance, icon size and menu height. The inner menu view is found by scanning the direct
 * children, and getBottomNavigationItemView and setItemHeight both depend on that lookup.
 */
package com.caltario.baselibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * BottomNavigationView 扩展：绑定 ViewPager、关闭位移/动画、隐藏文字、调整图标和高度
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the same rounding as ConvertUtils but takes the density from the given context: 24dp at
     * density 2.0 gives (int) 48.5 = 48.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 点击第 i 项时切换到 ViewPager 的第 i 页
     */
    public void setupWithViewPager(final ViewPager viewPager) {
        // Replaces any earlier item-selected listener. The link runs one way only, so swiping the
        // ViewPager does not change the bar here.
        setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Matches the tapped item by identity against each menu position, and that index
                // becomes the page: tapping the third item shows page 2.
                for (int i = 0; i < getMenu().size(); i++) {
                    if (getMenu().getItem(i) == item) {
                        viewPager.setCurrentItem(i);
                    }
                }
                // Returning true lets the bar show the tapped item as selected.
                return true;
            }
        });
    }

    public void setCurrentItem(int index) {
        // Takes a menu position and turns it into the item id that setSelectedItemId needs; an
        // index outside the menu throws from getItem.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    /**
     * Returns null when no direct child is a BottomNavigationMenuView.
     */
    private BottomNavigationMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    public View getBottomNavigationItemView(int position) {
        return getMenuView().getChildAt(position);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableShiftingMode(boolean enable) {
        // true shows a label only on the selected item; false labels every item.
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * false：选中与未选中文字同样大小，文字不再缩放
     */
    public void enableAnimation(boolean enable) {
        // true changes nothing, so any text appearances set earlier stay in place.
        if (!enable) {
            setItemTextAppearanceActive(android.R.style.TextAppearance_Small);
            setItemTextAppearanceInactive(android.R.style.TextAppearance_Small);
        }
    }

    public void setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    }

    /**
     * 图标大小（dp）；图标为正方形，取宽高中较大者
     */
    public void setIconSize(float width, float height) {
        // setIconSize(24, 32) gives a 32dp square, which is 64px at density 2.0.
        setItemIconSize(dp2px(getContext(), Math.max(width, height)));
    }

    /**
     * 导航栏高度（px）
     */
    public void setItemHeight(int height) {
        // The height goes on the inner menu view's layout params, not on the bar itself. It is
        // passed back through setLayoutParams so the new height is applied.
        ViewGroup.LayoutParams lp = getMenuView().getLayoutParams();
        lp.height = height;
        getMenuView().setLayoutParams(lp);
    }
}
