/*
 * Shows the server's stock-in history as a pull-to-refresh, load-more list. initView finds the
 * refresh layout and RecyclerView that initData then wires up, so it must run first. initData sets
 * the listeners, builds the adapter over the shared list, requests page 0, and sets the item click
 * and empty view. loading posts tokenId and a page number. A successful page 0 replaces the list,
 * a later page is appended, and the page field moves forward only when rows arrive.
 */
package com.caltario.medicalwasteapp.UI.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Entity.HistoryStockRecordEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.HistoryDetailsActivity;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

//入库记录
public class StockRecordFragment extends BaseFragment {

    /**
     * A failed refresh still leaves this at 0, because onRefresh resets it before the request is
     * sent.
     */
    private int page = 0; // 已显示的最后一页页码，加载更多成功后才加一
    private RecyclerView rvHistory;
    private SmartRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter; // 适配器
    /**
     * The adapter renders this same list object, so click positions index straight into it.
     */
    List<HistoryStockRecordEntity.RetListBean> list = new ArrayList<>();

    public static StockRecordFragment newInstance() {
        return new StockRecordFragment();
    }

    @Override
    public void initView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rvHistory = view.findViewById(R.id.rv_history);
    }

    @Override
    public void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 0 makes the success branch clear the list before adding the fresh
                // rows.
                page = 0;
                loading(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The field is not changed here, so a failed or empty load-more asks for the same
                // next page again.
                loading(page + 1);
            }
        });
        int layout;
        // Tablets get a different row layout, and both layouts must contain tv_bag and tv_time.
        if (!MyUtils.isPad(mContext)) {
            layout = R.layout.item_history;
        } else {
            layout = R.layout.item_pad_history;
        }
        rvHistory.setAdapter(adapter = new BaseQuickAdapter<HistoryStockRecordEntity.RetListBean, BaseViewHolder>(layout, list) {
            @Override
            protected void convert(BaseViewHolder helper, HistoryStockRecordEntity.RetListBean item) {
                // For a count of 3 and a weight of 12.5, the text reads "3袋(12.5kg)".
                helper.setText(R.id.tv_bag, String.format("%s袋(%skg)",item.getActual_num(),item.getActual_w()));
                // in_time is parsed as "yyyy-MM-dd HH:mm" and shown without the year.
                helper.setText(R.id.tv_time, DateTimeUtils.dateToString(DateTimeUtils.stringToDate(item.getIn_time(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
            }
        });
        rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
        // The listeners are already attached, so the first response can close the refresh states.
        loading(0);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                // The record is passed whole as a Serializable under "details", with the fixed
                // type value 3.
                bundle.putSerializable("details", list.get(position));
                startActivity(HistoryDetailsActivity.class, bundle);
            }
        });
        // The adapter shows this view while the list has no rows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
        ImageView iv_empty = view.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.drawable.ic_kong);
        adapter.setEmptyView(view);
    }


    /**
     * 网络加载
     */
    private void loading(final int page) {
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("page", page);
        // The endpoint URL is built from the stored or default server address by HttpUtils.getURL.
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwInstockHisList"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                HistoryStockRecordEntity bean = JSON.parseObject(response, HistoryStockRecordEntity.class);
                // Both indicators are finished whichever gesture started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Only type "00" is handled as data; any other type shows the server's message
                // text.
                if (bean.getType().equals("00")) {
                    if (!MyUtils.isEmpty(bean.getRet_list())) {
                        // Page 0 replaces the content; any other page appends to it.
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(bean.getRet_list());
                        adapter.notifyDataSetChanged();
                        // This records the page only after its rows were added, so the next
                        // load-more asks for the page after it.
                        StockRecordFragment.this.page = page;
                    } else {
                        // An empty page turns off further loading.
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                } else {
                    toastUtils.show2(bean.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                // On failure the list and page stay unchanged; the error is logged and a generic
                // connection message is toasted.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                Log.d(TAG, error.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_list;
    }
}
