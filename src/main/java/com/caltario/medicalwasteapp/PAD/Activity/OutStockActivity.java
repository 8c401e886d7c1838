/*
 * Offers the two out-stock entries on the tablet: taking all pending waste at once, or scanning
 * buckets one by one. Either choice stores its mode in mType and requests getOutStockInfo. The
 * reply reaches Success, which opens AllOutStockActivity with that mode and the saved scale's
 * address and name, then closes this screen.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

/**
 * 内容:Pad出库列表
 */
public class OutStockActivity extends BasePActivity implements View.OnClickListener {

    /**
     * Mode passed on as the "type" extra; it is set before each request, so Success forwards the
     * one chosen last.
     */
    private String mType="1";

    @Override
    public void Success(String interfaceMethod, String data) {
        // The reply data itself is not read; success only means the next screen can open.
        Bundle bundle = new Bundle();
        bundle.putString("type",mType);
        // The stored scale address falls back to a fixed address when none is saved.
        bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mActivity,"electronic","20:20:01:15:32:46"));
        bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext,"electronicName"));
        startActivity(AllOutStockActivity.class, bundle);
        finish();
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_out_stock;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarDarkTheme(this, false);//黑色模式
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("医废出库");
        findViewById(R.id.ll_out_stock).setOnClickListener(this);
        findViewById(R.id.ll_scan_box_out_stock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_out_stock:
                mType="1";
                showWait("提示", "正在加载");
                RequestParams params = new RequestParams();
                params.putParam("tokenId", tokenId);
                CallNetworkInterface(params, "getOutStockInfo");
                break;
            case R.id.ll_scan_box_out_stock:
                mType="2";
                showWait("提示", "正在加载");
                RequestParams param = new RequestParams();
                param.putParam("tokenId", tokenId);
                CallNetworkInterface(param, "getOutStockInfo");
                break;
            default:
                break;
        }

    }
}
