/*
 * Scans department or staff QR codes, looks each one up on the server, and opens the next screen
 * for registration, transfer or warehousing. A scan reaches scanResult, which checks the code's
 * marker against mType and calls office or person. Those store the code and fire a request whose
 * reply returns through Success under the same tag. On a name lookup, Success shows
 * scanOfficeDialog. Confirming it through the item click or the volume-up key calls gotoreg, which
 * opens a registration screen or makes a second request whose reply opens the next activity. That
 * activity gets the shared bundle, and this one finishes.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.OfficeEntity;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.Interface.BackMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.ScanOfficeDialog;

public class GeneralScanningActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener {
    private String mType;//有1:登记，2:内部转运：3：人员入库
    private TextView tvBigtext;

    private ScanOfficeDialog scanOfficeDialog;
    private boolean isupspring;//科室弹窗是否已弹出
    /**
     * Holds the department code; office sets it and person clears it, so gotoreg can tell which
     * kind of scan came last.
     */
    private String result;
    /**
     * Holds the staff code; person sets it and office clears it.
     */
    private String code;
    /**
     * Gathers extras across scan, lookup and confirmation, and is handed to whichever activity is
     * started next.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        mType = getIntent().getStringExtra("type");
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvBigtext = findViewById(R.id.tv_bigtext);
        findViewById(R.id.btn_back).setOnClickListener(this);
        scanOfficeDialog = new ScanOfficeDialog(this);
        scanOfficeDialog.setOnKeyListener(this);
        // Only types 2 and 3 change the titles; type 1 keeps the layout's text.
        if (mType.equals("2")) {
            tvBack.setText("医废转运");
            tvBigtext.setText("请扫描科室或外部机构人员二维码");
        } else if (mType.equals("3")) {
            tvBack.setText("医废入库");
            tvBigtext.setText("请扫描转运人员二维码");
        }
    }

    @Override
    public void scanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            // The department check comes first, so a code holding both markers counts as a
            // department under types 1 and 2. Under type 3 a department code falls through to the
            // error toast. Every copy of the marker is stripped before lookup.
            if (result.contains(DEPT) && (mType.equals("1") || mType.equals("2"))) {
                // Set only once department info has arrived, so a second department scan while the
                // dialog is open beeps, vibrates for 500 and is refused.
                if (!isupspring) {
                    office(result.replace(DEPT, ""));
                } else {
                    BeeAndVibrateManager.playBeeAndVibrate(mContext, 500, null);
                    toastUtils.show2("不可重复扫描");
                }
            } else if (result.contains(PERSON) && (mType.equals("3") || mType.equals("2"))) {
                person(result.replace(PERSON, ""));
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    private void person(final String code) {
        this.code = code;
        result = null;
        bundle.putString("code", code);
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", code);
        // Only transfers send select_range; the "name" put here is replaced if a department is
        // looked up later.
        if (mType.equals("2")) {
            bundle.putString("name", "转运清单");
            params.putParam("select_range", "1");
        }
        CallNetworkInterface(params, "getUserInfo");
    }

    private void office(final String mresult) {
        result = mresult;
        code = null;
        bundle.putString("code", mresult);
        showWait("提示", "正在加载");
        RequestParams Params = new RequestParams();
        Params.putParam("tokenId", tokenId);
        Params.putParam("dept_qrcode", mresult);
        CallNetworkInterface(Params, "getDeptInfo");
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_general_scanning;
    }

    @Override
    public void Success(String tag, String entity) {//网络请求成功
        // Tags are checked in order; any other tag, getUserInfo included, falls to the last
        // branch.
        if (tag.equals("getTransferInfo")) {//科室查询转运医废
            TransferBean bean = JSON.parseObject(entity, TransferBean.class);
            // A non-empty transfer list opens TransferActivity. An empty one clears isupspring so
            // another department can be scanned.
            if (!MyUtils.isEmpty(bean.getDataJson().getTf_list())) {
                startActivity(TransferActivity.class, bundle);
                finish();
            } else {
                isupspring = false;
                toastUtils.show2(bean.getDataJson().getDept_name() + "暂无转运医废");
            }
        } else if (tag.equals("getDeptInfo")) {//获取科室
            OfficeEntity bean = JSON.parseObject(entity, OfficeEntity.class);
            isupspring = true;
            scanOfficeDialog.show();
            scanOfficeDialog.setvalue(bean.getDataJson().getOfficename());
            bundle.putString("name", bean.getDataJson().getOfficename());
            // The arrival time is taken when the department reply arrives, not when the user
            // confirms.
            bundle.putString("arrive", DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        } else if (tag.equals("getInStockInfo")) {//获取入库信息成功
            // inBucketType "1" opens the message screen. Any other value opens the weighing screen
            // with the "electronic" device preferences, using the literal default address when
            // unset.
            if(LoginEntity.getDataJson().getTsUnit().getInbucketType().equals("1")){
                startActivity(StockMessageActivity.class, bundle);
            } else {
                bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "electronic", "20:20:01:15:32:46"));
                bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "electronicName"));
                startActivity(StockWeightActivity.class, bundle);
            }
            finish();
        } else {//获取人员信息
            // A staff reply shows the name but neither sets isupspring nor adds the name to the
            // bundle.
            scanOfficeDialog.show();
            PersonnelEntity bean = JSON.parseObject(entity, PersonnelEntity.class);
            scanOfficeDialog.setvalue(bean.getDataJson().getUserName());
        }
    }


    @Override
    protected void initData() {
        scanOfficeDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                // gotoreg and dismiss run only when MyUtils.isFastClick returns true, which limits
                // repeated confirmations.
                if (MyUtils.isFastClick()) {
                    gotoreg();
                    scanOfficeDialog.dismiss();
                }

            }
        });
        scanOfficeDialog.setOnClickListener(new BackMonitor() {
            @Override
            public void onClick() {
                // Cancelling the dialog frees the department lock so a new department can be
                // scanned.
                scanOfficeDialog.dismiss();
                isupspring = false;
            }
        });
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Volume-up acts as confirm and is consumed by returning true. The listener can get both
        // the down and up events of a press, which the isFastClick check gates.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {//音量键向上
            if (MyUtils.isFastClick()) {
                gotoreg();
                scanOfficeDialog.dismiss();
            }
            return true;
        } else {
            // Any other key, back included, clears the lock and returns false so the dialog's
            // default handling still runs.
            isupspring = false;
            return false;
        }
    }

    /**
     * 跳转页面
     */
    public void gotoreg() {
        // The "scales" device preferences are added for every type, with a literal default address
        // when unset.
        bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "scales", "78:9C:E7:01:DD:7F"));
        bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "scalesName"));
        if (mType.equals("1")) {
            // hasQrcode "0" opens RegisterActivity and any other value opens NewRegisterActivity.
            if (LoginEntity.getDataJson().getTsUnit().getHasQrcode().equals("0")) {
                startActivity(RegisterActivity.class, bundle);
            } else {
                startActivity(NewRegisterActivity.class, bundle);
            }
            finish();
        } else if (mType.equals("2")) {
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            // After a department scan, result is non-empty, so isClinic is false and dept_qrcode
            // is sent. After a staff scan, result is null, so isClinic is true and the staff code
            // is sent.
            if(!TextUtils.isEmpty(result)){
                bundle.putBoolean("isClinic",false);
                params.putParam("dept_qrcode", result);
            }else{
                bundle.putBoolean("isClinic",true);
                params.putParam("person_qrcode", code);
            }
            CallNetworkInterface(params, "getTransferInfo");
        } else {
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            // Warehousing sends the scanned staff code as tf_manid.
            params.putParam("tf_manid", code);
            CallNetworkInterface(params, "getInStockInfo");
        }

    }

    @Override
    public void onClick(View v) {
        // Both tv_back and btn_back just close the screen.
        finish();
    }
}
