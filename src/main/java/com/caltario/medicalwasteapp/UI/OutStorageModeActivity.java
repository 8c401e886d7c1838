/*
 * Lets the user pick how to check waste out of storage: all at once (mode "0") or bag by bag (mode
 * "1"). Either choice passes the saved scale address (with a built-in default when none is
 * stored), the scale name and the mode. Units whose nature is "01" go to the bag screen; all
 * others go to `OutStorageActivity`, and their option labels are also changed.
 */
package com.caltario.medicalwasteapp.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class OutStorageModeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvExplain, tvScan, tvExplain2;
    /**
     * One bundle shared by both options, so each click overwrites the same three keys before
     * starting the next screen.
     */
    Bundle bundle = new Bundle();

    @Override
    public int setContentLayout() {
        return R.layout.activity_out_storage_mode;
    }

    @Override
    protected void initData() {
        tvExplain = findViewById(R.id.tv_explain);
        tvScan = findViewById(R.id.tv_scan);
        tvExplain2 = findViewById(R.id.tv_explain2);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_all).setOnClickListener(this);
        findViewById(R.id.ll_select).setOnClickListener(this);
        //基层医疗机构
        if (LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
            tvExplain.setText("暂存点所有医废袋统一出库");
            tvExplain2.setText("逐个扫描暂存点医废袋出库");
            tvScan.setText("扫袋出库");
        }
    }

    @Override
    public void Success(String tag, String json) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_all:
                // Falls back to the built-in address when no scale address has been saved.
                bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "electronic", "20:20:01:15:32:46"));
                bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "electronicName"));
                bundle.putString("mode", "0");
                //基层医疗机构
                if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
                    startActivity(OutStorageActivity.class, bundle);
                } else {
                    startActivity(OutStorageBagActivity.class, bundle);
                }
                break;
            case R.id.ll_select:
                bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "electronic", "20:20:01:15:32:46"));
                bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "electronicName"));
                bundle.putString("mode", "1");
                //基层医疗机构
                if (!LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
                    startActivity(OutStorageActivity.class, bundle);
                } else {
                    startActivity(OutStorageBagActivity.class, bundle);
                }
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
