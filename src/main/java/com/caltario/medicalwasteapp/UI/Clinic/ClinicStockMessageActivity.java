/*
 * Screen for a department's waste intake list. initView binds the header, the list and two action
 * buttons, with this activity as their click listener. initData then labels the buttons according
 * to mode, shows a waiting dialog and requests "getTransferInfo" with the token and the department
 * QR code; the reply comes back through Success. While this screen is in front, the volume keys
 * are consumed so they do not change the volume.
 */
package com.caltario.medicalwasteapp.UI.Clinic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.View.IsFinshDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 临时库存列表
 */
public class ClinicStockMessageActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBag;
    private ExpandableListView evList;
    private LinearLayout llEmpty;
    private TextView tvAnew, tvConfirm;
    private List<TransferEntity> list = new ArrayList<>();
    private IsFinshDialog finshDialog;
    @Override
    public int setContentLayout() {
        return R.layout.activity_transfer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        TextView tvBack=findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvBack.setText("医废入库");
        TextView tvOffice=findViewById(R.id.tv_office);
        tvOffice.setText("入库清单");
        tvBag =findViewById(R.id.tv_bag);
        evList = findViewById(R.id.ev_list);
        llEmpty = findViewById(R.id.ll_empty);
        tvAnew = findViewById(R.id.tv_anew);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvAnew.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // mode must be non-null here because equals is called on it; "1" gives plain button
        // labels, and any other value adds hints that the left and right keys trigger the buttons.
        if (mode.equals("1")){
            tvAnew.setText("逐袋入库");
            tvConfirm.setText("直接入库");
        }else {
            tvAnew.setText("逐袋入库(左键)");
            tvConfirm.setText("直接入库(右键)");
        }
        showWait("提示", "正在加载数据");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        // The department QR code must be supplied by whoever starts this activity, as the "code"
        // string extra.
        params.putParam("dept_qrcode", getIntent().getStringExtra("code"));
        CallNetworkInterface(params, "getTransferInfo");
    }


    @Override
    public void Success(String requestId, String data) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截音量加、减键
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            // Returning true marks the key as handled, so the system does not change the volume.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            return true;
        }


        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
