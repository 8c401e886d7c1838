/*
 * Shows a paged list of outbound history records fetched from mwOutstockHisList. initData hooks
 * pull-to-refresh and load-more to loading, builds the adapter over the shared list field, and
 * requests page 0. loading posts the token and page number; on a "00" reply with rows it replaces
 * the list (page 0) or extends it, then records which page is shown. Tapping a row opens
 * HistoryDetailsActivity with type 4 and that row as "details". initView must run before initData,
 * because initData uses refreshLayout and rvHistory, which only initView looks up.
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
import com.caltario.medicalwasteapp.Entity.HistoryDeliveryEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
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

/*--------------------

* @desc 出库列表

---------------------*/
public class DeliveryRecordFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvHistory;

    /**
     * Index of the last page shown. 0 is the first page. Pull-to-refresh resets it to 0, and a
     * load-more adds one only once its rows arrive, so a failed one asks for the same page again.
     */
    private int page = 0;
    private BaseQuickAdapter adapter;
    /**
     * Backing rows for the adapter, which wraps this same list, so loading mutates it in place and
     * then calls notifyDataSetChanged instead of handing the adapter a new list.
     */
    List<HistoryDeliveryEntity.RetListBean> list = new ArrayList<>();


    public static DeliveryRecordFragment newInstance() {
        return new DeliveryRecordFragment();
    }

    @Override
    protected int setContentLayout() {
        return R.layout.fragment_list;
    }

    @Override
    public void initView() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        rvHistory = view.findViewById(R.id.rv_history);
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
                // With page 2 shown this requests page 3; an empty or failed reply leaves page at
                // 2.
                loading(page + 1);
            }
        });

        // Tablets get their own row layout; both layouts need tv_bag and tv_time, which convert
        // fills.
        int layoutResID;
        if (!MyUtils.isPad(mContext)) {
            layoutResID = R.layout.item_history;
        } else {
            layoutResID = R.layout.item_pad_history;
        }

        adapter = new BaseQuickAdapter<HistoryDeliveryEntity.RetListBean, BaseViewHolder>(layoutResID, list) {
            @Override
            protected void convert(BaseViewHolder helper, HistoryDeliveryEntity.RetListBean item) {
                // Unit nature "01" shows the bag count from actual_num; any other nature shows the
                // bucket count from out_bucket_num. Both append actual_w as kilograms.
                if (LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
                    helper.setText(R.id.tv_bag, String.format("%s袋(%skg)", item.getActual_num(), item.getActual_w()));
                } else {
                    helper.setText(R.id.tv_bag, String.format("%s桶(%skg)", item.getOut_bucket_num(), item.getActual_w()));
                }
                // Out time arrives as yyyy-MM-dd HH:mm and is shown without the year, as MM-dd
                // HH:mm.
                helper.setText(R.id.tv_time, DateTimeUtils.dateToString(DateTimeUtils.stringToDate(item.getOut_time(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
            }
        };
        // Shown by the adapter in place of rows while list is empty.
        View notDataView = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
        ImageView ivEmpty = notDataView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.ic_kong);
        adapter.setEmptyView(notDataView);
        rvHistory.setAdapter(adapter);
        rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
        loading(0);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle=new Bundle();
                bundle.putInt("type",4);
                // The row goes into the bundle through putSerializable, so
                // HistoryDeliveryEntity.RetListBean has to implement Serializable.
                bundle.putSerializable("details",list.get(position));
                startActivity(HistoryDetailsActivity.class,bundle);
            }
        });
    }

    /**
     * The parameter shadows the page field, and the field takes its value only after rows arrive.
     * Both callbacks first stop the refresh and load-more spinners, whichever gesture started the
     * request.
     */
    private void loading(final int page) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("page", page);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwOutstockHisList"), requestParams, new StringRequestCallback() {

            @Override
            protected void onSuccess(String s) {
                HistoryDeliveryEntity historyEntity = JSON.parseObject(s, HistoryDeliveryEntity.class);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (historyEntity.getType().equals("00")) {
                    if (!MyUtils.isEmpty(historyEntity.getRet_list())) {
                        // Page 0 replaces the shown rows; later pages are appended after them.
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(historyEntity.getRet_list());
                        adapter.notifyDataSetChanged();
                        DeliveryRecordFragment.this.page = page;
                    }else {
                        // An empty page leaves list and page unchanged and marks that there is no
                        // more data, so a refresh that returns nothing keeps the old rows.
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                }else {
                    // Any type other than "00" counts as an error: its mess text is toasted and
                    // the list is left as it is.
                    toastUtils.show2(historyEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A network failure leaves list and page untouched, so the next load-more asks for
                // the same page again.
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }
}
