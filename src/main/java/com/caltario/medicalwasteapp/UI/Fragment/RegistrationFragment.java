/*
 * Shows a paged list of scan-registration history records from mwRegHisList. initData hooks
 * pull-to-refresh and load-more to loading and requests page 0. It then builds the adapter over
 * the shared list, attaches a row click that opens HistoryDetailsActivity with type 1, and sets
 * the empty view. loading replaces the rows on page 0, appends them on later pages, and moves the
 * page field only when rows arrive. initView must run before initData, which uses refreshLayout
 * and rvHistory as initView looked them up.
 */
package com.caltario.medicalwasteapp.UI.Fragment;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.caltario.medicalwasteapp.Entity.HistoryRegisterEntity;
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

* @desc 扫码登记列表

---------------------*/
public class RegistrationFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvHistory;
    /**
     * Index of the last page shown. 0 is the first page. Refresh resets it, and a load-more
     * advances it only once its rows arrive, so a failed one asks for the same page again.
     */
    private int page = 0;
    private BaseQuickAdapter adapter;
    /**
     * The adapter is built over this list, so loading changes it in place and then notifies the
     * adapter.
     */
    private List<HistoryRegisterEntity.RetListBean> list = new ArrayList<>();

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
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
                // With page 1 shown this asks for page 2.
                loading(page + 1);
            }
        });
        loading(0);

        // Tablets use a separate row layout; both need the tv_title, tv_arrive, tv_leave and
        // tv_msg views that convert fills.
        int layoutResID;
        if (!MyUtils.isPad(mContext)) {
            layoutResID = R.layout.item_registration_history;
        } else {
            layoutResID = R.layout.item_pad_registration_history;
        }

        adapter = new BaseQuickAdapter<HistoryRegisterEntity.RetListBean, BaseViewHolder>(layoutResID, list) {
            @Override
            protected void convert(BaseViewHolder helper, HistoryRegisterEntity.RetListBean item) {
                // Units whose nature is not "01" see the office name from reg_office_name; "01"
                // units see pro_org_name instead.
                helper.setText(R.id.tv_title, !LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01") ? item.getReg_office_name() : item.getPro_org_name());
                // Arrival is converted through milliseconds and leaving through a Date. Both turn
                // yyyy-MM-dd HH:mm into MM-dd HH:mm, dropping the year.
                helper.setText(R.id.tv_arrive, DateTimeUtils.millisToString(DateTimeUtils.stringToMillis(item.getReg_arrive_time(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
                helper.setText(R.id.tv_leave, DateTimeUtils.dateToString(DateTimeUtils.stringToDate(item.getReg_leave_time(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm"));
                // An empty reg_weight_sum prints as 0, so a row with 3 bags and no weight reads
                // 3袋(0kg).
                helper.setText(R.id.tv_msg, String.format("%s袋(%skg)", item.getReg_num_sum(), TextUtils.isEmpty(item.getReg_weight_sum()) ? "0" : item.getReg_weight_sum()));
            }
        };
        rvHistory.setAdapter(adapter);
        rvHistory.setLayoutManager(new LinearLayoutManager(mContext));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // The row goes into the bundle through putSerializable, so
                // HistoryRegisterEntity.RetListBean has to implement Serializable.
                bundle.putSerializable("details", list.get(position));
                startActivity(HistoryDetailsActivity.class, bundle);
            }
        });
        View notDataView = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
        ImageView ivEmpty = notDataView.findViewById(R.id.iv_empty);
        ivEmpty.setImageResource(R.drawable.ic_kong);
        adapter.setEmptyView(notDataView);
    }

    /**
     * Posts tokenId and page; the parameter shadows the field, which takes its value only after
     * rows arrive. Both callbacks stop the refresh and load-more spinners before looking at the
     * result.
     */
    private void loading(final int page) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("page", page);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwRegHisList"), requestParams, new StringRequestCallback() {

            @Override
            protected void onSuccess(String s) {
                HistoryRegisterEntity historyEntity = JSON.parseObject(s, HistoryRegisterEntity.class);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (historyEntity.getType().equals("00")) {
                    if (!MyUtils.isEmpty(historyEntity.getRet_list())) {
                        // Page 0 clears the old rows first; any later page is appended after what
                        // is already shown.
                        if (page == 0) {
                            list.clear();
                        }
                        list.addAll(historyEntity.getRet_list());
                        adapter.notifyDataSetChanged();
                        RegistrationFragment.this.page = page;
                    } else {
                        // An empty page changes neither list nor page and marks that there is no
                        // more data, so a refresh that returns nothing keeps the old rows.
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                } else {
                    // Any type other than "00" is treated as an error and its mess text is
                    // toasted; the list is not touched.
                    toastUtils.show2(historyEntity.getMess());

                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // A network failure leaves list and page unchanged, so a retried load-more
                // requests the same page again.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }
}
