/*
 * Builds the medical-waste warehousing screen: it loads a pending-waste summary for the manifest
 * code passed in the starting intent, takes settled readings from a weighbridge scale, and shows
 * the net in-stock weight as the scale weight minus a trolley tare. The tare lives in mCarWeight,
 * which starts from the login data, changes when the tare field is edited, and is read on every
 * scale reading. Both paths write the result into tvInWeight, which onClick checks before it opens
 * WareHousingScanBoxActivity with the server response and both weights.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.StockWeightEntity;
import com.caltario.medicalwasteapp.PAD.Base.BasePWeight2Activity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WareHousingActivity extends BasePWeight2Activity implements View.OnClickListener {

    private ImageView tvState1;
    private ImageView tvState2;
    private TextView tvHint;
    private ProgressBar pbWarehousing;
    private TextView tvWeighbridgeWeight;//磅秤重量
    private EditText tvCarWeight;//车皮重量
    private TextView tvInWeight;//入库重量
    private TextView tvNoBag;//废物袋数
    private TextView tvNoWeight;//废物重量
    private RecyclerView rvWaste;//垃圾
    /**
     * Backing list handed to the adapter; the server response adds rows to this same list object,
     * so the adapter only needs a change notification to show them.
     */
    private List<StockWeightEntity.DataJsonBean.MwListBean> list = new ArrayList<>();
    private BaseQuickAdapter adapter;
    /**
     * Tare weight in kg as a decimal string, shared by the tare watcher and getData; it must stay
     * parseable by BigDecimal for the subtraction in getData.
     */
    private String mCarWeight;
    /**
     * Parsed getInStockInfo response; it stays null until a response arrives and is passed on as
     * "stock" to the next screen.
     */
    private StockWeightEntity entity;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("医废入库");
        tvState1 = findViewById(R.id.tv_state1);
        tvState2 = findViewById(R.id.tv_state2);
        tvHint = findViewById(R.id.tv_hint);
        pbWarehousing = findViewById(R.id.pb_warehousing);
        tvWeighbridgeWeight = findViewById(R.id.tv_weighbridge_weight);
        tvCarWeight = findViewById(R.id.tv_car_weight);
        tvInWeight = findViewById(R.id.tv_in_weight);
        tvNoBag = findViewById(R.id.tv_no_bag);
        tvNoWeight = findViewById(R.id.tv_no_weight);
        rvWaste = findViewById(R.id.rv_waste);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        // Falls back to "0.00" when the login data has no trolley tare, so the first scale reading
        // subtracts zero.
        mCarWeight = TextUtils.isEmpty(LoginEntity.getDataJson().getTrolleyStw()) ? "0.00" : LoginEntity.getDataJson().getTrolleyStw();
        tvCarWeight.setText(mCarWeight);
    }


    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_warehousing;
    }


    @Override
    protected void initData() {
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        // The session token and the manifest code from the starting intent's "code" extra select
        // which pending waste the server returns.
        params.putParam("tokenId", tokenId);
        params.putParam("tf_manid", getIntent().getStringExtra("code"));
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getInStockInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                canWait();
                entity = JSON.parseObject(response, StockWeightEntity.class);
                // Type "00" means success; any other type shows the server's own message and
                // leaves the list empty.
                if (entity.getType().equals("00")) {
                    entity = JSON.parseObject(response, StockWeightEntity.class);
                    // New rows are appended to the list the adapter already holds, and then the
                    // whole list is redrawn.
                    list.addAll(entity.getDataJson().getMw_list());
                    adapter.notifyDataSetChanged();
                    tvNoBag.setText(entity.getDataJson().getTotal_num() + "袋");
                    tvNoWeight.setText(entity.getDataJson().getTotal_w() + "kg");
                } else {
                    toastUtils.show(entity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                canWait();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
        // Each row shows the waste type name in brackets, its summed weight with "kg" and its
        // summed bag count with "袋".
        adapter = new BaseQuickAdapter<StockWeightEntity.DataJsonBean.MwListBean, BaseViewHolder>(R.layout.item_pad_stock_pending, list) {
            @Override
            protected void convert(BaseViewHolder helper, StockWeightEntity.DataJsonBean.MwListBean item, int position) {
                helper.setText(R.id.tv_type, String.format("【%s】", item.getReg_type_name()));
                helper.setText(R.id.tv_weight, item.getReg_weight_sum() + "kg");
                helper.setText(R.id.tv_bag, item.getReg_num_sum() + "袋");
            }
        };
        rvWaste.setAdapter(adapter);
        rvWaste.setLayoutManager(new LinearLayoutManager(mContext));

        tvCarWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the in-stock weight as scale weight minus tare whenever the tare
                // field is edited, and keeps the tare in mCarWeight for later scale readings.
                // Text that is not a number yet, such as a lone ".", changes nothing.
                try {
                    // Only a non-empty field replaces the tare, so clearing the field keeps the
                    // last tare for later scale readings.
                    if (!TextUtils.isEmpty(s)) {
                        mCarWeight = new BigDecimal(s.toString()).toString();
                    }
                    // The net weight is shown only after a scale reading exists; before that,
                    // edits just store the tare.
                    if (!TextUtils.isEmpty(tvWeighbridgeWeight.getText()) && !TextUtils.isEmpty(s)) {
                        BigDecimal b1 = new BigDecimal(tvWeighbridgeWeight.getText().toString());
                        BigDecimal b2 = new BigDecimal(s.toString());
                        tvInWeight.setText(b1.subtract(b2).toString());
                    }
                } catch (NumberFormatException e) {
                    Log.d(TAG, e.toString());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //切换软键盘显示状态
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Runs on each resume so the soft keyboard state is switched whenever the screen comes
        // back.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View view) {
        // Every view other than the back arrow, which here is the connect button, goes through the
        // weight check before moving on.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else {
            // The exact text "0.00" counts as not yet weighed. Any other text must parse to a
            // number above zero: "10.50" passes, while "-1.5", which appears when the tare exceeds
            // the reading, shows the "must be greater than zero" toast.
            if (!tvInWeight.getText().toString().equals("0.00")) {
                if (Double.parseDouble(tvInWeight.getText().toString()) > 0) {
                    // Reuses the starting intent's extras, so values such as "code" travel on with
                    // the added response, raw scale weight ("practical") and net weight
                    // ("weight").
                    Bundle bundle = getIntent().getExtras();
                    bundle.putSerializable("stock", entity);
                    bundle.putSerializable("practical", tvWeighbridgeWeight.getText().toString());
                    bundle.putString("weight", tvInWeight.getText().toString());
                    startActivity(WareHousingScanBoxActivity.class, bundle);
                } else {
                    toastUtils.show("重量必须大于零");
                }
            } else {
                toastUtils.show("请先称重");
            }
        }
    }

    @Override
    public void getData(String weight, String stableFlag, String stateText, String unit) {
        // A reading is accepted when either the state text or the "ST" flag says the scale
        // has settled.
        if (stateText.equals("稳定") || stableFlag.equals("ST")) {
            // The scale may send a leading "+", which is removed before parsing. A reading of zero
            // or less is ignored, so the last positive reading and its net weight stay on screen.
            if (!TextUtils.isEmpty(weight)) {
                weight = weight.replace("+", "");
                if (Double.parseDouble(weight) > 0) {
                    tvWeighbridgeWeight.setText(weight);
                    BigDecimal b1 = new BigDecimal(weight);
                    // Subtracts the tare: the one read at start-up, or the one last typed into
                    // tvCarWeight. For example, 12.50 - 2.0 gives "10.50", because BigDecimal
                    // keeps the larger scale.
                    BigDecimal b2 = new BigDecimal(mCarWeight);
                    tvInWeight.setText(b1.subtract(b2).toString());
                    // The progress bar is hidden once the first usable reading arrives, and the
                    // hint then shows the weight obtained.
                    pbWarehousing.setVisibility(View.GONE);
                    tvHint.setText(String.format("已获重量：%skg", weight));
                }
            }
        }
    }

    /**
     * No action is taken when this callback fires.
     */
    @Override
    public void Success(String model, String message) {

    }

    /**
     * Connection details are not shown on this screen.
     */
    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    /**
     * The base handling runs first, then the hint tells the user whether the app is still
     * connecting to the scale or is waiting for a weight.
     */
    @Override
    public void getConnectionState(String address, boolean connected) {
        super.getConnectionState(address, connected);
        if (connected) {
            tvHint.setText("正在获取称重…");
        } else {
            tvHint.setText("正在连接地磅秤...");
        }
    }

}
