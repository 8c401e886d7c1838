/*
 * Shows a tabbed history screen whose tabs depend on the logged-in unit. initView finds the views,
 * sets status bar colours and restyles tab text on selection. initData chooses fragments and
 * titles, then links ViewPager and TabLayout through PagerSlideAdapter. Index i of tabTitle labels
 * fragment i of mFragmentList; the adapter's count comes from the fragment list and its titles
 * from tabTitle. initData relies on tablayout, vpPager and tvBack having been found in initView.
 */
package com.caltario.medicalwasteapp.UI;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Fragment.DeliveryRecordFragment;
import com.caltario.medicalwasteapp.UI.Fragment.RegistrationFragment;
import com.caltario.medicalwasteapp.UI.Fragment.StockRecordFragment;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tablayout;
    private ViewPager vpPager;
    private TextView tvBack;
    /**
     * Parallel to tabTitle; both are filled together in initData.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private PagerSlideAdapter adapter;
    private List<String> tabTitle = new ArrayList<>();//tablayout标题
    private LinearLayout llNavigation;
    private int screenWidth;//宽度


    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        // White status bar by default; pads switch it to black with the dark theme turned off.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorwhite));
        tablayout = findViewById(R.id.tablayout);
        vpPager = findViewById(R.id.vp_pager);
        tvBack = findViewById(R.id.tv_back);
        // Pads show the custom navigation bar with its own back icon and title and hide tvBack.
        // tvBack still gets the click listener below.
        if (MyUtils.isPad(mContext)) {
            llNavigation = findViewById(R.id.ll_navigation);
            llNavigation.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_back).setOnClickListener(this);
            ((TextView) findViewById(R.id.tv_title)).setText("历史记录");
            tvBack.setVisibility(View.GONE);
            StatusBarUtil.setStatusBarDarkTheme(this, false);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        }
        tvBack.setOnClickListener(this);
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's custom view is created on its first select or unselect, then its text1
                // view gets the matching style.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextAppearance(mActivity, R.style.TabLayoutTextSelected);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView textView = tab.getCustomView().findViewById(android.R.id.text1);
                textView.setTextAppearance(mActivity, R.style.TabLayoutTextUnSelected);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * No requests are made here, so replies need no handling.
     */
    @Override
    public void Success(String tag, String entity) {

    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_history;
    }


    @Override
    protected void initData() {
        // Registration is always the first tab. A unit nature other than "01" adds stock-in and
        // delivery tabs, giving three. Nature "01" with ifDirectRecovery "1" adds only delivery,
        // giving two. Otherwise registration stays alone.
        mFragmentList.add(RegistrationFragment.newInstance());
        tabTitle.add("登记记录");
        if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
            mFragmentList.add(StockRecordFragment.newInstance());
            mFragmentList.add(DeliveryRecordFragment.newInstance());
            tabTitle.add("入库记录");
            tabTitle.add("出库记录");
        } else if (LoginEntity.getDataJson().getIfDirectRecovery().equals("1")) {
            mFragmentList.add(DeliveryRecordFragment.newInstance());
            tabTitle.add("出库记录");
        }
        // With one tab, the tab strip and the writ view are hidden and tvBack shows that tab's
        // title.
        if (tabTitle.size() == 1) {
            tvBack.setText("登记记录");
            tablayout.setVisibility(View.GONE);
            findViewById(R.id.writ).setVisibility(View.GONE);
        }
        // The adapter gets the same list instance, so its count follows this list.
        adapter = new PagerSlideAdapter(getSupportFragmentManager(), mFragmentList);
        vpPager.setAdapter(adapter);
        vpPager.setCurrentItem(0);
        // setupWithViewPager builds the tabs and reads their labels from getPageTitle.
        tablayout.setupWithViewPager(vpPager);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * An inner class rather than a static one, so getPageTitle can read the activity's tabTitle.
     */
    public class PagerSlideAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> mFragmentList;

        public PagerSlideAdapter(FragmentManager fm,
                                 List<BaseFragment> fragmentList) {
            super(fm);
            this.mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString spannableString = SpannableString.valueOf(tabTitle.get(position));
            // The sans-serif span covers the whole title, from index 0 to its length.
            spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}
