/*
 * Tabbed screen of waste lists, each page a `MedicalWasteInformationFragment` created with a
 * category string. Direct-recovery units of nature "01" get only category "3", with the tab bar
 * and divider hidden. Others get categories "1", "6" and "3" under matching titles. The first page
 * shown comes from the "type" extra, defaulting to 0, and the tab listener swaps text styles as
 * tabs are selected.
 */
package com.caltario.medicalwasteapp.UI;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Fragment.MedicalWasteInformationFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PrepareActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private TextView tvBack;
    private ViewPager vpView;
    /**
     * Index-aligned with `tabTitle`: page n's fragment is here and its title there, so both must
     * be added in the same order.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private PagerSlideAdapter adapter;
    private View wrie;

    List<String> tabTitle = new ArrayList<>();



    @Override
    public int setContentLayout() {
        return R.layout.activity_prepare;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvBack = findViewById(R.id.tv_back);
        wrie = findViewById(R.id.wrie);
        tvBack.setOnClickListener(this);
        mTabLayout = findViewById(R.id.tablayout);
        vpView = findViewById(R.id.vp_view);
        // Tabs are filled in from the adapter once `initData` sets it on the pager.
        mTabLayout.setupWithViewPager(vpView);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs start without a custom view, so one is attached on first use to get a text
                // view whose style can be switched.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTextAppearance(mActivity, R.style.TabLayoutTextSelected);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_text_layout);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTextAppearance(mActivity, R.style.TabLayoutTextUnSelected);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    @Override
    protected void initData() {
        // Both conditions must hold for the single-page layout; otherwise all three categories are
        // shown.
        if (LoginEntity.getDataJson().getIfDirectRecovery().equals("1") && LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
            mTabLayout.setVisibility(View.GONE);
            wrie.setVisibility(View.GONE);
            mFragmentList.add(MedicalWasteInformationFragment.newInstance("3"));
            tabTitle.add("待出库");
            tvBack.setText("医废信息");
        } else {
            mFragmentList.add(MedicalWasteInformationFragment.newInstance("1"));
            mFragmentList.add(MedicalWasteInformationFragment.newInstance("6"));
            tabTitle.add("待转运");
            tabTitle.add("待入库");
            // Added last so the pages run 待转运, 待入库, 待出库, matching the title order.
            mFragmentList.add(MedicalWasteInformationFragment.newInstance("3"));
            tabTitle.add("待出库");
        }

        adapter = new PagerSlideAdapter(getSupportFragmentManager(), mFragmentList);
        vpView.setAdapter(adapter);
        // The "type" extra picks the starting page index, e.g. 2 opens 待出库 in the three-page
        // layout.
        vpView.setCurrentItem(getIntent().getIntExtra("type", 0));
    }

    @Override
    public void Success(String tag, String json) {

    }


    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so every click closes the screen.
        finish();
    }

    /**
     * Serves the outer list's fragments by position and reads titles from the outer `tabTitle`.
     */
    public class PagerSlideAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> mFragmentList;

        public PagerSlideAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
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
            // Wraps the whole title in a sans-serif span so each tab uses that typeface.
            SpannableString spannableString = SpannableString.valueOf(tabTitle.get(position));
            TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif");
            spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }
}
