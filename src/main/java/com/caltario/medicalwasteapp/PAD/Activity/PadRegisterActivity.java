/*
 * Records medical-waste bags for one office on a scale-equipped pad, then submits them as one
 * check-in. Scanning a waste code checks it with `getMwDetails` and adds an unweighed row to
 * `list`. Scale readings from the base class are handed to `mHandler`, which opens the weighing
 * dialog; confirming the weight updates the per-type and overall totals. Scanning a person code
 * after the connect button looks the person up through `getUserInfo`, and the `Success` callback
 * posts the whole `bean` to `mwCheckIn`.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Entity.MwCheckInEntity;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Entity.PadWasteBean;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.PAD.Adapter.WasteDataAdapter;
import com.caltario.medicalwasteapp.PAD.Adapter.WasteTypeAdapter;
import com.caltario.medicalwasteapp.PAD.Base.BasePWeightActivity;
import com.caltario.medicalwasteapp.PAD.View.PadConnectDialog;
import com.caltario.medicalwasteapp.PAD.View.PadFinishDialog;
import com.caltario.medicalwasteapp.PAD.View.PadHintDialog;
import com.caltario.medicalwasteapp.PAD.View.PadRegisterDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The weight "0.00" marks a bag that is not yet weighed, and only the last row of `list` can be in
 * that state. `waste` refuses a new scan while the last row is unweighed, and a person scan is
 * refused in that case too.
 */
public class PadRegisterActivity extends BasePWeightActivity implements View.OnClickListener {

    private ImageView tvState1, tvState2;

    private RecyclerView rvType, rvWaste;

    private TextView tvOffice, tvBga, tvWeight;
    private PadRegisterDialog dialog;
    private WasteTypeAdapter wasteTypeAdapter;

    private WasteDataAdapter wasteDataAdapter;

    /**
     * Five per-category summaries, filled by `getData()`; the results of `MyUtils.getTypeIndex`
     * are used as positions in this list.
     */
    private List<PadWasteBean> wasteBeanList = new ArrayList<>();

    /**
     * Scanned bags in scan order; the same list backs `wasteDataAdapter` and becomes `bean`'s
     * `mw_list` on submit.
     */
    private List<MwCodeEntity> list = new ArrayList<>();

    /**
     * Type and code of the most recently accepted scan, set by `waste` before `succeed` adds the
     * row; `setData` and `confirm` read `mType` for the bag being weighed.
     */
    private String mType, mCode;

    /**
     * `isSubmit` blocks a second person lookup until `error` clears it; `isUpSpring` turns true
     * after the connect button and stops waste codes from being taken.
     */
    private boolean isSubmit, isUpSpring;

    /**
     * Check-in payload, built up in stages: arrival time and office in `initData`, person uid in
     * `JudgePeople`, and leave time, bag list and source in `getUserInfo`.
     */
    private MwCheckInEntity bean = new MwCheckInEntity();

    private PadFinishDialog finishDialog;

    private PadHintDialog hintDialog;

    private String userName;

    private PadConnectDialog connectDialog;

    @Override
    public void Success(String apiName, String response) {
        // Keeps the person's name for the success dialog, then sends the check-in that the person
        // lookup was waiting for.
        PersonnelEntity entity = JSON.parseObject(response, PersonnelEntity.class);
        userName = entity.getDataJson().getUserName();
        getUserInfo();
    }

    /**
     * Posts the check-in. Both `isSubmit` and the `list` contents must still be in place when this
     * runs.
     */
    private void getUserInfo() {
        bean.setReg_leave_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        // 去掉相邻的重复医废码
        for (int i = 0; i < list.size(); i++) {
            // If two neighbouring rows share a code, the earlier one is removed. For example, [A,
            // A, B] becomes [A, B] at i = 0.
            if (i < list.size() - 1) {
                if (list.get(i).getMw_code().equals(list.get(i + 1).getMw_code())) {
                    list.remove(list.get(i));
                }
            }
        }
        bean.setMw_list(list);
        bean.setMw_source(1);
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dataJson", JSON.toJSONString(bean));
        // A failure or a non-"00" reply calls `error("mwCheckIn")`, which clears `isSubmit` so
        // that a person scan can retry the submission.
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwCheckIn"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                canWait();
                BaseEntity baseEntity = JSON.parseObject(response, BaseEntity.class);
                // Type "00" means the check-in was accepted; any other type shows the server's
                // message and lets the person code be scanned again.
                if (baseEntity.getType().equals("00")) {
                    //上报成功
                    connectDialog.show();
                    connectDialog.setValue(userName, null);
                } else {
                    error("mwCheckIn");
                    toastUtils.show2(baseEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                error("mwCheckIn");
                canWait();
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_register;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvState1 = findViewById(R.id.tv_state1);
        tvState2 = findViewById(R.id.tv_state2);
        rvType = findViewById(R.id.rv_type);
        tvOffice = findViewById(R.id.tv_office);
        rvWaste = findViewById(R.id.rv_waste);
        tvBga = findViewById(R.id.tv_bga);
        tvWeight = findViewById(R.id.tv_weight);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        dialog = new PadRegisterDialog(mActivity);
        hintDialog = new PadHintDialog(mActivity);
        connectDialog = new PadConnectDialog(mActivity);
        // The office name comes from the launching intent and is also copied into `bean` in
        // `initData`.
        tvOffice.setText(getIntent().getStringExtra("office"));
        // Codes scanned while the hint dialog is open go through the same `scanResult` path as
        // other scans.
        hintDialog.onScanKeyManager(new PadHintDialog.OnScanValueListener() {
            @Override
            public void onScanValue(String scanValue) {
                scanResult(scanValue);
            }
        });
    }

    @Override
    protected void initData() {
        // The category rows must exist before `wasteTypeAdapter` is built on them.
        getData();
        finishDialog = new PadFinishDialog(this, "3");
        wasteDataAdapter = new WasteDataAdapter(list);
        rvWaste.setAdapter(wasteDataAdapter);
        rvWaste.setLayoutManager(new LinearLayoutManager(this));
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.pad_empty, null);
        wasteDataAdapter.setEmptyView(emptyView);
        wasteTypeAdapter = new WasteTypeAdapter(wasteBeanList);
        rvType.setAdapter(wasteTypeAdapter);
        rvType.setLayoutManager(new LinearLayoutManager(this));
        // Arrival time is stamped when the screen opens. Leave time is stamped only when the
        // check-in is sent.
        bean.setReg_arrive_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        bean.setReg_office_name(getIntent().getStringExtra("office"));
        bean.setReg_office_uid(getIntent().getStringExtra("officeCode"));
        wasteDataAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                finishDialog.show();
                finishDialog.setValue("确定删除这条数据吗?", new PadFinishDialog.Pass() {
                    @Override
                    public void onGetValue() {
                        //判断医废的类型
                        int index = MyUtils.getTypeIndex(list.get(position).getReg_type_code());
                        // Deletion reverses confirm: a weighed bag and its weight leave the type
                        // total and the overall total, and the bag leaves the scale's reading.
                        BigDecimal bigDecimal = new BigDecimal(list.get(position).getReg_weight());
                        //袋数
                        if (!list.get(position).getReg_weight().equals("0.00")) {
                            // An unweighed row was never counted as a bag, so the count drops only
                            // for a weighed row. Its weight of 0.00 also leaves the totals
                            // unchanged.
                            wasteBeanList.get(index).setBag(wasteBeanList.get(index).getBag() - 1);
                        }
                        //对应分类的重量
                        BigDecimal w = new BigDecimal(wasteBeanList.get(index).getWeight()).subtract(bigDecimal);
                        wasteBeanList.get(index).setWeight(w.toString());
                        //总重量
                        BigDecimal total = new BigDecimal(tvWeight.getText().toString()).subtract(bigDecimal);
                        // Example: if the total is 5.30 and the row weighed 2.30, the total
                        // becomes 3.00.
                        tvWeight.setText(total.toString());
                        //移除数据
                        list.remove(position);
                        // The bag counter shows the row count, which includes any unweighed last
                        // row.
                        tvBga.setText(String.valueOf(list.size()));
                        wasteTypeAdapter.notifyDataSetChanged();
                        wasteDataAdapter.notifyDataSetChanged();
                        //上一次称的重量（删除上一条需要相减）
                        lastWeight = lastWeight.subtract(bigDecimal);
                    }
                });
            }
        });
    }

    @Override
    public void error(String apiName) {
        super.error(apiName);
        // Clears the submit guard only for the two calls in the submission chain. Other failures
        // leave it as it is.
        if (apiName.equals("getUserInfo") || apiName.equals("mwCheckIn")) isSubmit = false;
    }

    @Override
    public void scanResult(String scanValue) {
        super.scanResult(scanValue);
        try {
            if (!TextUtils.isEmpty(scanValue)) {
                // Waste codes are taken only before the connect button sets `isUpSpring`. After
                // that, a waste code that isn't a person code gets the wrong-code message.
                if (scanValue.contains("mwCode") && !isUpSpring) {
                    verify(scanValue);
                }
                //执行判断人员操作
                else if (scanValue.contains(PERSON)) {
                    // The last row still at 0.00 means a bag is on the scale but unconfirmed, so
                    // submission waits.
                    if (list.size() > 0 && list.get(list.size() - 1).getReg_weight().equals("0.00")) {
                        toastUtils.show2("请先称重");
                        return;
                    }
                    if (list.size() > 0) {
                        // Only the first person scan starts a lookup. Later scans are ignored
                        // until `error` resets the flag.
                        if (isSubmit == false) {
                            isSubmit = true;
                            JudgePeople(scanValue.replace(PERSON, ""));
                        }
                    } else {
                        toastUtils.show2("你还没登记医废");
                    }
                } else {
                    toastUtils.show2("请扫描正确的二维码");
                }
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private void JudgePeople(String result) {
        hintDialog.dismiss();
        bean.setJoin_man_uid(result);
        showWait("提示", "正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", result);
        // The reply comes back through the base class. On success, `Success` runs, and on failure,
        // `error("getUserInfo")` runs.
        CallNetworkInterface(params, "getUserInfo");
    }

    private void verify(final String mValue) {
        try {
            // A leading "?" lets `Uri` parse the scanned text as a query string. For example,
            // "mwCode=X&type=Y" gives `mwCode` X, and `waste` later reads `type` from it.
            String code = String.format("?%s", mValue);
            Uri mCodeResult = Uri.parse(code);
            waste(mCodeResult.getQueryParameter("mwCode"), code);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Before any network call, this rejects a code that is already listed and rejects any scan
     * while the previous bag is unweighed.
     */
    private void waste(final String mValue, final String query) {
        try {
            for (MwCodeEntity bean : list) {
                if (mValue.equals(bean.getMw_code())) {
                    toastUtils.show2("请勿重复扫描");
                    return;
                }
            }
            // Keeps at most one unweighed row, at the end of the list.
            if (list.size() > 0 && list.get(list.size() - 1).getReg_weight().equals("0.00")) {
                toastUtils.show2("上袋医废还未称重");
                return;
            }
            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("mw_qrcode", mValue);
            RequestFactory.getRequestManager().post(HttpUtils.getURL("getMwDetails"), params, new StringRequestCallback() {
                @Override
                protected void onSuccess(String response) {
                    canWait();
                    MwVerificationEntity bean = JSON.parseObject(response, MwVerificationEntity.class);
                    // Type "00" means the server already knows the code, so it is refused. Any
                    // other reply accepts the scan.
                    if (bean.getType().equals("00")) {
                        toastUtils.show2("该码已被使用,请重新扫描");
                    } else {
                        // Re-parses the prefixed query to read the waste type that was sent
                        // alongside the code.
                        Uri mCodeResult = Uri.parse(query);
                        mType = mCodeResult.getQueryParameter("type");
                        mCode = mValue;
                        succeed();
                    }
                }

                @Override
                protected void onFailure(Throwable e) {
                    canWait();
                    Log.d(TAG, e.toString());
                    toastUtils.show2("连接服务器出错");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Step icon 1 shows as active and step 2 as grey until `confirm` marks the weighing done.
     */
    private void succeed() {
        try {
            tvState1.setImageResource(R.drawable.ic_1);
            tvState2.setImageResource(R.drawable.ic_2hui);
            // The new row starts at "0.00". This value drives `getData` to open the weighing
            // dialog on the next scale reading.
            list.add(new MwCodeEntity(mType, "0.00", DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"),mCode));
            rvWaste.getLayoutManager().scrollToPosition(list.size() - 1);
            wasteDataAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Gross scale reading after the last confirmed bag. Each bag's net weight is the current
     * reading minus this value.
     */
    private BigDecimal lastWeight = new BigDecimal("0.00");

    /**
     * Allows only one stable baseline reading to set `lastWeight`. Both branches of `getData`
     * clear it, and nothing sets it back.
     */
    private boolean isCan = true;

    @Override
    public void getData(String weight, String stableFlag, String stateText, String unit) {
        //如果列表还有（应该是最后一条数据）没称重的，就展示最新的数值
        if (!TextUtils.isEmpty(weight) && list.size() > 0 && list.get(list.size() - 1).getReg_weight().equals("0.00")) {
            // Each non-empty reading, taken while the last row is unweighed, is passed through
            // `mHandler` to `setData` with the raw reading.
            Message message = new Message();
            message.obj = weight;
            mHandler.sendMessage(message);
            isCan = false;
        }
        //判断是否稳定，并取第一次值
        if (!TextUtils.isEmpty(weight) && (stateText.equals("稳定") || stableFlag.equals("ST"))&& isCan) {
            // Drops a leading plus sign so that `Double.parseDouble` and `BigDecimal` accept the
            // reading.
            weight = weight.replace("+", "");
            //大于0，才有意义
            if (Double.parseDouble(weight) > 0) {
                // Readings of zero or less do not set the baseline and leave `isCan` true, so a
                // later positive stable reading can still set it.
                isCan = false;
                //获取上一次称的重量
                lastWeight = new BigDecimal(weight);
            }
        }
    }

    /**
     * Example: with `lastWeight` 1.20 and a reading of "+3.50", the dialog offers 2.30 for
     * `mType`.
     */
    private void setData(String weight) {
        weight = weight.replace("+", "");
        dialog.show();
        /**
         *获取现在的重量
         */
        BigDecimal valueBigDecimal = new BigDecimal(weight);
        //用这次的重量减去上次的重量  就是这一次的实际重量
        BigDecimal ultimately = valueBigDecimal.subtract(lastWeight);
        dialog.initData(mType, ultimately.toString(), new PadRegisterDialog.Pass() {
            @Override
            public void onGetValue(int status) {
                if (status == 0) {
                    // A net weight of zero or less, such as an unchanged reading, cannot be
                    // confirmed. The dialog stays open.
                    if (ultimately.doubleValue() > 0) {
                        confirm(ultimately, valueBigDecimal);
                        dialog.dismiss();
                    } else {
                        toastUtils.show("重量必须大于0");
                    }
                } else {
                    finishDialog.show();
                    finishDialog.setValue("确定删除这条数据吗?", "删除后需重新扫码", new PadFinishDialog.Pass() {
                        @Override
                        public void onGetValue() {
                            // Choosing delete drops the unweighed last row, so that bag must be
                            // scanned again.
                            list.remove(list.size() - 1);
                            wasteDataAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills in the last row's weight and adds one bag plus the net weight to its category and to
     * the overall total.
     */
    private void confirm(BigDecimal netWeight, BigDecimal grossWeight) {
        tvState2.setImageResource(R.drawable.ic_2);
        list.get(list.size() - 1).setReg_weight(netWeight.toString());
        //分类袋数和重量
        wasteBeanList.get(MyUtils.getTypeIndex(mType)).setBag(wasteBeanList.get(MyUtils.getTypeIndex(mType)).getBag() + 1);
        // Category weights are kept as strings and added as `BigDecimal`, so a value such as "0"
        // plus 2.30 gives "2.30".
        BigDecimal w = new BigDecimal(wasteBeanList.get(MyUtils.getTypeIndex(mType)).getWeight()).add(netWeight);
        wasteBeanList.get(MyUtils.getTypeIndex(mType)).setWeight(w.toString());
        //总重量和袋数
        BigDecimal total = new BigDecimal(tvWeight.getText().toString()).add(netWeight);
        tvWeight.setText(total.toString());
        tvBga.setText(String.valueOf(list.size()));
        wasteTypeAdapter.notifyDataSetChanged();
        wasteDataAdapter.notifyDataSetChanged();
        // Moves the baseline to this gross reading. Example: after confirming at 3.50, the next
        // bag read at 5.00 weighs 1.50.
        lastWeight = grossWeight;
    }

    /**
     * Created with the activity's thread looper, so `setData` and its dialog run on that thread
     * for each message from `getData`.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String weight = (String) msg.obj;
            setData(weight);
        }
    };

    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    private void getData() {
        // The order of these rows must match the indexes that `MyUtils.getTypeIndex` returns for
        // waste types.
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_ganran, "感染性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_bingli, "病理性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_yaowu, "药物性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_sunshang, "损伤性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_huaxue, "化学性", 0, "0"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onback();
                break;
            case R.id.btn_connect:
                hintDialog.show();
                // After this, only person codes are acted on, and they can arrive through the hint
                // dialog's scan listener.
                isUpSpring = true;
                break;
        }
    }


    @Override
    public void onBackPressed() {
        onback();
    }

    private void onback() {
        // A non-empty list gets a leave-confirmation dialog. An empty list closes the screen at
        // once.
        if (!MyUtils.isEmpty(list)) {
            PadFinishDialog padFinishDialog = new PadFinishDialog(mActivity, "2");
            padFinishDialog.show();
            padFinishDialog.setValue("当前登记未完成，您确定退出吗？");
        } else {
            finish();
        }
    }
}
