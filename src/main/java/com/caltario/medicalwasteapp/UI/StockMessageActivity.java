/*
 * Shows per-office waste totals for the manifest in the "code" extra, fetched with the
 * "getInStockInfo" request, and forwards to StockScanActivity in BAGSTOCK mode. initData disables
 * the confirm button and sends the request; Success parses the response into entity, adds its
 * rows, and enables the button and isCanNext. The button and the volume-up key both call next,
 * which passes on the incoming extras plus the parsed entity and the saved scale device details.
 */
package com.caltario.medicalwasteapp.UI;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.StockWeightEntity;
import com.caltario.medicalwasteapp.Entity.UoMwListBean;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import java.util.ArrayList;
import java.util.List;

public class StockMessageActivity extends BaseActivity implements View.OnClickListener{

    private TextView publicBtnSure;
    private RecyclerView rvStock;
    /**
     * The adapter is built on this same list, so rows that Success adds appear after
     * notifyDataSetChanged without making a new adapter.
     */
    private List<UoMwListBean> list = new ArrayList<>();
    private StockWeightEntity entity;
    private boolean isCanNext;
    @Override
    public int setContentLayout() {
        return R.layout.activity_stock_message;
    }

    @Override
    protected void pdaMode() {
        publicBtnSure.setText("医废入库(右键)");
    }

    @Override
    public void Success(String tag, String result) {
        entity = JSON.parseObject(result,StockWeightEntity.class);
        isCanNext = true;
        publicBtnSure.setEnabled(true);
        publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
        // Rows are appended to what is already in the list rather than replacing it.
        list.addAll(entity.getDataJson().getUo_mw_list());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorwhite));
        findViewById(R.id.tv_back).setOnClickListener(this);
        rvStock = findViewById(R.id.rv_stock);
        publicBtnSure = findViewById(R.id.public_btn_sure);
        publicBtnSure.setOnClickListener(this);
        publicBtnSure.setText("医废入库");
    }
    private BaseQuickAdapter adapter;
    @Override
    protected void initData() {
        // The button stays disabled until Success has set entity, so next cannot forward a null
        // entity from a click.
        publicBtnSure.setEnabled(false);
        RequestParams params = new RequestParams();
        params.putParam("tokenId",tokenId);
        params.putParam("tf_manid",getIntent().getStringExtra("code"));
        CallNetworkInterface(params,"getInStockInfo");
        adapter = new BaseQuickAdapter<UoMwListBean, BaseViewHolder>(R.layout.item_outstorage,list) {
            @Override
            protected void convert(BaseViewHolder helper, UoMwListBean item, int pos) {
                helper.setText(R.id.tv_bag, String.format("%s袋(%skg)",item.getReg_num_sum(),item.getReg_weight_sum()));
                helper.setText(R.id.tv_type,item.getReg_office_name());
            }
        };
        rvStock.setAdapter(adapter);
        rvStock.setLayoutManager(new LinearLayoutManager(mContext));
        // The empty view shows while the list is empty, including before the response arrives.
        View empty = LayoutInflater.from(mContext).inflate(R.layout.empty_history,null);
        adapter.setEmptyView(empty);
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_back){
            finish();
        }else {
            next();
        }
    }

    private void next(){
        // The incoming extras are reused so that values such as "code" reach the later screens,
        // which read them again.
        Bundle bundle = getIntent().getExtras();
        // The scale address comes from the "electronic" preference, with a fixed default when none
        // is saved.
        bundle .putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext,"electronic","78:9C:E7:01:DD:7F"));
        bundle .putString("DEVICE_NAME", UtilPreferences.getString(mContext,"electronicName"));
        bundle.putSerializable("stock",entity);
        bundle.putInt("type",StockScanActivity.BAGSTOCK);
        startActivity(StockScanActivity.class,bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up is used as the confirm key on PDA devices
        if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){
            // The key is consumed even before the data has loaded, so volume up never changes the
            // volume on this screen.
            if (isCanNext)
                next();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
