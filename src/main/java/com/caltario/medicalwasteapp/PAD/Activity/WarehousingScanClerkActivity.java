/*
 * Identifies the person handing over waste before warehousing. A scanned code with the PERSON
 * marker stripped is kept in code and sent as "getUserInfo". That reply triggers "getInStockInfo"
 * for the same person, and that reply opens WareHousingActivity with the saved scale device and
 * the code, then closes this screen.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

/**
 * 输入信息扫码页面
 */
public class WarehousingScanClerkActivity extends BasePActivity implements View.OnClickListener {


    /**
     * Reply bodies are never parsed here, because reaching Success is enough. Every tag other than
     * "getUserInfo" (in this class only "getInStockInfo") opens the next screen.
     */
    @Override
    public void Success(String tag, String result) {
        if (tag.equals("getUserInfo")) {
            RequestParams requestParam = new RequestParams();
            requestParam.putParam("tokenId", tokenId);
            requestParam.putParam("tf_manid", code);
            CallNetworkInterface(requestParam, "getInStockInfo");
        } else {
            Intent intent = new Intent(mActivity, WareHousingActivity.class);
            Bundle bundle = new Bundle();
            // The scale address comes from preferences and falls back to a fixed default when none
            // has been saved.
            bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mActivity, "electronic", "20:20:01:15:32:46"));
            bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "electronicName"));
            bundle.putString("code", code);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initData() {
        //沉浸状态栏
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("医废入库");
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Set in JudgePeople before the first request, so both chained calls and the next screen use
     * the same scanned id.
     */
    private String code;//扫码结果

    @Override
    public void scanResult(String scanResult) {
        super.scanResult(scanResult);
        if (!TextUtils.isEmpty(scanResult)) {
            // Only codes that contain the PERSON marker are accepted, and an empty scan gets the
            // same error message.
            if (scanResult.contains(PERSON)) {
                JudgePeople(scanResult.replace(PERSON, ""));
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * 查询人
     */
    private void JudgePeople(String person) {
        code = person;
        showWait("提示", "正在加载");
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("person_qrcode", person);
        CallNetworkInterface(requestParams, "getUserInfo");
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_warehousing_scan_clerk;
    }
}
