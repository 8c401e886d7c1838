/*
 * Weighs one load of medical waste at stock-in and hands the result to the scan screen.
 * NetworkData fetches the pending bag count and weight for the intent's "code". A gross weight
 * arrives from the scale through getData, or is typed into etAllup. The container tare is count ×
 * skin, and net is gross minus tare. Three text watchers recompute net whenever gross, count or
 * tare changes, and status() enables the next step only while net is above zero. Next forwards
 * gross, net and the fetched entity to StockScanActivity.
 */
package com.caltario.medicalwasteapp.UI;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.WeightBaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.StockWeightEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

import java.math.BigDecimal;

public class StockWeightActivity extends WeightBaseActivity implements View.OnClickListener {


    /**
     * etAllup shows gross, tvBucketWeight holds the editable tare and etSuttle shows net with a
     * "kg" suffix; the watchers read these texts back as numbers.
     */
    private TextView tvBacklogSum, tvTvBacklogWight, etSuttle, tvBucketSum, etAllup, tvUnits, tvUnits2, tvUtil, tvHint, publicBtnSure;
    private EditText etBucketSum, tvBucketWeight;

    //待接收
    private StockWeightEntity entity;

    /**
     * WeightGain holds the state text a scale reading must carry to be accepted. It defaults to
     * the stable label. carrier switches to the trolley word when the login data says trolleys are
     * used.
     */
    private String WeightGain = "稳定", skin, carrier = "桶";
    /**
     * Mirrors the enabled state that status() gives the button, so the hardware right key obeys
     * the same net > 0 rule as a tap.
     */
    private boolean isCanNext;

    @Override
    public int setContentLayout() {
        return R.layout.activity_stock_weight;
    }

    @Override
    protected void pdaMode() {
        super.pdaMode();
        publicBtnSure.setText("下一步(右键)");
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so the watchers below are attached and working before the
        // backlog figures arrive.
        NetworkData();
        tvBucketWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty tare leaves net and the button state as they were.
                if (TextUtils.isEmpty(editable)) {

                } else if (!editable.toString().matches(".*\\d.*")) {
                    // A number not typed out yet ("." or "-" alone) is no container weight, so no
                    // next step until it is.
                    status(0);
                } else {
                    // A negative tare only shows a toast; net keeps its previous value and the
                    // button keeps its state.
                    if (Double.parseDouble(editable.toString()) < 0) {
                        toastUtils.show(String.format("医废%s重不能小于零", carrier));
                        return;
                    }
                    // Net is computed only once a gross exists, and a gross of exactly "0.00"
                    // counts as none.
                    if (!TextUtils.isEmpty(etAllup.getText()) && !etAllup.getText().toString().equals("0.00"))
                        if (!TextUtils.isEmpty(editable)){
                            // BigDecimal keeps the decimal text exact, e.g. gross "10.00" minus
                            // tare "3.0" gives "7.00", shown as "7.00kg".
                            BigDecimal suttle = new BigDecimal(etAllup.getText().toString()).subtract(new BigDecimal(editable.toString()));
                            etSuttle.setText(String.format("%skg",suttle.toString()));
                            status(suttle.doubleValue());
                        }
                }
            }
        });
        etBucketSum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tare is count × skin, e.g. count "2" with skin "1.5" gives "3.0". Writing it
                // into tvBucketWeight at the end fires the tare watcher, which works out net again
                // from the same values.
                if (!TextUtils.isEmpty(s)) {
                    etBucketSum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    BigDecimal weight = new BigDecimal(s.toString()).multiply(new BigDecimal(skin));
                    if (!TextUtils.isEmpty(etAllup.getText()) && !etAllup.getText().toString().equals("0.00")){
                        BigDecimal suttle = new BigDecimal(etAllup.getText().toString()).subtract(weight);
                        etSuttle.setText(String.format("%skg",suttle.toString()));
                        status(suttle.doubleValue());
                    }
                    tvBucketWeight.setText(String.format("%s", weight.toString()));
                    tvUnits2.setVisibility(View.VISIBLE);
                } else
                    etBucketSum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        // Setting the count fires the watcher above at once, so the tare starts at one container's
        // weight. This uses skin, which initView assigns.
        etBucketSum.setText("1");
        etAllup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Net needs both a tare that contains a digit and a non-empty gross; otherwise
                // only the unit label and the typeface follow the gross field.
                if (!tvBucketWeight.getText().toString().matches(".*\\d.*") || TextUtils.isEmpty(s)) {

                } else {
                    BigDecimal suttle = new BigDecimal(s.toString()).subtract(new BigDecimal(tvBucketWeight.getText().toString()));
                    etSuttle.setText(String.format("%skg",suttle.toString()));
                    status(suttle.doubleValue());
                }
                if (TextUtils.isEmpty(s)) {
                    tvUnits.setVisibility(View.GONE);
                    etAllup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    tvUnits.setVisibility(View.VISIBLE);
                    etAllup.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }
        });
    }

    /**
     * Net above zero enables the button; zero or less disables it. For example, gross 3.0 minus
     * tare 3.0 gives 0, so the button stays off.
     */
    private void status(double weight){
        if (weight > 0){
            isCanNext = true;
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
            publicBtnSure.setEnabled(true);
        }else {
            isCanNext = false;
            publicBtnSure.setBackgroundColor(Color.parseColor("#C4C6CF"));
            publicBtnSure.setEnabled(false);
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvBacklogSum = findViewById(R.id.tv_backlog_sum);
        tvTvBacklogWight = findViewById(R.id.tv_tv_backlog_wight);
        etSuttle = findViewById(R.id.et_suttle);
        tvBucketSum = findViewById(R.id.tv_bucket_sum);
        etBucketSum = findViewById(R.id.et_bucket_sum);
        tvBucketWeight = findViewById(R.id.tv_bucket_weight);
        etAllup = findViewById(R.id.et_allup);
        tvUnits = findViewById(R.id.tv_units);
        tvUnits2 = findViewById(R.id.tv_units2);
        tvUtil = findViewById(R.id.tv_util);
        tvHint = findViewById(R.id.tv_hint);
        publicBtnSure = findViewById(R.id.public_btn_sure);

        findViewById(R.id.tv_gain).setOnClickListener(this);
        publicBtnSure.setEnabled(false);
        publicBtnSure.setOnClickListener(this);

        // skin is the weight of one container, taken from the login data. When HasTrolley is "1",
        // the trolley weight replaces it and the count labels, hint and carrier word switch to
        // trolleys.
        skin = LoginEntity.getDataJson().getMwBucketStw();
        if (LoginEntity.getDataJson().getHasTrolley().equals("1")) {
            carrier = "车";
            tvBucketSum.setText("医废车数");
            tvUtil.setText("医废车重");
            tvHint.setText("医废净重为医废称重减去医废车的重量");
            etBucketSum.setHint("请输入车数");
            skin = LoginEntity.getDataJson().getTrolleyStw();
        }
    }

    /**
     * Posts the token with the intent's "code" as tf_manid. entity is assigned only in onSuccess,
     * and Next forwards it as "stock". A type of "00" fills the backlog bag count and weight; any
     * other type shows the server's message.
     */
    private void NetworkData() {
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("tf_manid", getIntent().getStringExtra("code"));
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getInStockInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String result) {
                entity = JSON.parseObject(result, StockWeightEntity.class);
                if (entity.getType().equals("00")) {
                    tvBacklogSum.setText(String.format("%s袋", entity.getDataJson().getTotal_num()));
                    tvTvBacklogWight.setText(String.format("%skg", entity.getDataJson().getTotal_w()));
                } else
                    toastUtils.show(entity.getMess());
            }

            @Override
            protected void onFailure(Throwable e) {
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    @Override
    public void getData(String weight, String stableFlag, String stateText, String unit) {
        Log.d("hello", "getData" + weight + "---" + stableFlag + "====" + stateText + "-----" + unit);
        // && binds tighter than ||, so this reads (stateText matches WeightGain and weight is
        // non-empty) or stableFlag equals "ST". After tv_gain sets "普通", one reading with that
        // state is accepted, then WeightGain returns to the stable label.
        if (stateText.equals(WeightGain) && !TextUtils.isEmpty(weight) || stableFlag.equals("ST")) {
            // A leading "+" is dropped before parsing. Only a positive reading replaces the gross,
            // and that setText fires the gross watcher, which recomputes net.
            String newWeights = weight.replace("+", "");
            if (Double.parseDouble(newWeights) > 0) {
                etAllup.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                WeightGain = "稳定";
                etAllup.setText(newWeights);
            }
        }
    }

    @Override
    public void getConnectionState(String address, boolean connected) {
        Log.d("hello", "getConnectionState" + address + "---" + connected);
    }

    @Override
    public void getConnectionInfo(String deviceName, String deviceMac) {
        Log.d("hello", "getConnectionState" + deviceName + "---" + deviceMac);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_gain://手动获取毛重
                WeightGain = "普通";
                break;
            case R.id.public_btn_sure:
                //下一步
                if (TextUtils.isEmpty(tvBucketWeight.getText().toString()) || Double.parseDouble(tvBucketWeight.getText().toString()) <= 0) {
                    toastUtils.show(String.format("医废%s重不能小于或等于零", carrier));
                    return;
                }
                Next();
                break;
        }
    }

    /**
     * Reuses the incoming extras and adds the scale address and name from preferences, the fetched
     * entity, the BUCKETSTOCK type, net with "kg" stripped, and the gross text.
     */
    private void Next(){
        Bundle bundle = getIntent().getExtras();
        bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "scales", "78:9C:E7:01:DD:7F"));
        bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "scalesName"));
        bundle.putSerializable("stock", entity);
        bundle.putInt("type", StockScanActivity.BUCKETSTOCK);
        bundle.putString("netweight", etSuttle.getText().toString().replace("kg",""));
        bundle.putString("weight", etAllup.getText().toString());
        startActivity(StockScanActivity.class, bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume-up key stands in for the right key. It is always consumed so the volume never
        // changes, and it acts only when isCanNext is set.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { //右键
            // 下一步
            if (isCanNext)
                onClick(publicBtnSure);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
