/*
 * Waits for a department QR scan and looks the department up with getDeptInfo. It then opens
 * PadRegisterActivity with the department name and uid plus the saved scale device details, and
 * closes itself.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Entity.OfficeEntity;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class ScanOfficeActivity extends BasePActivity implements View.OnClickListener {

    @Override
    public int setContentLayout() {
        return R.layout.activity_scan_office;
    }

    @Override
    public void Success(String GetNetIdentifier, String json) {
        // Every reply is parsed as OfficeEntity, since getDeptInfo is the only request this screen
        // sends.
        OfficeEntity officeEntity = JSON.parseObject(json, OfficeEntity.class);
        Bundle bundle = new Bundle();
        bundle.putString("office", officeEntity.getDataJson().getOfficename());
        bundle.putString("officeCode", officeEntity.getDataJson().getUid());
        // The scale address and name come from saved preferences. The address falls back to a
        // fixed default when none is saved.
        bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "scales", "00:00:5E:00:53:01"));
        bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "scalesName"));
        startActivity(PadRegisterActivity.class, bundle);
        // Finishing removes this scan screen from the back stack, so going back from registration
        // skips it.
        finish();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void scanResult(String value) {
        super.scanResult(value);
        // Only codes containing the DEPT marker are looked up, with the marker stripped before
        // sending.
        if (value.contains(DEPT)) {
            String deptCode = value.replace(DEPT, "");
            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("dept_qrcode", deptCode);
            CallNetworkInterface(params, "getDeptInfo");
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }
}
