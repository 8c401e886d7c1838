/*
 * Builds a bottom tab bar from the subclass's menuItems and switches between one fragment per tab
 * inside the navigation_content container. initView wires it up in a fixed order: the bar is
 * filled with one inflated button per item, a slot list is made with one entry per item, and tab 0
 * is selected. A click reads the button's position tag, selects that tab through setSelectItem and
 * then passes the click to onNavigationClick. Fragments are created lazily through getFragment and
 * added with their position as tag; after that they are only hidden or shown, so each tab keeps
 * its fragment once it is built.
 */
package com.caltario.baselibrary.base.navigation;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltario.baselibrary.R;
import com.caltario.baselibrary.base.core.BaseActivity;
import com.caltario.baselibrary.util.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：基础tab页
 */
public abstract class BaseTabNavigationActivity extends BaseActivity {

    /**
     * Parent of the tab buttons; setMenuItem and updateBadge read its children back by index, so
     * child i is the button for menuItems entry i.
     */
    private LinearLayout navigationLayout;            //tab布局
    private FragmentManager fManager;                 //管理Fragment
    private List<Fragment> fragments;                 //要加载的fragment
    /**
     * Subclasses must fill this before initView runs; it sets both the number of buttons and the
     * number of fragment slots.
     */
    protected List<TabNavigationMenuItem> menuItems = null;   //tab按钮数据
    /**
     * Parsed with Color.parseColor once in initView, so a subclass has to change it before that
     * call; a malformed string makes parseColor throw.
     */
    protected String navBackgroundColor = "#ffdedede";//tab父布局背景色

    /**
     * 设置跳转fragment
     *
     * @param position 需要跳转的位置
     * @return 要跳转的Fragment
     */
    protected abstract Fragment getFragment(int position);

    /**
     * tab按钮
     *
     * @param view   按钮控件
     * @param status 当前点击的按钮位置
     */
    public abstract void onNavigationClick(View view, int status);

    /**
     * The layout has to provide the navigation bar and the navigation_content container that
     * fragments are added to.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.layout_tab_navigation;
    }

    @Override
    public void initView() {
        //获取Fragment管理器
        fManager = getSupportFragmentManager();
        //获取tab父布局
        navigationLayout = findViewById(R.id.navigation);
        //设置tab背景色
        navigationLayout.setBackgroundColor(Color.parseColor(navBackgroundColor));
        //添加tab按钮
        initNavigation();
        //初始化Fragment
        iniFragment();
        //设置初始页面
        setSelectItem(0);
    }

    /**
     * 初始化tab按钮
     */
    private void initNavigation() {
        // A null or empty list adds no buttons and leaves the bar empty.
        if (menuItems == null || menuItems.size() == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // One shared params object with weight 1 gives every button the same weight in the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < menuItems.size(); i++) {
            // Inflated without a parent; the params above are applied when the button is added to
            // the bar.
            LinearLayout menuLayout = (LinearLayout) inflater.inflate(R.layout.layout_tab_navigation_menu, null);
            //获取父控件
            RelativeLayout rlyMenu = menuLayout.findViewById(R.id.rly_root);
            //icon图标
            ImageView imageView = rlyMenu.findViewById(R.id.image_tab_navigation_menu);
            //提示信息
            TextView tvBadge = rlyMenu.findViewById(R.id.tv_badge);
            //显示图标下方文字
            TextView textView = menuLayout.findViewById(R.id.text_tab_navigation_menu);
            imageView.setImageResource(menuItems.get(i).getImageUnSelect());
            // A null or empty label hides the text and sets the icon to 36dp tall instead.
            if (menuItems.get(i).getTabText() != null && !"".equals(menuItems.get(i).getTabText())) {
                textView.setText(menuItems.get(i).getTabText());
                textView.setTextColor(Color.parseColor(menuItems.get(i).getTextColorUnSelect()));
                textView.setVisibility(View.VISIBLE);
                if (menuItems.get(i).isShowBadgeView()) {
                    tvBadge.setVisibility(View.VISIBLE);
                    // When the item's badge text is empty, the badge keeps the text from its
                    // layout.
                    if (!TextUtils.isEmpty(menuItems.get(i).getBadgeViewText())) {
                        tvBadge.setText(menuItems.get(i).getBadgeViewText());
                    }
                } else {
                    tvBadge.setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.height = ConvertUtils.dp2px(36);
                imageView.setLayoutParams(layoutParams);
                if (menuItems.get(i).isShowBadgeView()) {
                    tvBadge.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(menuItems.get(i).getBadgeViewText())) {
                        tvBadge.setText(menuItems.get(i).getBadgeViewText());
                    }
                } else {
                    tvBadge.setVisibility(View.GONE);
                }
            }
            //绑定按钮位置
            menuLayout.setTag(i);
            //设置按钮监听事件
            menuLayout.setOnClickListener(navigationListener);
            navigationLayout.addView(menuLayout, params);
        }
    }


    /**
     * 初始化Fragment
     */
    private void iniFragment() {
        // Holds one slot per menu item. A null slot means that tab's fragment has not been created
        // yet; a fragment the manager restored after recreation takes its slot back.
        fragments = new ArrayList<>();
        //未加载上Fragment的都设置为null
        for (int i = 0; i < menuItems.size(); i++) {
            // Tags are the tab position as a string (tab 2 gives "2"), matching what setSelectItem
            // adds. After the activity is recreated, each restored fragment lands back in its own
            // slot and the rest stay null.
            fragments.add(fManager.findFragmentByTag(String.valueOf(i)));
        }
    }


    /**
     * Does nothing; the tab buttons use navigationListener instead.
     */
    @Override
    public void onClick(View v) {

    }


    /**
     * Tab按钮监听器
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag is always the Integer set in initNavigation.
            int pos = (Integer) v.getTag();
            setSelectItem(pos);

            // Selection runs before the subclass callback, so the transaction for the new tab is
            // already committed when onNavigationClick is called.
            onNavigationClick(v, pos);
        }
    };

    /**
     * 设置tab页切换
     *
     * @param position 位置
     */
    private void setSelectItem(int position) {

        // An out-of-range position, or a call before the slots exist, changes neither the buttons
        // nor the fragments.
        if (fragments == null || fragments.size() <= position) {
            return;
        }
        setMenuItem(position);

        // All fragments are hidden and the chosen one is shown or added in one transaction, so
        // only the selected tab's fragment stays visible.
        FragmentTransaction fTransaction = fManager.beginTransaction();
        //隐藏所有Fragment
        hideFragments(fTransaction);
        Fragment fragment = fragments.get(position);
        // getFragment is called only while the slot is null, that is, the first time a tab is
        // chosen with no restored fragment; afterwards the stored instance is shown again.
        if (fragment == null) {
            fragment = getFragment(position);
            fTransaction.add(R.id.navigation_content, fragment, String.valueOf(position));
            fragments.set(position, fragment);
        } else {
            fTransaction.show(fragment);
        }
        fTransaction.commit();
    }

    /**
     * 按钮图标设置为选中状态
     *
     * @param selectId 选中的下标
     */
    private void setMenuItem(int selectId) {
        // Walks the bar's children rather than menuItems, looking up menuItems by the same index,
        // so the two must have the same size.
        for (int i = 0; i < navigationLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) navigationLayout.getChildAt(i);
            //获取父控件
            RelativeLayout rlyMenu = layout.findViewById(R.id.rly_root);
            //icon图标
            ImageView imageView = rlyMenu.findViewById(R.id.image_tab_navigation_menu);
            //提示信息
            TextView tvBadge = rlyMenu.findViewById(R.id.tv_badge);
            //显示图标下方文字
            TextView textView = layout.findViewById(R.id.text_tab_navigation_menu);
            if (i == selectId) {
                imageView.setImageResource(menuItems.get(i).getImageSelect());
                textView.setTextColor(Color.parseColor(menuItems.get(i).getTextColorSelect()));
            } else {
                imageView.setImageResource(menuItems.get(i).getImageUnSelect());
                textView.setTextColor(Color.parseColor(menuItems.get(i).getTextColorUnSelect()));
            }
            // Badges are refreshed on every selection, so badge changes made on the items appear
            // at the next tab switch even without updateBadge.
            if (menuItems.get(i).isShowBadgeView()) {
                tvBadge.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(menuItems.get(i).getBadgeViewText())) {
                    tvBadge.setText(menuItems.get(i).getBadgeViewText());
                }
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏所有Fragment
     *
     * @param fTransaction Fragment事务
     */
    private void hideFragments(FragmentTransaction fTransaction) {
        // Slots that are still null were never added, so there is nothing to hide for them.
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) != null) {
                fTransaction.hide(fragments.get(i));
            }
        }
    }

    /**
     * Redraws only one button's badge from its menu item. Change the item in menuItems first, then
     * call this with its index, which must be a valid child index of the bar.
     */
    public void updateBadge(int index) {
        LinearLayout layout = (LinearLayout) navigationLayout.getChildAt(index);
        //获取父控件
        RelativeLayout rlyMenu = layout.findViewById(R.id.rly_root);
        //提示信息
        TextView tvBadge = rlyMenu.findViewById(R.id.tv_badge);
        if (menuItems.get(index).isShowBadgeView()) {
            tvBadge.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(menuItems.get(index).getBadgeViewText())) {
                tvBadge.setText(menuItems.get(index).getBadgeViewText());
            }
        } else {
            tvBadge.setVisibility(View.GONE);
        }
    }

}
