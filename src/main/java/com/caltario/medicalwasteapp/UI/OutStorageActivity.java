/*
 * Runs the outbound step for medical waste: it builds a list of buckets grouped by waste type,
 * works out a net weight and submits one outbound record once a recovery-company staff QR code is
 * scanned. With mode "0" the list and totals come from getOutStockInfo. With any other mode, each
 * scanned bucket code is looked up with getBucketInfo and merged into list by reg_type_code, while
 * outmwListBeans and bucketUid record every accepted bucket. Tare is the bucket count times the
 * per-bucket standard weight, gross comes from readings passed to getData, and net (gross minus
 * tare) enables the submit button through click(). A staff scan calls getUserInfo, whose success
 * runs uploading() and then mwOutStock; isSubmit blocks repeat scans until an error on either call
 * clears it.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.ScanAndWeightActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.OutStorageEntity;
import com.caltario.medicalwasteapp.Entity.OutmwBeanEntity;
import com.caltario.medicalwasteapp.Entity.OutmwList;
import com.caltario.medicalwasteapp.Entity.OutmwListBean;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.OutStoragAdapter;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 出库页面
 */
public class OutStorageActivity extends ScanAndWeightActivity implements View.OnClickListener {
    private LinearLayout llTitle;
    private LinearLayout llScan;
    private DecoratedBarcodeView inBucketTitleScan;
    private RecyclerView rvStorage;
    private OutStoragAdapter adapter;

    /**
     * Rows shown by the adapter, one per waste type; in mode "0" it is replaced by the server
     * list, otherwise rows are appended or updated in place by disposeData.
     */
    private List<OutmwList> list = new ArrayList<>();
    private LinearLayout llTotal;
    private TextView tvBag;
    private TextView etWight;
    private TextView tvUnits;
    private TextView tvGain;
    private TextView publicBtnSure;
    private TextView tvUnits2;
    private View ViewWire;
    private EditText tvBucketWeight;
    private TextView tvSuttle;
    private String outMode;
    /**
     * One entry per accepted bucket uid; its size is the bucket count used for tare and totals in
     * scan mode, and it is sent as outmw_list only when outMode is "1".
     */
    private List<OutmwListBean> outmwListBeans = new ArrayList<>();
    /**
     * Accumulates the outbound record field by field (count, total, time, type, staff uid, net
     * weight) until uploading() serialises it.
     */
    private OutStorageEntity outStorageEntity = new OutStorageEntity();
    /**
     * Running sum of the in_total_w of every accepted scanned bucket, used for the count and
     * weight label in scan mode.
     */
    private BigDecimal tatalWeight = new BigDecimal("0.00");
    /**
     * State text that a weight reading must match to be accepted in getData; tapping tv_gain
     * relaxes it for the next accepted reading, which then sets it back.
     */
    private String WeightGain = "稳定";
    /**
     * Set when a staff scan starts the submit chain, so a second scan while it is running is
     * refused.
     */
    private boolean isSubmit = false;

    private IsFinshDialog finshDialog;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // 获取页面状态  直接出库或正常出库
        outMode = getIntent().getStringExtra("mode");
        findViewById(R.id.tv_back).setOnClickListener(this);
        llTitle = findViewById(R.id.ll_title);
        llScan = findViewById(R.id.ll_scan);
        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);
        rvStorage = findViewById(R.id.rv_storage);
        llTotal = findViewById(R.id.ll_total);
        tvBag = findViewById(R.id.tv_bag);
        etWight = findViewById(R.id.et_allup);
        tvGain = findViewById(R.id.tv_gain);
        publicBtnSure = findViewById(R.id.public_btn_sure);
        tvGain.setOnClickListener(this);
        tvUnits2 = findViewById(R.id.tv_units2);
        ViewWire = findViewById(R.id.View_wire);
        tvUnits = findViewById(R.id.tv_units);
        publicBtnSure.setOnClickListener(this);
        // The adapter starts bound to the empty list field; the direct-mode response later hands
        // it a new list through setNewData.
        adapter = new OutStoragAdapter(list);
        tvBucketWeight = findViewById(R.id.tv_bucket_weight);
        tvSuttle = findViewById(R.id.tv_suttle);
        rvStorage.setLayoutManager(new LinearLayoutManager(mContext));
        rvStorage.setAdapter(adapter);
        publicBtnSure.setText("扫回收公司人员码");
        finshDialog = new IsFinshDialog(mActivity, 2);

        // Run once here so the submit button starts disabled, because the net weight text is still
        // empty.
        click();

    }

    @Override
    protected void pdaMode() {
        // Swaps the button label for the hardware-key variant and gives the empty list a hint
        // asking for a bucket QR code.
        super.pdaMode();
        publicBtnSure.setText("扫回收公司人员码(扫描键)");
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_hint, null);
        adapter.setEmptyView(view);
        TextView tv_scan_hint = view.findViewById(R.id.tv_scan_hint);
        tv_scan_hint.setText("请扫描医废桶二维码");
        ImageView iv_bg = view.findViewById(R.id.iv_bg);
        iv_bg.setImageResource(R.drawable.bg_saotong);
    }

    @Override
    public void Success(String url, String data) {
        // Responses are routed by the request name given to CallNetworkInterface; any name other
        // than the two checked here is taken as the mwOutStock result.
        if (url.equals("getOutStockInfo")) {
            OutmwBeanEntity outmwBeanEntity = JSON.parseObject(data, OutmwBeanEntity.class);
            OutmwBeanEntity.DataJsonBean dataJson = outmwBeanEntity.getDataJson();
            // The field is reassigned, so later bucket handling and the back-press check work on
            // the server-provided rows.
            list = dataJson.getOutmw_list();
            adapter.setNewData(list);
            llTotal.setVisibility(View.VISIBLE);
            tvBag.setText(String.format("%s桶(%skg)", dataJson.getActout_bucket_sum(), dataJson.getActout_weight_sum()));
            // Count and total weight for the record are taken straight from the server sums in
            // this mode.
            outStorageEntity.setOut_bucket_num(dataJson.getActout_bucket_sum() + "");
            outStorageEntity.setTotal_w(dataJson.getActout_weight_sum() + "");
            click();
            // Tare is derived from the server bucket count, which may in turn refresh the net
            // weight through the tare field watcher.
            barrelsOfHeavy(dataJson.getActout_bucket_sum());
        } else if (url.equals("getUserInfo")) {
            // A successful staff check leads straight to the upload, so the two requests always
            // run in this order.
            uploading();
        } else {
            // Closes the mode picker activity and shows the success dialog.
            manager.finishActivity(OutStorageModeActivity.class);
            finshDialog.show();
            finshDialog.setvalue(R.drawable.ic_correct, "出库成功", "");
            manager.finishActivity(OutStorageModeActivity.class);
        }
    }

    /**
     * Last tare value computed by barrelsOfHeavy.
     */
    private BigDecimal values;

    /**
     * 计算医废桶总重
     *
     * @param buckes 医废桶数量
     */
    private void barrelsOfHeavy(int buckes) {
        // With an empty list no tare is written; otherwise, for example, 3 buckets times a
        // standard weight of 2.50 gives 7.50. Writing the tare field fires its watcher, which
        // recomputes net when a gross value is present.
        if (!MyUtils.isEmpty(list)) {
            //当前出库医废桶的总重量
            BigDecimal buckWeight = values = new BigDecimal(String.valueOf(buckes)).multiply(new BigDecimal(LoginEntity.getDataJson().getMwBucketStw()));
            //医废桶重量
            tvBucketWeight.setText(buckWeight.toString());
            tvUnits2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void error(String url) {
        super.error(url);
        // Only failures of the two submit requests clear isSubmit, letting the user scan a staff
        // code again; other failed requests leave it as is.
        if (url.equals("getUserInfo") || url.equals("mwOutStock")) {
            isSubmit = false;
        }
    }

    @Override
    protected void initData() {
        // Tare is editable, so edits made by hand or by barrelsOfHeavy recompute net against the
        // current gross.
        tvBucketWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Net weight is gross minus tare, e.g. 12.30 − 4.5 = 7.80. Nothing is recomputed
                // while gross is empty or "0.00", while tare is empty, or while either is not a
                // number yet, such as a lone ".".
                if (!TextUtils.isEmpty(etWight.getText()) && !etWight.getText().toString().equals("0.00")) {
                    if (!TextUtils.isEmpty(editable)) {
                        try {
                            BigDecimal subtract = new BigDecimal(etWight.getText().toString()).subtract(new BigDecimal(editable.toString()));
                            tvSuttle.setText(String.format("%skg", subtract));
                            click();
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                }
            }
        });
        // Mode "0" loads the pending outbound list from the server with its own empty-state text;
        // other modes reveal the scan area and hide the title row so buckets are added one by one.
        if (outMode.equals("0")) {
            //获取医废信息
            View view = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
            adapter.setEmptyView(view);
            TextView tvEmpty = view.findViewById(R.id.tv_empty);
            tvEmpty.setText("暂无出库医废");
            view.findViewById(R.id.iv_empty).setVisibility(View.GONE);
            NetworkData();
        } else {
            ViewWire.setVisibility(View.GONE);
            llScan.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.GONE);
        }
        // Each gross change re-evaluates the submit button and switches the bold style and unit
        // label on or off depending on whether any text is present.
        etWight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                click();
                if (!TextUtils.isEmpty(editable)) {
                    etWight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvUnits.setVisibility(View.VISIBLE);
                } else {
                    etWight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvUnits.setVisibility(View.GONE);
                }
            }
        });
        // The outbound time is stamped once, when the page initialises, not when the record is
        // submitted.
        outStorageEntity.setOut_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        outStorageEntity.setOutstock_type(outMode);
    }

    /**
     * 获取网络数据
     */
    private void NetworkData() {
        // The only parameter is the token; the server decides which waste is pending.
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        CallNetworkInterface(params, "getOutStockInfo");
    }


    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;
    }


    @Override
    public void scanResult(String result) {
        // Bucket codes carry the BUCKET marker, which is stripped before lookup; they are only
        // accepted in mode "1".
        if (!TextUtils.isEmpty(result) && result.contains(BUCKET)) {
            if (outMode.equals("1")) {
                bucket(result.replace(BUCKET, ""));
            } else {
                toastUtils.show2("直接出库不用扫桶");
            }
        } else if (result.contains(PERSON)) {
            // A staff code is acted on only when click() reports a positive net weight and a
            // non-empty list; otherwise it is silently ignored.
            if (click()) {
                if (!isSubmit) {
                    isSubmit = true;
                    JudgePeople(result.replace(PERSON, ""));
                } else {
                    BeeAndVibrateManager.playBeeAndVibrate(mContext);
                    toastUtils.show2("请勿重复扫描");
                }
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * 获取扫描到的医废桶二维码信息
     *
     * @param code 二维码
     */
    private void bucket(String code) {
        // This lookup posts directly rather than through CallNetworkInterface, so its result is
        // handled in this callback and never reaches Success.
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("bucket_qrcode", code);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getBucketInfo"), params, new StringRequestCallback() {

            @Override
            protected void onSuccess(String result) {
                canWait();
                ScanBucketEntity scanBucketEntity = JSON.parseObject(result, ScanBucketEntity.class);
                // Type "00" is treated as a successful lookup; any other type shows the server
                // message.
                if (scanBucketEntity.getType().equals("00")) {
                    // A bucket must report both a positive item count and a positive weight; if
                    // either is zero it is rejected as empty and nothing is added.
                    if (scanBucketEntity.getDataJson().getIn_total_num() > 0 && scanBucketEntity.getDataJson().getIn_total_w() > 0) {
                        disposeData(scanBucketEntity.getDataJson());
                    } else {
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        toastUtils.show2("这是一个空桶");
                    }
                } else {
                    toastUtils.show2(scanBucketEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                canWait();
                Log.d(TAG, error.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    /**
     * Uids of buckets already accepted this session, used to reject a second scan of the same
     * bucket.
     */
    List<String> bucketUid = new ArrayList<>();

    /**
     * 处理获取到的医废桶数据
     * parameter state  0:重复的医废桶
     * parameter state  1:同种类的医废
     * parameter state  2:不同种类的医废
     */
    private void disposeData(ScanBucketEntity.DataJsonBean dataJson) {
        //是否是重复的医废桶
        int state;
        int position;
        // The first bucket always starts a new row; later ones are first checked for duplicates,
        // then matched by type.
        if (!MyUtils.isEmpty(list)) {
            //判断是否重复
            state = -1;
            for (String uid : bucketUid) {
                if (uid.equals(dataJson.getBucket_uid())) {
                    state = 0;
                    break;
                }
            }
            if (state == 0) {
                toastUtils.show2("请勿重复添加");
                return;
            }
            // The uid is recorded before the type match, so the bucket counts as seen whichever
            // branch follows.
            bucketUid.add(dataJson.getBucket_uid());
            //查询医废种类是否重复
            position = -1;
            // state is overwritten to 2 on each mismatch and set to 1 on the first match; for
            // example, with rows for types A and B, a type B bucket gives state 1 and position 1,
            // while a type C bucket ends with state 2.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getReg_type_code().equals(dataJson.getReg_type_code())) {
                    state = 1;
                    position = i;
                    //同种类医废
                    break;
                }
                state = 2;
                //不同种类医废
            }
            if (state == 1) {
                outmwListBeans.add(new OutmwListBean(dataJson.getBucket_uid()));
                list.get(position).setOut_bucket_sum(list.get(position).getOut_bucket_sum() + 1);
                // Weights are added as BigDecimal built from strings, so a row weight of "5.2"
                // plus a bucket of 3.1 gives "8.3" without binary rounding.
                BigDecimal bigDecimal = new BigDecimal(list.get(position).getOut_bucket_w()).add(new BigDecimal(String.valueOf(dataJson.getIn_total_w())));
                list.get(position).setOut_bucket_w(bigDecimal.toString());
                // Tare is recalculated from the total number of accepted buckets, not from the row
                // count.
                barrelsOfHeavy(outmwListBeans.size());
            } else {
                adddata(dataJson);
            }
        } else {
            bucketUid.add(dataJson.getBucket_uid());
            state = 2;
            adddata(dataJson);
        }
        if (state == 1 || state == 2) {
            // After every accepted bucket the gross reading and the net are cleared. Count and
            // total are taken from outmwListBeans and the running tatalWeight, not from the server.
            etWight.setText("");
            tvSuttle.setText("");
            tatalWeight = tatalWeight.add(new BigDecimal(String.valueOf(dataJson.getIn_total_w())));
            tvBag.setText(String.format("%s桶(%skg)", outmwListBeans.size(), tatalWeight.toString()));
            outStorageEntity.setOut_bucket_num(outmwListBeans.size() + "");
            outStorageEntity.setTotal_w(tatalWeight + "");
        }
        //出库按钮是否可用
        click();
        // Rows may have been changed in place rather than only appended, so the whole list is
        // refreshed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 添加医废桶数据
     */
    public void adddata(ScanBucketEntity.DataJsonBean dataJson) {
        // Each new type row starts with a count of 1 and the bucket's own weight; later buckets of
        // the same type are added to it by disposeData.
        outmwListBeans.add(new OutmwListBean(dataJson.getBucket_uid()));
        OutmwList outmwList = new OutmwList();
        outmwList.setBucket_uid(dataJson.getBucket_uid());
        outmwList.setOut_bucket_w(String.valueOf(dataJson.getIn_total_w()));
        outmwList.setOut_bucket_sum(1);
        outmwList.setReg_type_name(MyUtils.getTypeName(dataJson.getReg_type_code()));
        outmwList.setReg_type_code(dataJson.getReg_type_code());
        list.add(outmwList);
        llTotal.setVisibility(View.VISIBLE);
        barrelsOfHeavy(outmwListBeans.size());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_gain:
                // Lets a reading whose state text is "普通" be accepted once; getData restores "稳定"
                // after it takes a reading.
                WeightGain = "普通";
                break;
            case R.id.public_btn_sure:
                // Tare must be a number (not a lone ".") above zero before a staff scan is started.
                if (!tvBucketWeight.getText().toString().matches(".*\\d.*") || Double.parseDouble(tvBucketWeight.getText().toString()) <= 0) {
                    toastUtils.show("医废桶重不能小于或等于零");
                    return;
                }
                // When mode is "1" a camera scan is opened and its result arrives in
                // onActivityResult; otherwise the built-in scanner runs for 300 ms and reports
                // through scanResult.
                if (mode.equals("1")) {
                    MyUtils.openScan(mActivity, "请扫描回收人员码");
                } else {
                    scanner.scan_start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanner.scan_stop();
                        }
                    }, 300);
                }
                break;
            case R.id.tv_back:
                onback();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    private void onback() {
        // A non-empty list means an outbound is in progress, including a server list loaded in
        // mode "0", so leaving asks for confirmation first.
        if (!MyUtils.isEmpty(list)) {
            showYesNoDialog("警告", "当前出库未完成，您确定退出吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }, null);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles camera scan results; a result that is not a scan result is ignored, and one with
        // no contents, such as a cancelled scan, is passed to the base class.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String content = result.getContents();
                // Unlike scanResult, this path does not check click() before starting the submit
                // chain; it applies the same isSubmit guard.
                if (content.contains(PERSON)) {
                    if (!isSubmit) {
                        isSubmit = true;
                        JudgePeople(content.replace(PERSON, ""));
                    } else {
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        toastUtils.show2("请勿重复扫描");
                    }
                } else {
                    // A wrong code reopens the camera at once so the user can try again.
                    MyUtils.openScan(mActivity, "请扫描回收人员码");
                    toastUtils.show2("请扫描正确的二维码");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * 判断是否是回收公司人员
     *
     * @param code 获取到的二维码信息
     */
    private void JudgePeople(String code) {
        // The staff uid is stored on the record before the server confirms the person, so it is
        // already set when uploading() runs.
        outStorageEntity.setConnect_uid(code);
        showWait("提示", "正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", code);
        // Requests verification of the scanned person as user type "3".
        params.putParam("user_type", "3");
        CallNetworkInterface(params, "getUserInfo");
    }

    /**
     * 上传信息
     */
    private void uploading() {
        // Net weight is sent as the number shown without its unit, for example "7.80kg" becomes
        // "7.80".
        String suttle = tvSuttle.getText().toString().replace("kg", "");
        outStorageEntity.setActual_w(suttle);
        if (outMode.equals("1")) {
            //列表模式，添加医废列表数据
            outStorageEntity.setOutmw_list(outmwListBeans);
        }
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        // The whole record is sent as one JSON string under dataJson.
        params.putParam("dataJson", JSON.toJSONString(outStorageEntity));
        CallNetworkInterface(params, "mwOutStock");
    }

    @Override
    public void getData(String WeightData, String stableFlag, String stateText, String unit) {
        click();
        // A reading passes when its data is non-empty and either its state text matches WeightGain
        // or the flag is "ST". Only readings above zero after removing "+" are shown.
        if ((stateText.equals(WeightGain) || stableFlag.equals("ST")) && !TextUtils.isEmpty(WeightData)) {
            // Only "+" is removed, so "+012.30" becomes "012.30", which parses to 12.3 and is
            // shown as "012.30".
            String replace = WeightData.replace("+", "");
            if (Double.parseDouble(replace) > 0) {
                WeightGain = "稳定";
                tvUnits.setVisibility(View.VISIBLE);
                // Setting gross also fires the gross watcher, which re-evaluates the submit
                // button.
                etWight.setText(replace);
                etWight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                suttle(replace);
            }
        }

    }

    /**
     * Writes gross minus tare as "<value>kg". click() and uploading() later strip this suffix.
     * Nothing is written while tare is empty (no bucket scanned yet).
     */
    private void suttle(String replace) {
        if (!TextUtils.isEmpty(tvBucketWeight.getText())) {
            BigDecimal subtract = new BigDecimal(replace).subtract(new BigDecimal(tvBucketWeight.getText().toString()));
            tvSuttle.setText(String.format("%skg", subtract));
        }
    }

    /**
     * Connection events are not used on this page.
     */
    @Override
    public void getConnectionState(String address, boolean state) {

    }

    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    /**
     * Enables submit only when the net text is present, the list has rows and the net is above
     * zero; for example "7.80kg" enables it while "-1.20kg" disables it. The return value is what
     * scanResult uses to gate staff scans.
     */
    public boolean click() {
        String suttle = tvSuttle.getText().toString().replace("kg", "");
        if (TextUtils.isEmpty(tvSuttle.getText().toString()) || MyUtils.isEmpty(list) || Double.parseDouble(suttle) <= 0) {
            publicBtnSure.setEnabled(false);
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.bg_grayccc));
            return false;
        } else {
            publicBtnSure.setEnabled(true);
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
            return true;
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_out_storage;
    }
}
