/*
 * Drives a screen where waste bags are registered one at a time. A type (picked, scanned, or
 * preset when mode is "1") and a scale reading fill the form. Confirming builds a MwCodeEntity,
 * prints its label and adds it to the session list, and the per-type and total summaries are then
 * recomputed. Scanning a traceability code that matches a listed bag opens an edit dialog. While
 * that dialog is open, isModification sends scans and readings to it rather than the form, and
 * index marks the entry it will replace. Finishing posts the whole list as one check-in request.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Base.WeightBaseActivity;
import com.caltario.medicalwasteapp.Entity.BottomEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwCheckInEntity;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.Interface.BackValueMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.PrinterUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.ChangeInformationDialog;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.caltario.medicalwasteapp.View.SelectWasteTypeDialog;
import com.caltario.medicalwasteapp.View.WasteBottomDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends WeightBaseActivity implements View.OnClickListener {

    private PrinterUtils printerUtils;
    private WasteBottomDialog bottomDialog;
    private TextView tvOffice, tvGotoTime, tvScan1, tvWeigh2, tvHint,
            tvUnits, tvPrint3,
            tvSelectType, tvWasteType, etWeight, tvAnew, tvConfirm, tvAnewPrint;
    private ImageView ivShopping;
    private TextView ivQuantity;
    private SelectWasteTypeDialog selectWasteTypeDialog;
    /**
     * Scale state text that getData accepts besides the "ST" flag; the gain button swaps in
     * another text, and setData restores this default after each accepted reading, so that swap
     * covers one reading.
     */
    private String WeightGain = "稳定";

    private MwCodeEntity mwCodeEntity;
    /**
     * Bags registered in this session, in the order added; the summaries, the edit lookup, the
     * exit warning and the final upload all read it.
     */
    private List<MwCodeEntity> list = new ArrayList<>();

    /**
     * Five summary slots for type codes "01" to "05"; showBottomData overwrites them by position,
     * so their order must match its index mapping.
     */
    private List<BottomEntity> bottomEntityList = new ArrayList<>();

    private MwCheckInEntity mwCheckInEntity;
    private IsFinshDialog finshDialog;
    private ChangeInformationDialog informationDialog;
    /**
     * Position in list of the bag being edited, or -1 when none is; set by waste and cleared on
     * cancel or after a reprint.
     */
    private int index = -1;
    /**
     * When true, scanned types and scale readings go to the edit dialog rather than the main form.
     */
    private boolean isModification = false;
    private TextView tvWasteInformation;

    /**
     * Arrival time sent with the check-in; it comes from the intent, or is the moment the screen
     * opened.
     */
    private String arrive;
    private LinearLayout llAnew;

    @Override
    public int setContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    @Override
    public void getConnectionState(String address, boolean isConnection) {

    }

    @Override
    public void scanResult(String code) {
        super.scanResult(code);
        if (!TextUtils.isEmpty(code)) {
            // TYPE is checked before the traceability link, so a code containing both is treated
            // as a type code; each prefix is stripped before the rest is used.
            if (code.contains(TYPE)) {
                code = code.replace(TYPE, "");
                modification(code);
            } else if (code.contains(LoginEntity.getDataJson().getTraceabilityH5Link())) {
                code = code.replace(LoginEntity.getDataJson().getTraceabilityH5Link(), "");
                waste(code);
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * Applies a waste type code. While editing, it goes to the edit dialog. Otherwise the form
     * shows the type's name and keeps the code in the view's tag, which confirm later reads as the
     * bag's type.
     */
    private void modification(String code) {
        if (isModification) {
            informationDialog.setValuetype(code);
        } else {
            tvConfirm.setVisibility(View.VISIBLE);
            llAnew.setVisibility(View.GONE);

            tvWasteType.setText(MyUtils.getTypeName(code));
            tvWasteType.setTag(code);
            tvWasteType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvScan1.setBackground(getResources().getDrawable(R.drawable.ic_done));
        }
    }

    @Override
    protected void pdaMode() {
        super.pdaMode();
        // Scanner-device layout: the manual type picker and gain button are hidden, and the labels
        // name the hardware keys that onKeyDown handles.
        tvSelectType.setText("扫描类型");
        findViewById(R.id.tv_select).setVisibility(View.GONE);
        findViewById(R.id.tv_gain).setVisibility(View.GONE);
        tvConfirm.setText("打印标签并添加(右键)");
        tvWasteType.setHint("请扫描");
        tvAnew.setText("完成登记(左键)");
    }

    @Override
    protected void initData() {
        arrive = getIntent().getStringExtra("arrive");
        // With no arrival time in the intent, the current time is used as arrival and shown as a
        // start time, and the arrival row is hidden.
        if (!TextUtils.isEmpty(arrive)) {
            tvGotoTime.setText(arrive);
            tvOffice.setText(getIntent().getStringExtra("name"));
        } else {
            tvOffice.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvGotoTime.setVisibility(View.GONE);
            arrive = DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            tvOffice.setText(String.format("开始时间：%s", arrive));
        }

        bottomEntityList.add(new BottomEntity("01", 0));
        bottomEntityList.add(new BottomEntity("02", 0));
        bottomEntityList.add(new BottomEntity("03", 0));
        bottomEntityList.add(new BottomEntity("04", 0));
        bottomEntityList.add(new BottomEntity("05", 0));

        // Any weight text change marks the weigh step done; showBottomData clears the text and
        // then resets the icon and typeface itself, so that order matters.
        etWeight.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvWeigh2.setBackground(getResources().getDrawable(R.drawable.ic_done));
                etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvOffice = findViewById(R.id.tv_office);
        tvGotoTime = findViewById(R.id.tv_goto_time);

        tvScan1 = findViewById(R.id.tv_scan1);
        tvWeigh2 = findViewById(R.id.tv_weigh2);
        tvHint = findViewById(R.id.tv_hint);
        tvUnits = findViewById(R.id.tv_units);
        tvPrint3 = findViewById(R.id.tv_print3);
        tvSelectType = findViewById(R.id.tv_select_type);
        tvWasteType = findViewById(R.id.tv_waste_type);

        llAnew = findViewById(R.id.ll_anew);
        findViewById(R.id.tv_anew2).setOnClickListener(this);
        findViewById(R.id.tv_select).setOnClickListener(this);
        findViewById(R.id.rl_status).setOnClickListener(this);
        etWeight = findViewById(R.id.et_weight);
        findViewById(R.id.tv_gain).setOnClickListener(this);
        tvAnew = findViewById(R.id.tv_anew);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvAnewPrint = findViewById(R.id.tv_anew_print);
        ivShopping = findViewById(R.id.iv_shopping);
        ivQuantity = findViewById(R.id.iv_quantity);
        tvAnewPrint.setOnClickListener(this);
        tvAnew.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvWasteInformation = findViewById(R.id.tv_waste_information);

        selectWasteTypeDialog = new SelectWasteTypeDialog(mContext);
        // The office name from the intent is passed to the printer helper; the same extra is sent
        // later as the office name in the check-in.
        printerUtils = new PrinterUtils(mActivity, getIntent().getStringExtra("name"));
        bottomDialog = new WasteBottomDialog(mContext, "1", mode);
        finshDialog = new IsFinshDialog(mActivity, 2);
        informationDialog = new ChangeInformationDialog(mContext, "1", mode);
        // In mode "1" the type starts preset to code "02" with its label, so a bag can be
        // confirmed after weighing alone; in other modes the type step shows in-progress until a
        // type is chosen.
        if (mode.equals("1")) {
            tvWasteType.setText("感染性");
            tvWasteType.setTag("02");
            tvWasteType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            tvScan1.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        }
        selectWasteTypeDialog.setOnItemClickListener(new BackValueMonitor() {
            @Override
            public void onClick(String value) {
                modification(value);
            }
        });
        // A click in the summary dialog opens the camera scanner, whose result comes back through
        // onActivityResult.
        bottomDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                MyUtils.openScan(RegisterActivity.this, "请扫描溯源码");
            }
        });

    }

    @Override
    public void getData(String weight, String stableFlag, String stateText, String unit) {
        // Parse errors, for example a non-numeric weight, land in the catch below rather than
        // reaching the handler.
        try {
            // Only readings whose state text equals WeightGain, or whose flag is "ST", are
            // used; zero and negative readings are dropped. For example "+1.25" becomes "1.25" and
            // is shown.
            if (stateText.equals(WeightGain) || stableFlag.equals("ST")) {
                if (!TextUtils.isEmpty(weight)) {
                    weight = weight.replace("+", "");
                    if (Double.parseDouble(weight) > 0) {
                        Message message = new Message();
                        message.obj = weight;
                        mHandler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The retry passes an empty weight and state text "解析失败", which match neither check,
            // so it sends nothing and cannot repeat.
            getData("", "err", "解析失败", "err");
        }
    }

    /**
     * Readings are passed through this handler so that setData updates the views on the thread the
     * activity was created on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setData((String) msg.obj);
        }
    };

    /**
     * Puts an accepted reading into the edit dialog while editing, or into the weight field
     * otherwise, and resets the accepted state text to its default.
     */
    private void setData(String value) {
        WeightGain = "稳定";
        if (isModification) {
            informationDialog.setValueweigth(value);
        } else {
            etWeight.setText(value);
            tvWeigh2.setBackground(getResources().getDrawable(R.drawable.ic_done));
            etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvUnits.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only proceeds when MyUtils.isFastClick() returns true, guarding the upload against
            // repeated taps.
            case R.id.tv_anew:
                if (MyUtils.isFastClick()) {
                    HandoverReport();
                }
                break;
            case R.id.tv_back:
                onback();
                break;
            case R.id.tv_anew2:
            // Both reprint buttons pass type "3", which prints the last confirmed bag again
            // without changing the list.
            case R.id.tv_anew_print:
                showCustomizeDialog(mwCodeEntity, "3");
                break;
            case R.id.tv_gain:
                WeightGain = "普通";
                break;
            case R.id.tv_select:
                selectWasteTypeDialog.show();
                selectWasteTypeDialog.setData(tvWasteType.getText().toString());
                break;
            case R.id.rl_status:
                // The summary dialog opens only once at least one bag is registered.
                if (!MyUtils.isEmpty(list)) {
                    bottomDialog.show();
                    bottomDialog.notifyDataSetChanged();
                }
                break;
            case R.id.tv_confirm:
                if (isMayPrint()) {
                    confirm();
                }

                break;

        }
    }

    /**
     * Checks in order: a type is shown, a weight is present, then the weight with "kg" removed
     * contains no letters and is above zero. A toast names the first failing check.
     */
    public boolean isMayPrint() {
        if (TextUtils.isEmpty(tvWasteType.getText())) {
            toastUtils.show2("请选择医废类型");
            return false;
        } else if (TextUtils.isEmpty(etWeight.getText())) {
            toastUtils.show2("请获取医废重量");
            return false;
        } else {
            String mweight = etWeight.getText().toString().replace("kg", "");
            if (MyUtils.judgeContainsStr(mweight) || Double.parseDouble(mweight) <= 0) {
                toastUtils.show2("请获取正确的重量");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Marks the print step done and builds the new bag from the type tag, the typed weight, the
     * current time and a fresh UID; the bag is kept in mwCodeEntity so the reprint buttons can
     * reuse it.
     */
    private void confirm() {
        tvPrint3.setBackground(getResources().getDrawable(R.drawable.ic_done));
        String mweight = etWeight.getText().toString().replace("kg", "");
        mwCodeEntity = new MwCodeEntity((String) tvWasteType.getTag(), mweight,
                DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"), MyUtils.getUID());
        showCustomizeDialog(mwCodeEntity, "1");

    }

    /**
     * The type decides what follows printing: "1" appends the bag, "2" ends an edit by clearing
     * index and refreshing the summaries, "3" only prints. When the "Hotupdate" preference is true
     * (its default), that follow-up runs in the printer's callback after printing. Otherwise it
     * runs first and printing through duhuakang comes after.
     */
    private void showCustomizeDialog(MwCodeEntity mwCodeEntity, final String type) {
        if (UtilPreferences.getBoolean(mContext, "Hotupdate", true)) {
            printerUtils.startPrinter(mwCodeEntity, new Monitor() {
                @Override
                public void onClick() {
                    if (type.equals("1")) {
                        adddata();
                    } else if (type.equals("2")) {
                        index = -1;
                        showBottomData();
                    }
                }
            });
        } else {
            if (type.equals("1")) {
                adddata();
            } else if (type.equals("2")) {
                index = -1;
                showBottomData();
            }
            printerUtils.duhuakang(mwCodeEntity);
        }
    }

    /**
     * Appends the confirmed bag, shows the reprint and finish buttons, refreshes the summaries and
     * relabels confirm to say each further bag is printed and added.
     */
    private void adddata() {

        list.add(mwCodeEntity);
        tvAnewPrint.setVisibility(View.VISIBLE);
        tvAnew.setVisibility(View.VISIBLE);
        showBottomData();
        if (mode.equals("1")) {
            tvConfirm.setText("打印并添加");
        } else {
            tvConfirm.setText("打印并添加(右键)");
        }

    }

    /**
     * Recomputes the summaries from list on every call rather than tracking running totals, so
     * adds and edits both come out right. Weights are summed as BigDecimal to avoid float
     * rounding.
     */
    private void showBottomData() {
        // 重量
        BigDecimal typedata01 = new BigDecimal("0");
        BigDecimal typedata02 = new BigDecimal("0");
        BigDecimal typedata03 = new BigDecimal("0");
        BigDecimal typedata04 = new BigDecimal("0");
        BigDecimal typedata05 = new BigDecimal("0");
        // 数量
        int quantity01 = 0;
        int quantity02 = 0;
        int quantity03 = 0;
        int quantity04 = 0;
        int quantity05 = 0;
        for (MwCodeEntity item : list) {
            String reg_type_code = item.getReg_type_code();
            int typeIndex = -1;
            // Maps the type code to a slot; codes outside "01" to "05" leave -1, so those bags are
            // skipped here but still counted in the total below.
            switch (reg_type_code) {
                case "01":
                    typeIndex = 0;
                    break;
                case "02":
                    typeIndex = 1;
                    break;
                case "03":
                    typeIndex = 2;
                    break;
                case "04":
                    typeIndex = 3;
                    break;
                case "05":
                    typeIndex = 4;
                    break;
                default:
            }

            switch (typeIndex) {
                case 0:
                    quantity01 += 1;
                    typedata01 = typedata01.add(new BigDecimal(item.getReg_weight()));
                    break;
                case 1:
                    quantity02 += 1;
                    typedata02 = typedata02.add(new BigDecimal(item.getReg_weight()));
                    break;
                case 2:
                    quantity03 += 1;
                    typedata03 = typedata03.add(new BigDecimal(item.getReg_weight()));
                    break;
                case 3:
                    quantity04 += 1;
                    typedata04 = typedata04.add(new BigDecimal(item.getReg_weight()));
                    break;
                case 4:
                    quantity05 += 1;
                    typedata05 = typedata05.add(new BigDecimal(item.getReg_weight()));
                    break;
                default:
                    break;
            }

        }

        // Example: two "02" bags weighing "1.25" and "0.5" give slot 1 a count of 2 and weight
        // "1.75", while untouched slots show count 0 and weight "0".
        bottomEntityList.set(0, new BottomEntity("01", quantity01, typedata01.toString()));
        bottomEntityList.set(1, new BottomEntity("02", quantity02, typedata02.toString()));
        bottomEntityList.set(2, new BottomEntity("03", quantity03, typedata03.toString()));
        bottomEntityList.set(3, new BottomEntity("04", quantity04, typedata04.toString()));
        bottomEntityList.set(4, new BottomEntity("05", quantity05, typedata05.toString()));

        bottomDialog.setNewData(bottomEntityList);
        bottomDialog.notifyDataSetChanged();

        // The total starts at "0.0" and counts every bag; with the bags above the text becomes 2
        // bags with 1.75 kg.
        BigDecimal totalWeight = new BigDecimal("0.0");
        for (MwCodeEntity item : list) {
            totalWeight = totalWeight.add(new BigDecimal(item.getReg_weight()));
        }
        ivQuantity.setVisibility(View.VISIBLE);
        ivQuantity.setText(String.valueOf(list.size()));
        tvWasteInformation.setText(String.format("%s袋(%skg)", list.size(), totalWeight.toString()));

        // Clearing the weight fires the text watcher, which marks the weigh step done, so the
        // lines after it must run afterwards to put the weigh and print steps back to in-progress.
        etWeight.setText("");
        tvUnits.setVisibility(View.GONE);
        etWeight.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tvWeigh2.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        tvPrint3.setBackground(getResources().getDrawable(R.drawable.ic_ing));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the camera scan started from the summary dialog. Contents that lack the
        // traceability link show a toast and reopen the scanner. A result with no contents is
        // passed to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                String code = result.getContents();
                if (code.contains(LoginEntity.getDataJson().getTraceabilityH5Link())) {
                    code = code.replace(LoginEntity.getDataJson().getTraceabilityH5Link(), "");
                    waste(code);
                } else {
                    toastUtils.show2("请扫描正确的二维码");
                    MyUtils.openScan(this, "请扫描溯源码");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Looks up the scanned traceability code among this session's bags by mw_code and, on a match,
     * opens the edit dialog filled with that bag. A code from outside the session only shows a
     * toast.
     */
    private void waste(String code) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMw_code().equals(code)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            isModification = true;
            informationDialog.show();
            informationDialog.setValue(list.get(index));
            // The dialog's save action stores the edited bag and reprints it through
            // modifiedValue.
            informationDialog.setOnItemClickListener(new Monitor() {
                @Override
                public void onClick() {
                    informationDialog.setStstus();
                    modifiedValue();
                }
            });
            // Dialog buttons report "1" to cancel the edit, "2" to open the type picker with the
            // dialog's current type, and "3" to accept the next reading under the alternate state
            // text.
            informationDialog.setOnClickListener(new BackValueMonitor() {
                @Override
                public void onClick(String value) {
                    if (value.equals("1")) {
                        isModification = false;
                        informationDialog.setStstus();
                        informationDialog.dismiss();
                        index = -1;
                    } else if (value.equals("2")) {
                        selectWasteTypeDialog.show();
                        selectWasteTypeDialog.setData(informationDialog.getvalue2());
                    } else if (value.equals("3")) {
                        WeightGain = "普通";
                    }
                }
            });
            // In the dialog, back cancels the edit and volume-up saves it, mirroring the buttons;
            // both return true so the key goes no further.
            informationDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        index = -1;
                        isModification = false;
                        informationDialog.setStstus();
                        informationDialog.dismiss();
                        return true;
                    }

                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        modifiedValue();
                        return true;
                    }
                    return false;
                }
            });

        } else {
            toastUtils.show2("这不是本次登记的医废");
        }
    }


    /**
     * 修改后覆盖数据
     */
    private void modifiedValue() {
        // Replaces the bag at index with the dialog's edited copy, then reprints it with type "2",
        // which clears index and refreshes the summaries.
        isModification = false;
        list.set(index, informationDialog.getvalue());
        informationDialog.dismiss();
        showCustomizeDialog(list.get(index), "2");
    }

    /**
     * 处理list数据
     */
    private void disposezData() {
        // Walks the list and, when an entry has the same mw_code as the next one, drops one of the
        // pair. Stepping i back rechecks that position, so a run like A, A, B shrinks to A, B.
        // This changes list itself, not a copy.
        mwCheckInEntity = new MwCheckInEntity();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                if (list.get(i).getMw_code().equals(list.get(i + 1).getMw_code())) {
                    list.remove(list.get(i));
                    i--;
                }
            }
        }
        mwCheckInEntity.setMw_list(list);
        mwCheckInEntity.setReg_leave_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        // The bag source is 1 when the login data's IfDirectRecovery is "1", and 2 for any other
        // value.
        if (LoginEntity.getDataJson().getIfDirectRecovery().equals("1")) {
            mwCheckInEntity.setMw_source(1);
        } else {
            mwCheckInEntity.setMw_source(2);
        }
        mwCheckInEntity.setReg_arrive_time(arrive);
        mwCheckInEntity.setReg_office_name(getIntent().getStringExtra("name"));
        mwCheckInEntity.setReg_office_uid(getIntent().getStringExtra("code"));
    }

    /**
     * Shows a wait dialog and builds the check-in from the list. It then posts the check-in as
     * JSON with the token to the "mwCheckIn" endpoint. A response type of "00" opens the success
     * dialog; any other type shows the server's message.
     */
    private void HandoverReport() {
        showWait("提示", "正在加载");
        disposezData();
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("dataJson", JSON.toJSONString(mwCheckInEntity));
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwCheckIn"), requestParams, new StringRequestCallback() {
            @Override
            protected void onSuccess(String string) {
                // The wait dialog is closed first on both success and failure, so a toast or
                // dialog never appears behind it.
                canWait();
                BaseEntity baseEntity = JSON.parseObject(string, BaseEntity.class);
                if (baseEntity.getType().equals("00")) {
                    finshDialog.show();
                    finshDialog.setvalue(R.drawable.ic_correct, "登记成功", "");
                } else {
                    toastUtils.show2(baseEntity.getMess());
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
    public void onBackPressed() {
        onback();
    }

    /**
     * Exiting while bags are registered asks for confirmation, since those bags have not been
     * uploaded; with an empty list the screen closes at once.
     */
    private void onback() {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up confirms the current bag the same way the confirm button does; the key is
        // consumed even when validation fails, so the system volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isMayPrint()) {
                confirm();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume-down uploads only when the list is non-empty and isFastClick allows it, and
            // it is always consumed.
            if (!MyUtils.isEmpty(list)) {
                if (MyUtils.isFastClick()) {
                    HandoverReport();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
