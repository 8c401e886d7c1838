/*
 * Runs the tablet screen for taking medical waste out of storage, in one of two modes chosen by
 * the "type" extra. Mode "1" loads every pending row at once from getOutStockInfo, while mode "2"
 * builds rows one scanned bucket at a time from getBucketInfo. The net weight is the gross weight,
 * typed or read from the Bluetooth scale, minus a tare equal to the bucket count times the
 * per-bucket tare. Scans from the hardware key stream and from the hint dialog both go through
 * scanResult. A person code checks the form and calls getUserInfo; when that succeeds, the whole
 * outStorageEntity is posted to mwOutStock.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.OutStorageEntity;
import com.caltario.medicalwasteapp.Entity.OutmwBeanEntity;
import com.caltario.medicalwasteapp.Entity.OutmwList;
import com.caltario.medicalwasteapp.Entity.OutmwListBean;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.PAD.Base.BasePWeight2Activity;
import com.caltario.medicalwasteapp.PAD.Utils.ScanKeyManager;
import com.caltario.medicalwasteapp.PAD.View.PadFinishDialog;
import com.caltario.medicalwasteapp.PAD.View.PadHintDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容:Pad直出
 */
public class AllOutStockActivity extends BasePWeight2Activity implements View.OnClickListener {

    /**
     * Rows shown by the adapter, one per waste type; an empty list blocks submission and lets the
     * back action exit without a prompt.
     */
    private List<OutmwList> list = new ArrayList<>();
    private EditText etManualWeight;
    private TextView tvBga;
    private TextView tvWeight;
    private RecyclerView rvWaste;
    private ProgressBar pbWarehousing;
    private ImageView ivSuccess;
    private TextView tvWarehousingWeightLoading;
    private TextView tvNoBag;
    private TextView tvNoWeight;
    /**
     * Request body built up over the screen's life and serialized whole in uploading; out time and
     * type are set in initView, totals as buckets are added, and actual_w in verify.
     */
    private OutStorageEntity outStorageEntity = new OutStorageEntity();
    private TextView tvHint;
    private ImageView tvState1;
    private ImageView tvState2;
    private LinearLayout llStatus;
    private TextView tvCarWeight;
    private EditText tvBucketWeight;
    /**
     * Uids of buckets already scanned, used only to refuse a repeated scan.
     */
    List<String> bucketUid = new ArrayList<>();
    private PadHintDialog hintDialog;
    /**
     * One entry per scanned bucket, attached to the request only in mode 2; its size is the bucket
     * count sent after each scan.
     */
    private List<OutmwListBean> outmwListBeans = new ArrayList<>();
    private TextView tvUnits;
    private LinearLayout llBluetoothWeighing;
    private LinearLayout contentlayout;
    private View mChildOfContent;
    /**
     * Current tare, set from the bucket count or from a typed tare.
     */
    private BigDecimal values;
    protected ScanKeyManager scanKeyManager;
    /**
     * Set when a person code starts the submit chain so a second scan is refused; error clears it
     * for getUserInfo or mwOutStock so the code can be scanned again.
     */
    private boolean isSubmit = false;
    /**
     * The "type" extra, "1" or "2" as passed by OutStockActivity.
     */
    private String outMode;
    private BaseQuickAdapter adapter;
    /**
     * False while the soft keyboard is up, so key events reach the text fields instead of the scan
     * decoder.
     */
    private boolean isScan = true;
    /**
     * Set once the handover dialog is opened; from then on bucket codes fall through to the
     * wrong-code message.
     */
    private boolean isUpSpring;

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_all_out_stock;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);//黑色模式
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("医废出库");
        llBluetoothWeighing = findViewById(R.id.ll_bluetooth_weighing);
        pbWarehousing = findViewById(R.id.pb_warehousing);
        ivSuccess = findViewById(R.id.iv_success);
        tvWarehousingWeightLoading = findViewById(R.id.tv_warehousing_weight_loading);
        etManualWeight = findViewById(R.id.et_manual_weight);
        tvNoBag = findViewById(R.id.tv_no_bag);
        tvNoWeight = findViewById(R.id.tv_no_weight);
        rvWaste = findViewById(R.id.rv_waste);
        tvBga = findViewById(R.id.tv_bga);
        tvWeight = findViewById(R.id.tv_weight);
        etManualWeight.setOnClickListener(this);
        contentlayout = findViewById(R.id.ll_main);
        tvHint = findViewById(R.id.tv_hint);
        llStatus = findViewById(R.id.ll_status);
        tvState1 = findViewById(R.id.tv_state1);
        tvUnits = findViewById(R.id.tv_units);
        tvState2 = findViewById(R.id.tv_state2);
        tvBucketWeight = findViewById(R.id.tv_bucket_weight);
        tvCarWeight = findViewById(R.id.tv_car_weight);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        // outMode must be a number: the out-stock type sent is one less, so "1" gives "0" and "2"
        // gives "1".
        outMode = getIntent().getStringExtra("type");
        outStorageEntity.setOut_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        outStorageEntity.setOutstock_type(String.valueOf(Integer.parseInt(outMode) - 1));
        etit();
        if (outMode.equals("2")) {
            llStatus.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.GONE);
        }
        hintDialog = new PadHintDialog(mActivity);
        // The dialog and the hardware key decoder feed the same handler, so a code scanned while
        // the dialog is open is handled the same way.
        hintDialog.onScanKeyManager(new PadHintDialog.OnScanValueListener() {
            @Override
            public void onScanValue(String message) {
                scanResult(message);
            }
        });
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String message) {
                scanResult(message);
            }
        });
        mChildOfContent = contentlayout.getChildAt(0);
        // Every layout pass rechecks the visible height to tell whether the soft keyboard is
        // showing.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void etit() {
        // Done on the keyboard toggles the soft input to close it; other actions fall through to
        // the default handling.
        etManualWeight.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
            return false;
        });
        etManualWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the previous net weight shown, as does text that is not a
                // number yet, such as a lone "." (in either field).
                if (!TextUtils.isEmpty(s.toString())) {
                    tvState2.setImageResource(R.drawable.ic_2);
                    tvUnits.setVisibility(View.VISIBLE);
                    try {
                        suttle(etManualWeight.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }
        });
        tvBucketWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The net weight is recalculated only when both tare and gross are filled and are
                // numbers. A typed tare also replaces the computed one in values.
                if (!TextUtils.isEmpty(s)) {
                    if (!TextUtils.isEmpty(etManualWeight.getText())) {
                        try {
                            // values is updated here, but suttle reads the tare from the field
                            // text itself.
                            values = new BigDecimal(tvBucketWeight.getText().toString());
                            suttle(etManualWeight.getText().toString());
                        } catch (NumberFormatException e) {
                            Log.d(TAG, e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Tare is the bucket count times the per-bucket tare from the login data, e.g. 3 buckets at
     * 1.5 give 4.5. Writing it into the tare field fires that field's watcher, which recalculates
     * the net weight when a gross weight is present. Nothing happens while the list is empty.
     */
    private void barrelsOfHeavy(int num) {
        if (!MyUtils.isEmpty(list)) {
            values = new BigDecimal(String.valueOf(num)).multiply(new BigDecimal(LoginEntity.getDataJson().getMwBucketStw()));
            tvBucketWeight.setText(values.toString());
        }

    }

    //计算净重
    private void suttle(String weight) {
        // Throws NumberFormatException when either text is not a number, which the watchers catch;
        // e.g. gross 52.5 minus tare 4.5 shows 48.0.
        BigDecimal carWeight = new BigDecimal(weight);
        carWeight = carWeight.subtract(new BigDecimal(tvBucketWeight.getText().toString()));
        tvCarWeight.setText(String.format("%s", carWeight));
    }

    private void scanResult(String mMessage) {
        Log.d("hello", mMessage);
        // Codes are told apart by the BUCKET or PERSON marker they contain, which is stripped
        // before use.
        if (mMessage.contains(BUCKET) && !isUpSpring) {
            if (outMode.equals("2")) {
                bucket(mMessage.replace(BUCKET, ""));
            } else {
                toastUtils.show2("直接出库不用扫桶");
            }
        } else if (mMessage.contains(PERSON)) {
            // verify must pass before the submit flag is taken, so a failed check leaves the
            // person code scannable.
            if (!verify()) {
                return;
            }
            if (!isSubmit) {
                isSubmit = true;
                JudgePeople(mMessage.replace(PERSON, ""));
            } else {
                BeeAndVibrateManager.playBeeAndVibrate(mContext);
                toastUtils.show2("请勿重复扫描");
            }

        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    private void uploading() {
        // Mode 1 sends only totals; the per-bucket list goes along only in mode 2.
        if (outMode.equals("2")){
            outStorageEntity.setOutmw_list(outmwListBeans);
        }
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dataJson", JSON.toJSONString(outStorageEntity));
        // The reply arrives in Success under "mwOutStock", or in error on failure.
        CallNetworkInterface(params, "mwOutStock");
    }

    private void bucket(String mMessage) {
        showWait("提示", "正在加载");//请求数据显示对话框
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("bucket_qrcode", mMessage);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getBucketInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String data) {
                canWait();//隐藏对话框
                ScanBucketEntity bucketEntity = JSON.parseObject(data, ScanBucketEntity.class);
                // "00" marks a good reply; any other type shows the server's message. A bucket
                // with no pieces or no weight is refused.
                if (bucketEntity.getType().equals("00")) {
                    if (bucketEntity.getDataJson().getIn_total_num() > 0 && bucketEntity.getDataJson().getIn_total_w() > 0) {
                        disposeData(bucketEntity.getDataJson());
                    } else {
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        toastUtils.show2("该医废箱没有需要出库的医废");
                    }
                } else {
                    toastUtils.show2(bucketEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                canWait();//隐藏对话框
                Log.d(TAG, error.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    private void disposeData(ScanBucketEntity.DataJsonBean bucketEntity) {
        // state becomes 1 when the bucket's type already has a row and is merged into it, and 2
        // when a new row is added.
        int state = -1;
        // The duplicate check runs only once rows exist; the first bucket is always added as a new
        // row.
        if (!MyUtils.isEmpty(list)) {
            boolean isAdd = false;
            for (String uid : bucketUid) {
                if (uid.equals(bucketEntity.getBucket_uid())) {
                    isAdd = true;
                    break;
                }
            }
            if (isAdd) {
                toastUtils.show2("请勿重复添加");
                return;
            }
            int position = -1;
            // The uid is recorded before the type search, so the same bucket is refused next time
            // whichever branch runs.
            bucketUid.add(bucketEntity.getBucket_uid());
            //判空  数量叠加
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getReg_type_code().equals(bucketEntity.getReg_type_code())) {
                    position = i;
                    state = 1;
                    break;
                } else {
                    state = 2;
                }
            }
            // Merging adds one bucket and its weight to the row, e.g. a row of 2 buckets and 10.5
            // kg plus a 3.2 kg bucket becomes 3 buckets and 13.7 kg.
            if (state == 1) {
                outmwListBeans.add(new OutmwListBean(bucketEntity.getBucket_uid()));
                list.get(position).setOut_bucket_sum(list.get(position).getOut_bucket_sum() + 1);
                BigDecimal sDouble = new BigDecimal(list.get(position).getOut_bucket_w()).add(new BigDecimal(String.valueOf(bucketEntity.getIn_total_w())));
                list.get(position).setOut_bucket_w(sDouble.toString());
            } else {
                adddata(bucketEntity);
            }
        } else {
            bucketUid.add(bucketEntity.getBucket_uid());
            adddata(bucketEntity);
            state = 2;
        }
        //重量数量
        if (state == 1 || state == 2) {
            // Running totals are kept in the on-screen texts, which must hold numbers. The bucket
            // count then drives a new tare, and the entity gets the bucket count and total weight.
            BigDecimal sWeight = new BigDecimal(String.valueOf(bucketEntity.getIn_total_w())).add(new BigDecimal(tvWeight.getText().toString()));
            tvWeight.setText(sWeight.toString());
            tvBga.setText(String.valueOf(Integer.parseInt(tvBga.getText().toString()) + 1));
            barrelsOfHeavy(Integer.parseInt(tvBga.getText().toString()));
            outStorageEntity.setOut_bucket_num(outmwListBeans.size() + "");
            outStorageEntity.setTotal_w(sWeight.toString());
        }
        adapter.notifyDataSetChanged();
    }

    public void adddata(ScanBucketEntity.DataJsonBean bucketEntity) {
        // Each new row starts at one bucket with that bucket's weight; later buckets of the same
        // type merge into it.
        outmwListBeans.add(new OutmwListBean(bucketEntity.getBucket_uid()));
        OutmwList out = new OutmwList();
        out.setBucket_uid(bucketEntity.getBucket_uid());
        out.setOut_bucket_w(String.valueOf(bucketEntity.getIn_total_w()));
        out.setOut_bucket_sum(1);
        out.setReg_type_name(MyUtils.getTypeName(bucketEntity.getReg_type_code()));
        out.setReg_type_code(bucketEntity.getReg_type_code());
        list.add(out);
        tvState1.setImageResource(R.drawable.ic_1);
    }

    private void JudgePeople(String mMessage) {
        // The scanned person code is kept as the handover uid before the user check, which is sent
        // with user_type "3"; a successful reply leads to uploading.
        outStorageEntity.setConnect_uid( mMessage);
        showWait("提示", "正在上报");//请求数据显示对话框
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", mMessage);
        params.putParam("user_type", "3");
        CallNetworkInterface(params, "getUserInfo");
    }

    @Override
    protected void initData() {
        NetworkData();
        // Each row shows the type name in brackets, the weight in kg and the bucket count, all
        // read from list, so changes to list need notifyDataSetChanged.
        adapter = new BaseQuickAdapter<OutmwList, BaseViewHolder>(R.layout.item_pad_stock_pending, list) {
            @Override
            protected void convert(BaseViewHolder holder, OutmwList outmwList, int position) {
                holder.setText(R.id.tv_type, String.format("【%s】", outmwList.getReg_type_name()));
                holder.setText(R.id.tv_weight, outmwList.getOut_bucket_w() + "kg");
                holder.setText(R.id.tv_bag, outmwList.getOut_bucket_sum() + "桶");
            }
        };
        rvWaste.setAdapter(adapter);
        rvWaste.setLayoutManager(new LinearLayoutManager(mContext));

    }

    private void NetworkData() {
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        CallNetworkInterface(params, "getOutStockInfo");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onback();
                break;
            case R.id.btn_connect:
                // Handover needs waste rows and a gross weight; once the dialog opens, isUpSpring
                // stops further bucket scans.
                if (verify()) {
                    hintDialog.show();
                    hintDialog.setValue("请扫描回收人员码交接");
                    isUpSpring=true;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    private void onback() {
        // With rows pending, exit goes through a confirm dialog instead of closing straight away.
        if (!MyUtils.isEmpty(list)) {
            PadFinishDialog finishDialog = new PadFinishDialog(mActivity, "2");
            finishDialog.show();
            finishDialog.setValue("当前出库未完成，您确定退出吗？");
        } else {
            finish();
        }
    }

    @Override
    public void Success(String interfaceMethod, String data) {
        if (interfaceMethod.equals("getOutStockInfo")) {
            OutmwBeanEntity outmwBeanEntity = JSON.parseObject(data, OutmwBeanEntity.class);
            OutmwBeanEntity.DataJsonBean dataJsonBean = outmwBeanEntity.getDataJson();
            // Mode 1 takes all pending rows and totals from the server at once, hides the ll_and
            // section and sets the tare from the bucket count. Mode 2 only shows the pending
            // totals in the "no" fields and waits for scans.
            if (outMode.equals("1")) {
                list.addAll(dataJsonBean.getOutmw_list());
                adapter.notifyDataSetChanged();
                outStorageEntity.setOut_bucket_num(dataJsonBean.getActout_bucket_sum() + "");
                outStorageEntity.setTotal_w(dataJsonBean.getActout_weight_sum() + "");
                findViewById(R.id.ll_and).setVisibility(View.GONE);
                tvBga.setText(String.format("%s", dataJsonBean.getActout_bucket_sum()));
                barrelsOfHeavy(dataJsonBean.getActout_bucket_sum());
                tvWeight.setText(String.valueOf(dataJsonBean.getActout_weight_sum()));
            } else {
                tvNoBag.setText(String.format("%s", dataJsonBean.getActout_bucket_sum()));
                tvNoWeight.setText(String.valueOf(dataJsonBean.getActout_weight_sum()));
            }
        } else if (interfaceMethod.equals("getUserInfo")) {
            uploading();
        } else {
            toastUtils.show("出库成功");
            finish();
        }

    }

    @Override
    public void error(String interfaceMethod) {
        super.error(interfaceMethod);
        // Either failure in the submit chain releases the submit flag so the person code can be
        // scanned again.
        if (interfaceMethod.equals("getUserInfo") || interfaceMethod.equals("mwOutStock")) {
            isSubmit = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Non-back keys are consumed by the scan decoder unless the keyboard is up; back keys
        // always take normal dispatch and so reach onBackPressed.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (isScan){
            scanKeyManager.analysisKeyEvent(event);
            return true;}
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    @Override
    public void getData(String WeightStr, String stableFlag, String stateText, String unit) {
        // A reading is accepted when the scale reports it as stable, or when its flag is "ST".
        if (stateText.equals("稳定") || stableFlag.equals("ST")) {
            if (!TextUtils.isEmpty(WeightStr)) {
                // A leading plus sign is stripped so the text parses; only a positive reading
                // fills the gross field, whose watcher then recalculates the net weight.
                WeightStr = WeightStr.replace("+", "");
                if (Double.parseDouble(WeightStr) > 0) {
                    tvWarehousingWeightLoading.setText("获取重量完成");
                    ivSuccess.setVisibility(View.VISIBLE);
                    pbWarehousing.setVisibility(View.GONE);
                    etManualWeight.setText(String.format("%s", WeightStr));
                    tvState2.setImageResource(R.drawable.ic_2);
                }
            }
        }
    }

    @Override
    public void getConnectionState(String address, boolean connected) {
        super.getConnectionState(address, connected);
        if (connected) {
            tvWarehousingWeightLoading.setText("正在获取秤重…");
        } else {
            tvWarehousingWeightLoading.setText("正在连接地磅秤...");
        }
    }

    public boolean verify() {
        if (MyUtils.isEmpty(list)) {
            toastUtils.show("请先添加医废箱");
            return false;
        }
        if (TextUtils.isEmpty(etManualWeight.getText())) {
            toastUtils.show("请先获取重量");
            return false;
        }
        // Besides checking, verify records the current net weight as actual_w, so it runs right
        // before the handover steps to capture the latest value.
        outStorageEntity.setActual_w(tvCarWeight.getText().toString());
        return true;
    }

    //软键盘Listener
    int usableHeightPrevious = 800;

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();//计算视图可视高度
        // Work is done only when the visible height differs from the last pass; the first
        // comparison is against 800.
        if (usableHeightNow != usableHeightPrevious) {//如果两次高度不一致
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();//获取视图的原始高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;//计算高度差
            // The keyboard counts as open when the visible area is shorter than the root by over a
            // quarter of the root height. For example, root 1920 and visible 1100 leave 820, which
            // is above 480, so scanning pauses.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                //软键盘占据屏幕的1/4以上时停止扫码监听
                isScan = false;
            } else {
                isScan = true;
            }
            mChildOfContent.requestLayout();//请求重新布局
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the window area left visible, which shrinks when the soft keyboard covers part
        // of it.
        return (r.bottom - r.top);
    }
}
