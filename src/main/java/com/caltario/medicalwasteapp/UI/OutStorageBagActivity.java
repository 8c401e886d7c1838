/*
 * Android screen that checks medical-waste bags out of storage, either all pending bags at once
 * (mode "0") or bag by bag through scans (mode "1"). On start it requests the pending bags and
 * flattens the reply into one lookup list. In mode "1", each scanned bag code is matched against
 * that list and added to per-type groups and a running total. A weight from the scale or typed in,
 * plus a non-empty group list, enables scanning the collector's personal code. That scan looks the
 * person up, then uploads the checkout and shows a success dialog, with `isSubmit` blocking repeat
 * submissions until an error clears it.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.ScanAndWeightActivity;
import com.caltario.medicalwasteapp.Entity.BagOutBean;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.OutStorageEntity;
import com.caltario.medicalwasteapp.Entity.OutgrListBean;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OutStorageBagActivity extends ScanAndWeightActivity implements View.OnClickListener {
    /**
     * Per-type groups shown by the adapter. In mode "0" they come straight from the server; in
     * mode "1" they are built up by `addBagList` as bags are scanned. `click()` and `onback()`
     * treat an empty list as "nothing to check out".
     */
    private List<OutgrListBean> list = new ArrayList<>();
    private LinearLayout llTitle, llScan;
    private DecoratedBarcodeView inBucketTitleScan;
    private RecyclerView rvStorage;
    private BaseQuickAdapter adapter;
    private TextView tvBag, etWight, tvUnits, tvTopHint, tvGain, publicBtnSure;
    private IsFinshDialog finshDialog;
    private View ViewWire;
    /**
     * Every pending bag from the server reply, each carrying its group's type name. Mode "1"
     * searches it for scanned codes; mode "0" uploads it whole.
     */
    private List<Mwlist> mwListBeans = new ArrayList<>();
    /**
     * Bags scanned so far in mode "1". `waste()` rejects codes already in here, so each bag is
     * counted once.
     */
    private List<Mwlist> partList = new ArrayList<>();
    //提交出库信息
    private OutStorageEntity outStorageEntity = new OutStorageEntity();
    //当前出库模式
    private String outMode;
    //总重量
    private BigDecimal tatalWeight = new BigDecimal("0.00");
    //接受的称重状态
    private String WeightGain = "稳定";
    /**
     * Set when a personal code starts the lookup and upload. It is cleared only by an error on
     * "getUserInfo" or "grassRootsMwOutStock", so a second scan during or after a submit just
     * beeps.
     */
    private boolean isSubmit = false;


    @Override
    public int setContentLayout() {
        return R.layout.activity_out_storage;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // "0" or "1", as passed by the mode selection screen. If the extra is missing, `initData`
        // fails on `equals`.
        outMode = getIntent().getStringExtra("mode");
        findViewById(R.id.tv_back).setOnClickListener(this);

        llTitle = findViewById(R.id.ll_title);
        llScan = findViewById(R.id.ll_scan);
        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);
        rvStorage = findViewById(R.id.rv_storage);
        tvBag = findViewById(R.id.tv_bag);
        etWight = findViewById(R.id.et_allup);
        tvTopHint = findViewById(R.id.tv_top_hint);
        tvGain = findViewById(R.id.tv_gain);
        publicBtnSure = findViewById(R.id.public_btn_sure);
        tvGain.setOnClickListener(this);
        ViewWire = findViewById(R.id.View_wire);
        tvUnits = findViewById(R.id.tv_units);
        publicBtnSure.setOnClickListener(this);
        publicBtnSure.setText("扫回收公司人员码");
        tvTopHint.setText("扫描医废袋二维码开始出库");
        tvBag.setText("0袋");

        finshDialog = new IsFinshDialog(mActivity, 2);
        // The adapter must exist before `click()` and `pdaMode` use it. `click()` here disables
        // the button because the weight field starts empty.
        setList();
        click();
    }

    @Override
    protected void pdaMode() {
        super.pdaMode();
        publicBtnSure.setText("扫回收公司人员码(扫描键)");
        View hintView = LayoutInflater.from(mContext).inflate(R.layout.include_hint, null);
        // Replaces the list's empty view with a hint layout when the device runs in scanner-key
        // mode.
        adapter.setEmptyView(hintView);
    }

    @Override
    protected void initData() {
        // Mode "0" shows the server list with its own empty message. Mode "1" hides the title row
        // and shows the scan area instead.
        if (outMode.equals("0")) {
            View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_history, null);
            ((TextView) emptyView.findViewById(R.id.tv_empty)).setText("暂无出库医废");
            emptyView.findViewById(R.id.iv_empty).setVisibility(View.GONE);
            adapter.setEmptyView(emptyView);
        } else {
            ViewWire.setVisibility(View.GONE);
            llScan.setVisibility(View.VISIBLE);
            llTitle.setVisibility(View.GONE);
        }
        NetworkData();
        // Any weight edit, whether typed, set by the scale or cleared by a scan, re-checks whether
        // the submit button may be enabled.
        etWight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                click();
                if (!TextUtils.isEmpty(s)) {
                    etWight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvUnits.setVisibility(View.VISIBLE);
                } else {
                    etWight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    tvUnits.setVisibility(View.GONE);
                }
            }
        });
        //当前时间
        outStorageEntity.setOut_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        // Records the chosen mode ("0" or "1") in the upload.
        outStorageEntity.setOutstock_type(outMode);
    }


    /**
     * 获取待出库医废信息
     */
    private void NetworkData() {
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        // The reply arrives in `Success` or `error` under this same tag.
        CallNetworkInterface(params, "getGrassRootsOutStockInfo");
    }

    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;
    }


    @Override
    protected void error(String tag) {
        super.error(tag);
        // Lets the collector's code be scanned again after a failed person lookup or a failed
        // upload.
        if (tag.equals("getUserInfo") || tag.equals("grassRootsMwOutStock")) {
            isSubmit = false;
        }
    }

    @Override
    public void Success(String tag, String json) {
        if (tag.equals("getGrassRootsOutStockInfo")) {
            BagOutBean bean = JSON.parseObject(json, BagOutBean.class);
            BagOutBean.DataJsonBean dataJson = bean.getDataJson();
            this.list = bean.getDataJson().getOutgr_list();
            // Flattens groups into single bags, copying the group's type name into each so a
            // scanned bag can be regrouped later.
            for (OutgrListBean outgrListBean : list) {
                for (Mwlist mwlist : outgrListBean.getMwgr_list()) {
                    mwListBeans.add(new Mwlist(mwlist.getInstock_weight(), mwlist.getMw_code(), outgrListBean.getMw_type_name()));
                }
            }
            if (outMode.equals("0")) {
                adapter.setNewData(list);
                // Shows the server's totals, e.g. 12 bags weighing 30.5 give "12袋(30.5kg)", and
                // stores them for the upload.
                tvBag.setText(String.format("%s袋(%skg)", dataJson.getTotal_num(), dataJson.getTotal_w()));
                outStorageEntity.setOut_stock_bag_sum(String.valueOf(dataJson.getTotal_num()));
                outStorageEntity.setTotal_w(String.valueOf(dataJson.getTotal_w()));
            } else {
                // Mode "1" starts with no groups; they are rebuilt from scans while `mwListBeans`
                // keeps the full set.
                list.clear();
            }
        } else if (tag.equals("getUserInfo")) {
            // A successful person lookup goes straight on to the upload.
            uploading();
        } else {
            // Any other successful tag here is the upload reply. It closes the mode selection
            // screen and shows the success dialog.
            manager.finishActivity(OutStorageModeActivity.class);
            finshDialog.show();
            finshDialog.setvalue(R.drawable.ic_correct, "出库成功", "");
            //关闭选择模式页面
            manager.finishActivity(OutStorageModeActivity.class);
        }
    }

    /**
     * 扫描结果
     *
     * @param result
     */
    @Override
    public void scanResult(final String result) {
        //扫描的是否是医废
        if (result.contains("mwCode")) {
            // The code is read as a query string by prefixing "?", e.g. "mwCode=A1&t=2" becomes
            // "?mwCode=A1&t=2" and yields "A1".
            if (outMode.equals("1")) {
                Uri uri = Uri.parse(String.format("?%s", result));
                String mwCode = uri.getQueryParameter("mwCode");
                waste(mwCode);
            } else {
                toastUtils.show2("直接出库不用扫袋");
            }

        } else if (result.contains(PERSON)) {//扫描人员码
            // The personal code is acted on only when `click()` finds both a weight and at least
            // one group; otherwise the scan is ignored without a message.
            if (click()) {
                //出库数据上传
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
     * Checks the scanned code against bags already taken. An empty `partList` goes straight to
     * `addData`.
     */
    private void waste(String wasteId) {
        //已添加过的医废不重复添加
        if (!MyUtils.isEmpty(partList)) {
            boolean isFound = false;
            for (Mwlist mwlist : partList) {
                if (mwlist.getMw_code().equals(wasteId)) {
                    isFound = true;
                    break;
                }
            }
            if (isFound) {
                toastUtils.show2("请勿重复添加");
            } else {
                addData(wasteId);
            }
        } else {
            addData(wasteId);
        }
    }

    /**
     * Linear search of the pending bags by code. The first match is recorded, its weight added and
     * its type group updated.
     */
    private void addData(String wasteId) {
        boolean isFound = false;
        for (Mwlist mwlist : mwListBeans) {
            if (mwlist.getMw_code().equals(wasteId)) {
                isFound = true;
                partList.add(mwlist);
                tatalWeight = tatalWeight.add(new BigDecimal(mwlist.getInstock_weight()));
                addBagList(mwlist);
                break;
            }
        }
        // An unknown code gets a toast, but the weight field is still cleared and the totals
        // redrawn below.
        if (!isFound) {
            toastUtils.show2("这不是本次登记的医废");
        }
        // Clearing the weight fires the watcher, which disables submit. The weight therefore has
        // to be entered again after the last bag, e.g. two bags of 1.25 and 2.5 show "2袋(3.75kg)"
        // with an empty weight.
        etWight.setText("");
        tvBag.setText(String.format("%s袋(%skg)", partList.size(), tatalWeight.toString()));
        outStorageEntity.setTotal_w(tatalWeight.toString());
        outStorageEntity.setOut_stock_bag_sum(String.valueOf(partList.size()));
    }

    /**
     * Groups by type name. An existing group gets one more bag and its weight added; an unseen
     * type starts a new group with count 1.
     */
    private void addBagList(Mwlist mwlist) {
        if (!MyUtils.isEmpty(list)) {
            boolean isFound = false;
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMw_type_name().equals(mwlist.getType_name())) {
                    isFound = true;
                    index = i;
                    break;
                }
            }
            if (isFound) {
                list.get(index).setTotal_num(list.get(index).getTotal_num() + 1);
                // Adds through `BigDecimal` of the double's string form to avoid binary drift,
                // e.g. 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004, then stores the result
                // back as a double.
                BigDecimal instock_weight = new BigDecimal(String.valueOf(list.get(index).getTotal_w())).add(new BigDecimal(mwlist.getInstock_weight()));
                list.get(index).setTotal_w(Double.parseDouble(instock_weight.toString()));
            } else {
                list.add(new OutgrListBean(mwlist.getType_name(), 1, Double.parseDouble(mwlist.getInstock_weight())));
            }
        } else {
            list.add(new OutgrListBean(mwlist.getType_name(), 1, Double.parseDouble(mwlist.getInstock_weight())));
        }
        // Hands the list to the adapter so it shows this instance, since `Success` replaced the
        // one the adapter was built with.
        adapter.setNewData(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gain:
                WeightGain = "普通";
                break;
            case R.id.public_btn_sure:
                // Branches on the inherited `mode`, not `outMode`. "1" opens the camera scanner;
                // otherwise the hardware scanner is started and stopped again after 300 ms.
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
        // Asks for confirmation whenever groups exist, which in mode "0" means whenever the server
        // returned pending bags. Cancel does nothing.
        if (!MyUtils.isEmpty(list)) {
            showYesNoDialog("警告", "当前出库未完成，您确定退出吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    },
                    null);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the camera scanner's result. A null content, such as a cancelled scan, is passed
        // to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() == null) {
                //没扫到结果
                super.onActivityResult(requestCode, resultCode, intent);
                // 处理返回按钮事件
            } else {
                //扫到了
                String tempStr = result.getContents();
                // Same double-submit guard as `scanResult`, but without the `click()` check.
                if (tempStr.contains(PERSON)) {//扫描人员码
                    //出库数据上传
                    if (!isSubmit) {
                        isSubmit = true;
                        JudgePeople(tempStr.replace(PERSON, ""));
                    } else {
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        toastUtils.show2("请勿重复扫描");

                    }
                } else {
                    // Reopens the camera for another try after a non-person code.
                    MyUtils.openScan(mActivity, "请扫描回收人员码");
                    toastUtils.show2("请扫描正确的二维码");
                }
            }
        }
    }

    /**
     * 判断人员的是否正确
     *
     * @param value
     */
    private void JudgePeople(String value) {
        // The scanned code is stored as the connected user before the lookup, so the upload
        // carries it.
        outStorageEntity.setConnect_uid(value);
        showWait("提示", "正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", value);
        params.putParam("user_type", "3");
        CallNetworkInterface(params, "getUserInfo");
    }

    /**
     * 上传出库信息
     */
    private void uploading() {
        // The weight field text is sent as-is. Mode "1" sends only the scanned bags; any other
        // mode sends every pending bag.
        outStorageEntity.setActual_w(etWight.getText().toString());
        if (outMode.equals("1")) {
            outStorageEntity.setMwgr_list(partList);
        } else {
            outStorageEntity.setMwgr_list(mwListBeans);
        }
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dataJson", JSON.toJSONString(outStorageEntity));
        CallNetworkInterface(params, "grassRootsMwOutStock");
    }

    /**
     * Accepts a scale reading with a value when its state matches WeightGain or stableFlag is "ST".
     * A "+" prefix is stripped, e.g. "+12.50" is shown as "12.50". Zero and negative
     * readings are ignored, and each accepted reading resets WeightGain to "稳定".
     */
    @Override
    public void getData(String weight, String stableFlag, String stateText, String units) {
        // Refreshes the button first. `setText` below fires the watcher, which checks it again. A
        // weight that is not numeric after stripping "+" makes `parseDouble` throw.
        click();
        if ((stateText.equals(WeightGain) || stableFlag.equals("ST")) && !TextUtils.isEmpty(weight)) {
            weight = weight.replace("+", "");
            double v = Double.parseDouble(weight);
            if (v > 0) {
                WeightGain = "稳定";
                tvUnits.setVisibility(View.VISIBLE);
                etWight.setText(weight);
                etWight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    @Override
    public void getConnectionState(String address, boolean connectionState) {
    }

    @Override
    public void getConnectionInfo(String name, String mac) {
    }


    /**
     * Returns whether submission is allowed: non-empty weight text and at least one group. It also
     * enables the button and sets its background to match.
     */
    public boolean click() {
        if (!TextUtils.isEmpty(etWight.getText().toString()) && !MyUtils.isEmpty(list)) {
            publicBtnSure.setEnabled(true);
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
            return true;
        } else {
            publicBtnSure.setEnabled(false);
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.bg_grayccc));
            return false;
        }
    }

    private void setList() {
        adapter = new BaseQuickAdapter<OutgrListBean, BaseViewHolder>(R.layout.item_outstorage, list) {
            @Override
            protected void convert(BaseViewHolder helper, OutgrListBean item, int position) {
                // Each row shows a type's bag count and weight, e.g. "3袋(7.5kg)".
                helper.setText(R.id.tv_bag, String.format("%s袋(%skg)", item.getTotal_num(), item.getTotal_w()));
                helper.setText(R.id.tv_type, item.getMw_type_name());
            }
        };
        rvStorage.setLayoutManager(new LinearLayoutManager(mContext));
        rvStorage.setAdapter(adapter);
    }
}
