/*
 * Activity base with a bottom navigation bar kept in step with a ViewPager of fragments. It always
 * uses one fixed layout. In initView it inflates the subclass menu and applies optional tint and
 * text colors. It then asks the subclass to fill fragments and titles before building the pager
 * adapter. setListener forwards page changes to the bar and to onItemSelected. Number badges on
 * navigation items are created once per position and updated on later calls.
 */
package com.caltario.baselibrary.base.core;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.caltario.baselibrary.R;
import com.caltario.baselibrary.base.adapter.viewpager.BaseFragmentPagerAdapter;
import com.caltario.baselibrary.component.badge.Badge;
import com.caltario.baselibrary.component.badge.QBadgeView;
import com.caltario.baselibrary.widget.BottomNavigationViewEx;
import com.caltario.baselibrary.widget.CanScrollViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：BottomNav + ViewPager
 */

public abstract class BaseBottomNavActivity extends BaseActivity {
    protected List<Fragment> fragments = new ArrayList<>();
    private CanScrollViewPager vpPager;
    private BottomNavigationViewEx bnvNav;
    /**
     * Badges are keyed by position as a string and held through WeakReference, so this map never
     * keeps a badge view alive by itself.
     */
    private Map<String, WeakReference<Badge>> badgeMap = new HashMap<>(16);
    protected List<String> titles = new ArrayList<>();
    /**
     * Read only once, in initView. A subclass must set it before then, for example in initFirst.
     */
    protected boolean isCanScroll = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_bottom_nav;
    }

    @Override
    protected void initView() {
        vpPager = findViewById(R.id.vp_pager);
        // Because the layout id is fixed and greater than 0, BaseActivity always reaches initView.
        // The toolbar wrapper is still chosen by getUseToolbar.
        vpPager.setScanScroll(isCanScroll);
        bnvNav = findViewById(R.id.bnv_nav);
        // For the menu, tint and text color hooks, a return of 0 means "leave the bar's default in
        // place".
        if (initMenuRes() != 0) {
            bnvNav.inflateMenu(initMenuRes());
        }
        // mStatusColor is 0 unless the toolbar path ran initToolBar, so without a toolbar this
        // background color is 0.
        bnvNav.setBackgroundColor(mStatusColor);
        if (getItemIconTintList() != 0) {
            bnvNav.setItemIconTintList(ContextCompat.getColorStateList(this, getItemIconTintList()));
        }
        if (getItemTextColor() != 0) {
            bnvNav.setItemTextColor(ContextCompat.getColorStateList(this, getItemTextColor()));
        }
        // initFragments must fill fragments and titles here, because the adapter is built from
        // these lists on the next line.
        initFragments();
        BaseFragmentPagerAdapter bfpa = new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        vpPager.setAdapter(bfpa);
        bnvNav.setupWithViewPager(vpPager);
    }

    /**
     * 添加徽章
     *
     * @param position item 序列
     * @param num      徽章数字
     */
    public void setBadgeAt(int position, int num) {
        // Default offsets of 30 and 3 are passed to setGravityOffset.
        setBadgeAt(position, num, 30, 3);
    }

    /**
     * 添加徽章
     *
     * @param position item 序列
     * @param num      徽章数字
     * @param offsetX  x轴偏移量
     * @param offsetY  y轴偏移量
     */
    public void setBadgeAt(int position, int num, int offsetX, int offsetY) {
        // When a position already has an entry, only the number is updated, so offsets given in
        // later calls are ignored. If the badge has already been collected, the call changes
        // nothing and no new badge is created, because the key stays in the map.
        if (badgeMap.containsKey(String.valueOf(position))) {
            WeakReference<Badge> badge = badgeMap.get(String.valueOf(position));
            if (badge != null) {
                if (badge.get() != null) {
                    badge.get().setBadgeNumber(num);
                }
            }
        } else {
            // A new badge is bound to the navigation item view at this position, so the position
            // must exist in the inflated menu.
            Badge qbadge = new QBadgeView(this).setBadgeNumber(num)
                    .setGravityOffset(offsetX, offsetY, true)
                    .bindTarget(bnvNav.getBottomNavigationItemView(position));
            WeakReference<Badge> badgeWeakReference = new WeakReference<>(qbadge);
            badgeMap.put(String.valueOf(position), badgeWeakReference);
        }

    }

    private void disableAllAnimation() {
        // Turns item shifting on while turning shifting mode and animation off, so every item
        // keeps a fixed look.
        bnvNav.enableItemShiftingMode(true);
        bnvNav.enableShiftingMode(false);
        bnvNav.enableAnimation(false);
    }

    /**
     * 将 底部导航栏图标修改成指定大小,并取消所有动画效果,只显示大图标
     *
     * @param iconSize 图标大小
     */
    public void initBiggerIcon(int iconSize) {
        //取消所有动画效果
        disableAllAnimation();
        //隐藏所有文本显示
        bnvNav.setTextVisibility(false);
        //如果iconSize小于等于0则默认大小为36dp,修改底部导航的图标大小
        iconSize = iconSize <= 0 ? 36 : iconSize;
        float size = iconSize;
        bnvNav.setIconSize(size, size);
        //底部导航高度随图标高度变化
        bnvNav.setItemHeight(BottomNavigationViewEx.dp2px(this, size + 16.0F));
    }

    /**
     * 设置底部导航背景
     *
     * @param resId resID
     */
    public void setNavBackground(int resId) {
        bnvNav.setBackgroundResource(resId);
    }

    protected abstract int initMenuRes();

    protected abstract void initFragments();

    protected abstract int getItemIconTintList();

    protected abstract int getItemTextColor();

    protected abstract void onItemSelected(int index);

    @Override
    protected void setListener() {
        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the bottom bar first, then notifies the subclass with the new
                // page index.
                bnvNav.setCurrentItem(position);
                onItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
