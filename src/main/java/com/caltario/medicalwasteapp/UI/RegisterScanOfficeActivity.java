/*
 * Drives a QR-scanning screen whose behaviour depends on the "type" intent extra ("1", "2" or
 * "3"). scanResult checks the scanned text for the DEPT or PERSON marker and, if the marker suits
 * the mode, strips it and hands the rest to office or person. Those post to the server, show
 * success or error state in the hint views, and then either open a registration screen after a
 * delay or fire a follow-up call through CallNetworkInterface. Success handles that follow-up by
 * request name and opens the transfer, stock-message or stock-weight screen. The fields bundle and
 * code carry state from the first request's callback into Success.
 */
package com.caltario.medicalwasteapp.UI;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Base.BaseScanActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.OfficeEntity;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scanning comes from BaseScanActivity, which gets its barcode view from getmBarcodeView and
 * passes each decoded string to scanResult.
 */
public class RegisterScanOfficeActivity extends BaseScanActivity implements View.OnClickListener {

    private DecoratedBarcodeView inBucketTitleScan;
    private TextView tvScanShow;
    private LinearLayout llMsg;
    private TextView tvBottomHint;
    private TextView tvDao;
    private TextView tvArrive;
    private TextView tvTopHint;
    /**
     * Mode from the "type" extra: "1" accepts department codes, "3" accepts person codes, and "2"
     * accepts both; it also picks the follow-up request and the next screen.
     */
    private String mType;
    /**
     * Filled in the office or person success callback and read later by Success when it opens
     * TransferActivity, so it must be set before the follow-up request is made.
     */
    private Bundle bundle;
    private OfficeEntity officeEntity;
    /**
     * The last scanned person code, kept for Success to pass on in the in-stock branch.
     */
    private String code;

    @Override
    public int setContentLayout() {
        return R.layout.activity_register_scan_office;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mType = getIntent().getStringExtra("type");
        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);

        tvTopHint = findViewById(R.id.tv_top_hint);

        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        // Only modes "2" and "3" change the header and hint here; in mode "1" they keep the
        // layout's text.
        if (mType.equals("2")) {
            tvBack.setText("医废转运");
            tvTopHint.setText("请扫描科室或外部机构人员二维码");

        } else if (mType.equals("3")) {
            tvBack.setText("医废入库");
            tvTopHint.setText("请扫描转运人员二维码");

        }

        tvBottomHint = findViewById(R.id.tv_bottom_hint);
        tvDao = findViewById(R.id.tv_dao);
        tvArrive = findViewById(R.id.tv_arrive);

        llMsg = findViewById(R.id.ll_msg);
        tvScanShow = findViewById(R.id.tv_scan_show);
    }

    @Override
    protected void initData() {

    }


    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;
    }

    @Override
    public void scanResult(String result) {
        // An empty scan is ignored. Otherwise the marker decides the branch: in mode "1" a PERSON
        // code falls to the error branch, and in mode "3" a DEPT code does. replace removes every
        // occurrence of the marker, not only a prefix.
        if (!TextUtils.isEmpty(result)) {

            if (result.contains(DEPT) && (mType.equals("1") || mType.equals("2"))) {//科室
                office(result.replace(DEPT, ""));

            } else if (result.contains(PERSON) && (mType.equals("3") || mType.equals("2"))) {//人员
                person(result.replace(PERSON, ""));

            } else {
                //其他
                llMsg.setVisibility(View.VISIBLE);
                tvBottomHint.setText("请扫描正确的二维码，请重试");
                MyUtils.setCompoundDrawables(tvBottomHint, R.drawable.ic_guan, 0, 0, 0, mContext);
                tvBottomHint.setTextColor(Color.parseColor("#EB2600"));
                tvScanShow.setVisibility(View.GONE);
                tvArrive.setVisibility(View.GONE);
                tvDao.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 查询扫描到的人员：类型 3 继续入库，类型 2 查询该人员的转运清单
     *
     * @param qrcode 人员二维码内容
     */
    private void person(String qrcode) {
        // Stored before the request because the in-stock branch of Success builds its bundle from
        // this field, not from the callback's parameter.
        code = qrcode;

        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", qrcode);
        // select_range is sent only in mode "2".
        if (mType.equals("2")) {
            params.putParam("select_range", "1");
        }

        RequestFactory.getRequestManager().post(HttpUtils.getURL("getUserInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String jsonString) {
                canWait();

                PersonnelEntity personnelEntity = JSON.parseObject(jsonString, PersonnelEntity.class);
                // "00" is the only response type treated as success; any other type shows the
                // server's message in red and as a toast.
                if (personnelEntity.getType().equals("00")) {
                    tvScanShow.setText(personnelEntity.getDataJson().getUserName());
                    llMsg.setVisibility(View.VISIBLE);
                    tvBottomHint.setText("扫码成功");
                    MyUtils.setCompoundDrawables(tvBottomHint, R.drawable.ic_dui, 0, 0, 0, mContext);
                    tvBottomHint.setTextColor(Color.parseColor("#41A716"));
                    tvScanShow.setVisibility(View.VISIBLE);
                    // person is only reached in modes "2" and "3", so the else branch is the mode
                    // "2" transfer lookup.
                    if (mType.equals("3")) {
                        //getInStockInfo
                        RequestParams params = new RequestParams();
                        params.putParam("tokenId", BaseActivity.tokenId);
                        params.putParam("tf_manid", qrcode);
                        CallNetworkInterface(params, "getInStockInfo");
                    } else {
                        // isClinic is true when the transfer list was found through a person, and
                        // false when it was found through a department.
                        bundle = new Bundle();
                        //转运
                        bundle.putString("code", qrcode);
                        bundle.putString("name", "转运清单");
                        bundle.putBoolean("isClinic", true);
                        RequestParams params = new RequestParams();
                        params.putParam("tokenId", BaseActivity.tokenId);
                        params.putParam("person_qrcode", qrcode);
                        CallNetworkInterface(params, "getTransferInfo");
                    }


                } else {
                    tvScanShow.setVisibility(View.GONE);
                    tvBottomHint.setTextColor(Color.parseColor("#EB2600"));
                    llMsg.setVisibility(View.VISIBLE);
                    tvBottomHint.setText(personnelEntity.getMess());
                    MyUtils.setCompoundDrawables(tvBottomHint, R.drawable.ic_guan, 0, 0, 0, mContext);
                    toastUtils.show2(personnelEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // On a network failure the wait dialog is closed and only a toast is shown; the
                // hint views keep their earlier state.
                canWait();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }


    /**
     * 查询扫描到的科室：类型 1 进入登记界面，类型 2 查询该科室的转运清单
     *
     * @param qrcode 科室二维码内容
     */
    private void office(String qrcode) {
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dept_qrcode", qrcode);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getDeptInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String jsonString) {
                canWait();
                // Kept in a field, although the bundle below copies the values it needs.
                officeEntity = JSON.parseObject(jsonString, OfficeEntity.class);

                if (officeEntity.getType().equals("00")) {
                    tvScanShow.setText(officeEntity.getDataJson().getOfficename());
                    llMsg.setVisibility(View.VISIBLE);
                    tvBottomHint.setText("扫码成功");
                    MyUtils.setCompoundDrawables(tvBottomHint, R.drawable.ic_dui, 0, 0, 0, mContext);
                    tvBottomHint.setTextColor(Color.parseColor("#41A716"));
                    tvScanShow.setVisibility(View.VISIBLE);

                    // The arrival time (current time as yyyy-MM-dd HH:mm:ss) is shown only in mode
                    // "1". In other modes the "arrive" entry below takes whatever text tvArrive
                    // already holds.
                    if (mType.equals("1")) {
                        tvArrive.setVisibility(View.VISIBLE);
                        tvArrive.setText(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        tvDao.setVisibility(View.VISIBLE);
                    }

                    bundle = new Bundle();
                    bundle.putString("code", officeEntity.getDataJson().getUid());
                    bundle.putString("name", officeEntity.getDataJson().getOfficename());
                    bundle.putString("arrive", tvArrive.getText().toString());
                    // If no "scales" preference is saved, the fixed default address given here is
                    // used. The name lookup passes no default.
                    bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "scales", "78:9C:E7:01:DD:7F"));
                    bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "scalesName"));

                    // The 1.5 s delay keeps the success message on screen before navigating. The
                    // runnable acts only in mode "1", where the unit's HasQrcode flag "0" opens
                    // RegisterActivity and any other value opens NewRegisterActivity, then this
                    // screen closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mType.equals("1")) {
                                if (LoginEntity.getDataJson().getTsUnit().getHasQrcode().equals("0")) {
                                    startActivity(RegisterActivity.class, bundle);
                                } else {
                                    startActivity(NewRegisterActivity.class, bundle);
                                }
                                finish();
                            }

                        }
                    }, 1500);

                    // Runs at once, not after the delay. The Success callback then reads the same
                    // bundle with isClinic false.
                    if (mType.equals("2")) {
                        bundle.putBoolean("isClinic", false);
                        RequestParams params = new RequestParams();
                        params.putParam("tokenId", BaseActivity.tokenId);
                        params.putParam("dept_qrcode", qrcode);
                        CallNetworkInterface(params, "getTransferInfo");
                    }


                } else {
                    tvScanShow.setVisibility(View.GONE);
                    tvArrive.setVisibility(View.GONE);
                    tvDao.setVisibility(View.GONE);
                    tvBottomHint.setTextColor(Color.parseColor("#EB2600"));
                    llMsg.setVisibility(View.VISIBLE);
                    tvBottomHint.setText(officeEntity.getMess());
                    MyUtils.setCompoundDrawables(tvBottomHint, R.drawable.ic_guan, 0, 0, 0, mContext);
                    toastUtils.show2(officeEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                canWait();
                Log.d(TAG, throwable.toString());
                toastUtils.show2("连接服务器出错");
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The back text view is the only click source handled.
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }


    /**
     * Handles follow-up responses by name: "getTransferInfo" is parsed as a TransferBean, and
     * every other name, here only "getInStockInfo", is taken as the in-stock result without being
     * parsed.
     */
    @Override
    public void Success(final String name, final String response) {
        // The 1.3 s delay lets the "扫码成功" hint be seen before the screen changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (name.equals("getTransferInfo")) {
                    TransferBean transferBean = JSON.parseObject(response, TransferBean.class);
                    // An empty transfer list leaves this screen open with a toast naming the
                    // department, so another code can be scanned. Otherwise the field bundle built
                    // in office or person is passed to TransferActivity.
                    if (!MyUtils.isEmpty(transferBean.getDataJson().getTf_list())) {
                        startActivity(TransferActivity.class, bundle);
                        finish();
                    } else {
                        toastUtils.show2(transferBean.getDataJson().getDept_name() + "暂无转运医废");
                    }
                } else {
                    // A new local bundle that hides the field and carries only the person code.
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);

                    // The unit's InbucketType "1" opens StockMessageActivity. Any other value
                    // opens StockWeightActivity with the "electronic" device address, or a fixed
                    // default if none is saved, and its saved name.
                    if (LoginEntity.getDataJson().getTsUnit().getInbucketType().equals("1")) {
                        startActivity(StockMessageActivity.class, bundle);

                    } else {
                        bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "electronic", "20:20:01:15:32:46"));
                        bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "electronicName"));

                        startActivity(StockWeightActivity.class, bundle);
                    }

                    finish();
                }
            }
        }, 1300);
    }
}
