/*
 * Shows a paged list of medical waste items for one state, and sends that state as mwStates with
 * every request. newInstance stores the state in the fragment arguments and onCreate copies it
 * into mwStates. initView builds the adapter and requests page 0, and initData hooks
 * pull-to-refresh and load-more to loading. loading replaces the list on page 0, appends rows on
 * later pages, and records the page only when rows arrive.
 */
package com.caltario.medicalwasteapp.UI.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Entity.EachStageBean;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/*--------------------

* @desc 分类页面信息

---------------------*/
public class MedicalWasteInformationFragment extends BaseFragment {


    /**
     * Bundle key under which newInstance saves the state and onCreate reads it back, so the value
     * comes back when the fragment is recreated from its arguments.
     */
    private static final String ARG_STATES = "States";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvList;

    /**
     * Stays null when the fragment has no arguments.
     */
    private String mwStates;
    /**
     * Index of the last page shown, starting at 0. Refresh sets it back to 0, and load-more
     * requests one past it, e.g. page 1 shown means page 2 is asked for.
     */
    private int page = 0;
    private BaseQuickAdapter adapter;
    private List<EachStageBean.RetListBean> list = new ArrayList<>();


    public static MedicalWasteInformationFragment newInstance(String States) {
        MedicalWasteInformationFragment fragment = new MedicalWasteInformationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATES, States);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mwStates = getArguments().getString(ARG_STATES);
        }
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_medical_waste_information;
    }

    @Override
    public void initView() {
        rvList = view.findViewById(R.id.rv_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The adapter wraps the same list that loading clears and fills, so notifyDataSetChanged
        // is enough to redraw it.
        adapter = new BaseQuickAdapter<EachStageBean.RetListBean, BaseViewHolder>(R.layout.item_particulars, this.list) {

            @Override
            protected void convert(BaseViewHolder helper, EachStageBean.RetListBean item) {
                helper.setText(R.id.tv_code, item.getMw_code());
                // Weight gets a kg suffix. The row icon is picked by MyUtils.getStatusType from
                // reg_type_code.
                helper.setText(R.id.tv_weight, String.format("%skg", item.getReg_weight()));
                helper.setText(R.id.tv_office, item.getReg_office_name());
                helper.setImageResource(R.id.iv_type, MyUtils.getStatusType(item.getReg_type_code()));
            }
        };
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        View notDataView = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
        adapter.setEmptyView(notDataView);
        // Requests page 0 as soon as the views and the adapter exist.
        loading(0);
    }

    @Override
    public void initData() {
        //下拉刷新操作
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                loading(page);
            }
        });
        //上拉加载操作
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loading(page + 1);
            }
        });
    }

    /**
     * Posts tokenId, page and mwStates to mwEachStageList. The parameter shadows the page field,
     * which is updated only after a reply with rows.
     */
    private void loading(final int page) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("page", page);
        requestParams.putParam("mwStates", mwStates);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwEachStageList"), requestParams, new StringRequestCallback() {

            @Override
            protected void onSuccess(String s) {
                EachStageBean eachStageBean = JSON.parseObject(s, EachStageBean.class);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Unlike the other lists, a type other than "00" shows no message here: the
                // spinners stop and the list stays as it is.
                if (eachStageBean.getType().equals("00")) {
                    if (!MyUtils.isEmpty(eachStageBean.getRet_list())) {
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(eachStageBean.getRet_list());
                        adapter.notifyDataSetChanged();
                        MedicalWasteInformationFragment.this.page = page;
                    } else {
                        // An empty page stops further load-more and leaves both list and page as
                        // they were, so a refresh that returns nothing keeps the old rows.
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // On failure the spinners stop and list and page stay unchanged, so the next
                // load-more repeats the same page.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }
}
