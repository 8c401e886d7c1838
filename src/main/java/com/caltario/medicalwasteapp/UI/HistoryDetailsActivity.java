/*
 * Shows the details of one history record: a registration, an in-storage or an out-storage record,
 * chosen by the "type" intent extra. The top list is built locally from the record passed in the
 * "details" extra. The bottom list holds per-category totals, which are fetched from the server
 * using the type and the record id. initData builds the top list first because getTopdata sets id,
 * and NetworkData needs id for the request. Its callback then appends rows to bottomlist and
 * refreshes that adapter. Tapping a child view in a top row opens the dialer with that row's phone
 * number.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.DetailsEntity;
import com.caltario.medicalwasteapp.Entity.HistoryDeliveryEntity;
import com.caltario.medicalwasteapp.Entity.HistoryRegisterEntity;
import com.caltario.medicalwasteapp.Entity.HistoryStockRecordEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwHisDeatilEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.HistoryDetailsAdapter;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryDetailsActivity extends BaseActivity {
    private TextView tvBack;
    private TextView tvHint;
    private RecyclerView rvParticulars;
    private RecyclerView rvInventory;
    /**
     * Values sent as detail_type in the request. Only 1 and 3 get their own branch in getTopdata;
     * every other value is read as an out-storage record.
     */
    public static final int REGISTER = 1; //登记详情
    public static final int INSTORAG = 3; //入库详情
    public static final int OUTSTORAG = 4; //出库详情
    /**
     * The bottom adapter is built on this list, and the network callback appends to this same list
     * before calling notifyDataSetChanged.
     */
    List<DetailsEntity> bottomlist = new ArrayList<>();
    /**
     * Filled by getTopdata from the record's own id and sent to the server as data_id.
     */
    private String id;

    private int type;
    HistoryDetailsAdapter topadapter;
    HistoryDetailsAdapter bottomadapter;
    HistoryRegisterEntity.RetListBean registerEntity;
    HistoryStockRecordEntity.RetListBean inEntity;
    HistoryDeliveryEntity.RetListBean outEntity;
    @Override
    protected void initData() {
        // Pads and phones get different row layouts, and both lists use the same one.
        int itemLayout;
        if (MyUtils.isPad(mContext)) {
            itemLayout = R.layout.item_pad_bottom_waste;
        }else {
            itemLayout = R.layout.item_bottom_waste;
        }
        topadapter= new HistoryDetailsAdapter(itemLayout,getTopdata());
        rvParticulars.setLayoutManager(new LinearLayoutManager(this));
        rvParticulars.setAdapter(topadapter);

        bottomadapter= new HistoryDetailsAdapter(itemLayout,bottomlist);
        rvInventory.setLayoutManager(new LinearLayoutManager(this));
        rvInventory.setAdapter(bottomadapter);

        // Both lists pass scrolling to their parent instead of taking part in nested scrolling
        // themselves.
        rvParticulars.setNestedScrollingEnabled(false);
        rvInventory.setNestedScrollingEnabled(false);

        // Only top rows have a child click. The row's phone number comes from the three-argument
        // DetailsEntity constructor.
        topadapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<DetailsEntity> data = adapter.getData();
                callPhone(data.get(position).getPhoneNumber());
            }
        });
        // Must run after getTopdata, because the request reads id and type.
        NetworkData();

        // Replaces the white status bar colour set in initView with black, using a light-content
        // style.
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
    }

    private List<DetailsEntity> getTopdata() {
        List<DetailsEntity> list = new ArrayList<>();
        // Besides building the rows, each branch casts the "details" extra to its record class and
        // stores it in a field. A mismatched type and extra fails at this cast.
        switch (type){
            case REGISTER:
                registerEntity = (HistoryRegisterEntity.RetListBean) getIntent().getSerializableExtra("details");
                id = String.valueOf(registerEntity.getTr_id());
                // Unit nature "01" shows the producing organisation; every other value shows the
                // producing office.
                if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")){
                    list.add(new DetailsEntity("产生科室：",registerEntity.getReg_office_name()));
                }else {
                    list.add(new DetailsEntity("产生机构：",registerEntity.getPro_org_name()));
                }
                // A count of 5 renders as "5袋".
                list.add(new DetailsEntity("登记袋数：",registerEntity.getReg_num_sum()+"袋"));
                list.add(new DetailsEntity("操作人员：",registerEntity.getReg_man_name(),registerEntity.getReg_man_phone()));
                // The handover row is added only when a handover person's name is present, so a
                // registration can have either 5 or 6 rows.
                if (!TextUtils.isEmpty(registerEntity.getJoin_man_name())){
                    list.add(new DetailsEntity("交接人员：",registerEntity.getJoin_man_name(),registerEntity.getJoin_man_phone()));
                }
                list.add(new DetailsEntity("到达时间：",registerEntity.getReg_arrive_time()));
                list.add(new DetailsEntity("离开时间：",registerEntity.getReg_leave_time()));
                break;
            case INSTORAG:
                inEntity = (HistoryStockRecordEntity.RetListBean) getIntent().getSerializableExtra("details");
                id = String.valueOf(inEntity.getRid());
                // The count is joined to the unit before String.valueOf, so 12 becomes "12袋".
                list.add(new DetailsEntity("入库袋数：",String.valueOf(inEntity.getActual_num()+"袋")));
                // A weight of 3.5 renders as "3.5kg".
                list.add(new DetailsEntity("入库重量：",inEntity.getActual_w()+"kg"));
                list.add(new DetailsEntity("操作人员：",inEntity.getIn_man_name(),inEntity.getIn_man_phone()));
                list.add(new DetailsEntity("交接人员：",inEntity.getConnect_name(),inEntity.getConnect_phone()));
                list.add(new DetailsEntity("入库时间：",inEntity.getIn_time()));
                break;
            // Covers OUTSTORAG and any type that is neither REGISTER nor INSTORAG.
            default:
                outEntity = (HistoryDeliveryEntity.RetListBean) getIntent().getSerializableExtra("details");
                id = String.valueOf(outEntity.getRid());
                // For units other than "01", the count comes from getOut_bucket_num. It is
                // labelled as boxes (箱) on a pad and buckets (桶) on a phone. Unit "01" instead
                // shows bags (袋) from getActual_num.
                if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")){
                    if (MyUtils.isPad(mContext)) {
                        list.add(new DetailsEntity("出库箱数：",String.valueOf(outEntity.getOut_bucket_num()+"箱")));
                    }else {
                        list.add(new DetailsEntity("出库桶数：",String.valueOf(outEntity.getOut_bucket_num()+"桶")));
                    }
                }else {
                    list.add(new DetailsEntity("出库袋数：",String.valueOf(outEntity.getActual_num()+"袋")));
                }
                list.add(new DetailsEntity("出库重量：",outEntity.getActual_w()+"kg"));
                list.add(new DetailsEntity("操作人员：",outEntity.getOut_man_name(),outEntity.getOut_man_phone()));
                list.add(new DetailsEntity("回收人员：",outEntity.getConnect_name(),outEntity.getConnect_phone()));
                list.add(new DetailsEntity("出库时间：",outEntity.getOut_time()));
                break;
        }

        return list;
    }

    private void NetworkData() {
        RequestParams params = new RequestParams();
        // The token held by the base activity is preferred. The one stored with the login data is
        // used only when that token is empty.
        if (!TextUtils.isEmpty(tokenId)) {
            params.putParam("tokenId", tokenId);
        } else {
            params.putParam("tokenId", LoginEntity.getDataJson().getTokenId());
        }
        params.putParam("detail_type",type);
        params.putParam("data_id",id);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwHisDeatil"),
                params, new StringRequestCallback() {
                    @Override
                    protected void onSuccess(String s) {
                        MwHisDeatilEntity entity = JSON.parseObject(s, MwHisDeatilEntity.class);
                        // The server's type "00" means success. Any other value shows the server's
                        // mess text and leaves the bottom list empty.
                        if (entity.getType().equals("00")){
                            // One bottom row per returned category, labelled with the category's
                            // reg_type_name.
                            for (MwHisDeatilEntity.RetListBean ls :
                                    entity.getRet_list()) {
                                if (type == INSTORAG) {
                                    // In-storage and registration rows share one format: 3 bags of
                                    // 2.5 kg become "3袋(2.5kg)".
                                    bottomlist.add(new DetailsEntity(ls.getReg_type_name(), String.format("%s袋(%skg)", ls.getReg_num_sum(), ls.getReg_weight_sum())));
                                    continue;
                                } else if (type == REGISTER) {
                                    bottomlist.add(new DetailsEntity(ls.getReg_type_name(), String.format("%s袋(%skg)", ls.getReg_num_sum(), ls.getReg_weight_sum())));
                                    continue;
                                }else {
                                    // Out-storage rows follow the same unit rule as the top list.
                                    // Units other than "01" show bucket totals (箱 on a pad, 桶 on a
                                    // phone), and unit "01" shows bag totals.
                                    if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")){
                                        if (MyUtils.isPad(mContext)) {
                                            bottomlist.add(new DetailsEntity(ls.getReg_type_name(), String.format("%s箱(%skg)", ls.getReg_bucket_sum(), ls.getReg_weight_sum())));

                                        }else {
                                            bottomlist.add(new DetailsEntity(ls.getReg_type_name(), String.format("%s桶(%skg)", ls.getReg_bucket_sum(), ls.getReg_weight_sum())));
                                        }
                                    }else {
                                        bottomlist.add(new DetailsEntity(ls.getReg_type_name(), String.format("%s袋(%skg)", ls.getReg_num_sum(), ls.getReg_weight_sum())));
                                    }
                                }
                            }
                            // Called once after every row is appended. The list is never cleared,
                            // so each call to NetworkData adds to whatever rows are already there.
                            bottomadapter.notifyDataSetChanged();
                        }else {
                            toastUtils.show2(entity.getMess());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e) {
                        // Network errors are logged and the user sees a generic server-connection
                        // message. The bottom list stays as it was.
                        Log.d(TAG, e.toString());
                        toastUtils.show2("连接服务器出错");
                    }
                });

    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_history_details;
    }

    @Override
    public void Success(String tag, String result) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorwhite));
        // Defaults to REGISTER when no type extra is passed. This must be set before initData
        // calls getTopdata, since both lists branch on it.
        type = getIntent().getIntExtra("type", REGISTER);
        tvBack = findViewById(R.id.tv_back);
        tvHint = findViewById(R.id.tv_hint);
        rvParticulars = findViewById(R.id.rv_particulars);
        rvInventory = findViewById(R.id.rv_inventory);
        // On a pad the navigation bar replaces the text back button, and its icon closes the
        // screen.
        if (MyUtils.isPad(mContext)) {
            findViewById(R.id.ll_navigation).setVisibility(View.VISIBLE);
            tvBack.setVisibility(View.GONE);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Only in-storage and out-storage change the texts. REGISTER and any other type keep
        // whatever the layout defines.
        switch (type){
            case INSTORAG:
                tvHint.setText("入库详情");
                tvBack.setText("入库记录");
                break;
            case OUTSTORAG:
                tvHint.setText("出库详情");
                tvBack.setText("出库记录");
                break;
        }

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void callPhone(String num){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+num));
        startActivity(intent);
    }
}
