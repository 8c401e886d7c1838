/*
 * Registers a batch of medical-waste bags by pairing each scanned trace code with a scale reading,
 * then posts the batch to the server. A code arrives through scanResult or a camera result. It is
 * checked against the local list and then against the getMwDetails service, and is recorded with
 * an empty weight. The next accepted scale reading, which getData posts to the main thread through
 * mHandler, fills that empty weight. Rescanning a code that already has a weight opens an edit
 * dialog that takes the next reading. list is the submitted record, and bottomList mirrors only
 * the weighed bags for the summary dialog.
 */
package com.caltario.medicalwasteapp.UI;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Base.WeightBaseActivity;
import com.caltario.medicalwasteapp.Entity.BottomEntity2;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwCheckInEntity;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Interface.BackValueMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.ChangeInformationDialog;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.caltario.medicalwasteapp.View.WasteBottomDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that owns the pending registration. Closing it with unsent entries asks for confirmation
 * first.
 */
public class NewRegisterActivity extends WeightBaseActivity implements View.OnClickListener {
    private TextView tvScan, tvWeight, tvOffice, tvGotoTime, tvHint, tvWasteType, tvSelect, etWeight, tvGain, tvConfirm, ivQuantity, tvWasteInformation;
    private MwCheckInEntity mwCheckInEntity;
    private WasteBottomDialog wasteBottomDialog;
    /**
     * WeightGain is the state text a reading must match to be accepted; setData sets it back to
     * the stable text after each accepted reading.
     */
    private String WeightGain = "稳定", arrive, mType, mCode;
    private ChangeInformationDialog informationDialog;
    /**
     * While true, accepted readings go to the edit dialog instead of the last unweighed bag.
     */
    private boolean isModification = false;
    /**
     * One entry per accepted code, in scan order; an empty reg_weight marks the bag still waiting
     * for the scale.
     */
    private List<MwCodeEntity> list = new ArrayList<>();
    private List<BottomEntity2> bottomList = new ArrayList<>();
    /**
     * Set to 1 by tv_select and to 3 by the bottom dialog before the camera scanner opens;
     * onActivityResult uses it to choose between recording a new bag and editing a weight.
     */
    private int scanType;
    private IsFinshDialog finshDialog;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() { //创建消息处理器对象
        @Override
        public void handleMessage(Message msg) {//在这里处理传过来的消息

            setData((String) msg.obj);
        }
    };
    /**
     * Limits the "scan first" toast to once per stretch of readings that have no bag waiting.
     */
    private boolean isFirst = true;

    @Override
    public void scanResult(String result) {
        super.scanResult(result);
        // Scanned content is a query string without its leading "?", so a "?" is prepended for
        // Uri.parse to read mwCode and type from it.
        if (!TextUtils.isEmpty(result)) {
            if (result.contains("mwCode")) {
                verify(String.format("?%s", result));
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }

    }

    private void verify(String result) {//检验条码
        String mw_Code = Uri.parse(result).getQueryParameter("mwCode");
        boolean isEqual = false;
        // A code already in the list is treated as a request to edit its weight, not as a new bag.
        for (MwCodeEntity entity : list) {//验证当前条码是否重复扫描
            if (entity.getMw_code().equals(mw_Code)) {
                isEqual = true;
                break;
            }
        }
        if (isEqual) {//重复扫描是修改重量的码
            modification(mw_Code);
        } else {
            waste(mw_Code, result);
        }
    }

    /**
     * Submits the whole list to mwCheckIn. Here a type of "00" means success, the opposite of its
     * meaning in waste.
     */
    private void HandoverReport() {
        showWait("提示", "正在加载");
        // Rebuilds mwCheckInEntity from the current list on every submission.
        disposezData();
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dataJson", JSON.toJSONString(mwCheckInEntity));
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwCheckIn"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String responseBody) {
                canWait();

                BaseEntity entity = JSON.parseObject(responseBody, BaseEntity.class);
                if (entity.getType().equals("00")) {
                    finshDialog.show();
                    finshDialog.setvalue(R.drawable.ic_correct, "登记成功", "");
                } else {
                    toastUtils.show2(entity.getMess());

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

    private void waste(String uid, String result) {//扫描源码
        // This check matters on the camera path, where onActivityResult calls waste without going
        // through verify.
        for (MwCodeEntity entity : list) {
            if (uid.equals(entity.getMw_code())) {//验证当前条码是否重复扫描
                MyUtils.openScan(this, "请扫描溯源码");
                toastUtils.show2("请勿重复扫描");
                return;
            }
        }
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("mw_qrcode", uid);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getMwDetails"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String responseBody) {
                canWait();

                MwVerificationEntity mwEntity = JSON.parseObject(responseBody, MwVerificationEntity.class);

                // A type of "00" from the details lookup rejects the code as already used. In mode
                // "1" (camera) the scanner reopens for another try.
                if (mwEntity.getType().equals("00")) {//验证条码
                    toastUtils.show2("该码已被使用,请重新扫描");
                    if (mode.equals("1")) {
                        MyUtils.openScan(NewRegisterActivity.this, "请扫描溯源码");
                    }
                } else {
                    // The bag type comes from the scanned text, not from the server response.
                    mType = Uri.parse(result).getQueryParameter("type");
                    mCode = uid;
                    succeed();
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

    private void succeed() {
        // The empty weight string makes this entry the one that the next accepted reading fills in
        // setData.
        list.add(new MwCodeEntity(mType, "", DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"), mCode));
        tvWeight.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        etWeight.setText("");
        etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvScan.setBackground(getResources().getDrawable(R.drawable.ic_done));
        tvWasteType.setText(MyUtils.getTypeName(mType));
        tvWasteType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A null parse result means the result did not come from the scanner; it is neither
        // handled here nor passed to super.
        if (scanResult != null) {
            if (scanResult.getContents() != null) {
                String updateUrl = scanResult.getContents();
                if (updateUrl.contains("mwCode")) {
                    updateUrl = String.format("?%s", updateUrl);  //解析前面少了
                    String mw_Code = Uri.parse(updateUrl).getQueryParameter("mwCode");
                    // scanType 1 records a new bag, scanType 3 edits an existing one; any other
                    // value ignores the code.
                    if (scanType == 1) {
                        waste(mw_Code, updateUrl);
                    } else if (scanType == 3) {
                        modification(mw_Code);
                    }

                } else {
                    // The scanner reopens on unrecognised content so the user can try again at
                    // once.
                    MyUtils.openScan(mActivity, "请扫描医废溯源码");
                    toastUtils.show2("请扫描正确的二维码");
                }


            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void modification(String mw_Code) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMw_code().equals(mw_Code)) {
                index = i;
                break;
            }
        }
        // Only a bag that already has a weight can be edited. A scanned but unweighed bag is left
        // alone, and its pending reading still fills it through setData.
        if (index != -1 && !TextUtils.isEmpty(list.get(index).getReg_weight())) {//如果有重量说明是修改重量
            if (index != -1) {
                // From here the next accepted reading goes to informationDialog.setValueweigth
                // instead of a new bag.
                isModification = true;
                informationDialog.show();
                informationDialog.setValue(list.get(index).getReg_weight());
            }
            // The listeners are set again on each edit so they capture this bag's index.
            int finalIndex = index;
            informationDialog.setOnItemClickListener(new Monitor() {
                @Override
                public void onClick() {
                    modifiedValue(finalIndex);
                }
            });
            informationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back cancels the edit and clears isModification, so later readings go back
                    // to new bags; volume up saves, the same as the dialog's confirm.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        isModification = false;
                        informationDialog.setStstus();
                        informationDialog.dismiss();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        modifiedValue(finalIndex);
                        return true;
                    } else {
                        return false; //默认返回 false
                    }
                }
            });
            informationDialog.setOnClickListener(new BackValueMonitor<String>() {
                @Override
                public void onClick(String type) {
                    // Any type other than "1" lets one unstable reading through, the same as
                    // tv_gain.
                    if (type.equals("1")) {
                        informationDialog.dismiss();
                    } else {
                        WeightGain = "普通";
                    }
                }
            });
        }
    }

    /**
     * Writes the dialog weight into the list entry at finalIndex and into the bottomList row of
     * the same code, then refreshes the dialog rows and the total.
     */
    private void modifiedValue(int finalIndex) {
        isModification = false;

        // bottomList rows are matched by code, so every row with this code gets the new weight.
        list.get(finalIndex).setReg_weight(informationDialog.getweight());
        for (BottomEntity2 bottom : bottomList) {
            if (bottom.getUid().equals(list.get(finalIndex).getMw_code())) {
                bottom.setWeight(informationDialog.getweight());
            }
        }
        wasteBottomDialog.setNewData2(bottomList);
        wasteBottomDialog.notifyDataSetChanged2();
        informationDialog.dismiss();
        // Recomputes the total so the summary line shows the edited weight.
        Modifytheweight();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.rl_status).setOnClickListener(this);
        tvScan = findViewById(R.id.tv_scan);
        tvWeight = findViewById(R.id.tv_weight);
        tvOffice = findViewById(R.id.tv_office);
        tvGotoTime = findViewById(R.id.tv_goto_time);
        tvHint = findViewById(R.id.tv_hint);
        tvWasteType = findViewById(R.id.tv_waste_type);
        tvSelect = findViewById(R.id.tv_select);
        etWeight = findViewById(R.id.et_weight);
        tvGain = findViewById(R.id.tv_gain);
        tvConfirm = findViewById(R.id.tv_confirm);
        ivQuantity = findViewById(R.id.iv_quantity);
        tvWasteInformation = findViewById(R.id.tv_waste_information);
        tvGain.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Both dialogs get the same "2" and the current mode as this screen.
        wasteBottomDialog = new WasteBottomDialog(mContext, "2", mode);
        informationDialog = new ChangeInformationDialog(mContext, "2", mode);
        finshDialog = new IsFinshDialog(mActivity, 2);
        // Tapping a row in the bag list starts a camera scan in edit mode (scanType 3).
        wasteBottomDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                scanType = 3;
                MyUtils.openScan(NewRegisterActivity.this, "请扫描医废溯源码");

            }
        });

    }

    @Override
    protected void initData() {
        arrive = getIntent().getStringExtra("arrive");
        // When the caller gives an arrival time, it is shown with the office name. Otherwise the
        // current time is used as the arrival time and shown as the start time in the office
        // field.
        if (!TextUtils.isEmpty(arrive)) {
            tvGotoTime.setText(arrive);
            tvOffice.setText(getIntent().getStringExtra("name"));
        } else {
            tvGotoTime.setVisibility(View.GONE);
            arrive = DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            tvOffice.setText(String.format("开始时间：%s", arrive));
        }
    }

    @Override
    protected void pdaMode() {
        super.pdaMode();
        // Manual scan and the unstable-reading override are hidden, and submission is moved to the
        // right key.
        findViewById(R.id.tv_select).setVisibility(View.GONE);
        findViewById(R.id.tv_gain).setVisibility(View.GONE);
        tvConfirm.setText("完成登记(右键)");
    }

    @Override
    public void getData(String weight, String stableFlag, String stateText, String unit) {
        // Readings pass only when the state text equals WeightGain or the flag is "ST". Setting
        // WeightGain to the other string (via tv_gain or the edit dialog) lets one non-"ST"
        // reading through, because setData resets it on every accepted reading.
        if (stateText.equals(WeightGain) || stableFlag.equals("ST")) {
            if (!TextUtils.isEmpty(weight)) {
                // Readings may carry a leading "+"; zero and negative weights are dropped, so an
                // empty scale never fills a bag.
                weight = weight.replace("+", "");
                if (Double.parseDouble(weight) > 0) {
                    Message msg = new Message();
                    msg.obj = weight;
                    mHandler.sendMessage(msg);
                }

            }

        }
    }

    private void setData(String weight) {
        // The override from tv_gain or the edit dialog lasts for one accepted reading only.
        WeightGain = "稳定";
        if (isModification) {
            informationDialog.setValueweigth(weight);
        } else {
            if (!MyUtils.isEmpty(list)) {
                // A reading is taken only when the newest entry is still unweighed. A reading that
                // arrives after the last bag is weighed triggers the "scan first" toast, once.
                if (TextUtils.isEmpty(list.get(list.size() - 1).getReg_weight())) {
                    setBottom(weight);
                    // Set back to true so that the next reading with no bag waiting shows the
                    // toast again.
                    isFirst = true;
                    return;
                }

            }
            if (isFirst) {
                isFirst = false;
                toastUtils.show("请先扫码");
            }
        }
    }

    private void setBottom(String weight) {

        // bottomList holds only the weighed bags, so modifiedValue finds a bag's row by its code.
        list.get(list.size() - 1).setReg_weight(weight);
        bottomList.add(new BottomEntity2(mType, mCode, weight));
        tvWeight.setBackground(getResources().getDrawable(R.drawable.ic_done));
        etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        etWeight.setText(String.format("%skg", weight));
        wasteBottomDialog.setNewData2(bottomList);
        wasteBottomDialog.notifyDataSetChanged2();
        ivQuantity.setText(String.valueOf(bottomList.size()));
        ivQuantity.setVisibility(View.VISIBLE);

        Modifytheweight();
        // After a second the display resets to the ready-to-scan state, leaving the recorded
        // values untouched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                etWeight.setText("");
                etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvWasteType.setText("");
                tvWasteType.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvScan.setBackground(getResources().getDrawable(R.drawable.ic_ing));
                tvWeight.setBackground(getResources().getDrawable(R.drawable.ic_ing));

            }
        }, 1000);
    }

    private void Modifytheweight() {
        // BigDecimal adds the weight strings exactly. For bags weighed "0.35" and "0.20" the sum
        // is 0.55, and with those two bags in the list the line reads "2袋(0.55kg)". The bag count
        // is list.size(), which includes a scanned bag not yet weighed.
        BigDecimal mw_check = new BigDecimal("0.0");
        for (MwCodeEntity entity : list) {

            if (!TextUtils.isEmpty(entity.getReg_weight())) {
                mw_check = mw_check.add(new BigDecimal(entity.getReg_weight()));
            }
        }
        tvWasteInformation.setText(String.format("%s袋(%skg)", list.size(), mw_check.toString()));
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_new_register;
    }

    @Override
    public void getConnectionInfo(String name, String mac) {
        Log.d("hello", name + mac);
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    private void onback() {
        // Leaving with any entries in the list, weighed or not, asks for confirmation, because
        // they would be lost.
        if (!MyUtils.isEmpty(list)) {
            showYesNoDialog("警告", "当前登记未完成，您确定退出吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onback();
                break;
            case R.id.rl_status:
                if (!MyUtils.isEmpty(list)) {
                    wasteBottomDialog.show();
                    // The list is refreshed again after 400 ms, once the dialog is on screen.
                    wasteBottomDialog.notifyDataSetChanged2();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wasteBottomDialog.notifyDataSetChanged2();
                        }
                    }, 400);
                }
                break;
            case R.id.tv_gain:
                WeightGain = "普通";
                break;
            case R.id.tv_select:
                scanType = 1;
                MyUtils.openScan(this, "请扫描医废溯源码");
                break;

            case R.id.tv_confirm:
                if (MyUtils.isEmpty(list)) {
                    toastUtils.show2("请先登记医废");
                } else {
                    // isFastClick gates repeated taps so one tap sends one submission.
                    if (MyUtils.isFastClick()) {
                        HandoverReport();
                    }
                }
                break;
            default:
                break;
        }

    }

    private void disposezData() {
        mwCheckInEntity = new MwCheckInEntity();


        // Where an entry's code equals the next entry's code, the earlier entry is removed before
        // the list is sent.
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                if (list.get(i).getMw_code().equals(list.get(i + 1).getMw_code())) {
                    list.remove(list.get(i));
                }
            }
        }
        mwCheckInEntity.setMw_list(list);
        mwCheckInEntity.setReg_leave_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

        // The source is 1 when the logged-in account's ifDirectRecovery is "1", and 2 otherwise.
        if (LoginEntity.getDataJson().getIfDirectRecovery().equals("1")) {
            mwCheckInEntity.setMw_source(1);
        } else {
            mwCheckInEntity.setMw_source(2);
        }
        mwCheckInEntity.setReg_arrive_time(arrive);
        // Office name and uid come from the launching intent.
        mwCheckInEntity.setReg_office_name(getIntent().getStringExtra("name"));
        mwCheckInEntity.setReg_office_uid(getIntent().getStringExtra("code"));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up submits like tv_confirm and is consumed even when the list is empty.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (MyUtils.isEmpty(list)) {
                toastUtils.show2("请先登记医废");
            } else {
                if (MyUtils.isFastClick()) {
                    HandoverReport();
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 模拟称重数据，用于调试
    public void simulateWeighing(View v) {
        // Produces a whole number from 10 to 99 and divides it by 100. For example, 37 gives
        // "0.37", which is sent as "+0.37" with the stable flag "ST". getData strips the "+", so
        // it passes as a stable reading.
        String valueOf = String.valueOf((int) (Math.random() * 90 + 10));
        BigDecimal bigDecimal = new BigDecimal(valueOf);
        BigDecimal divide = bigDecimal.divide(new BigDecimal("100"));
        getData("+" + divide.toString(), "ST", "稳定", "");
    }
}
