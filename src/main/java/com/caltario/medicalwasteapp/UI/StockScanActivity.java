/*
 * Runs the storage check-in screen, where buckets and waste bags are scanned and weighed before
 * handover. A scanned code goes through scanResult and is checked locally, then fetched from the
 * server with CallNetworkInterface, and Success passes the reply to setBucketData or addDate.
 * Shared lists hold the scanned buckets (list), every added bag (data), the bags of the selected
 * bucket (newData) and per-office tallies (officeList). In bag mode, scale readings pass through
 * getData and mHandler into setData, which writes the weight onto the newest bag, its office and
 * its bucket. next puts the buckets, offices and storage entity into an Intent for
 * StockHandoverActivity.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.ScanAndWeightActivity;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.Entity.InStorageEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.OfficeCaseBean;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.Entity.SingleDataBean;
import com.caltario.medicalwasteapp.Entity.StockWeightEntity;
import com.caltario.medicalwasteapp.Entity.UoMwListBean;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.StockAdapter;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockScanActivity extends ScanAndWeightActivity implements View.OnClickListener {
    /**
     * 标题栏扫描
     */
    private DecoratedBarcodeView inBucketTitleScan;
    private TextView tvScan3;
    private TextView tvRelevance2;
    private RelativeLayout rlStatus;
    private TextView tvBottomBucket;
    private TextView tvTopHint;
    private TextView tvScan1;
    private TextView tvWeigh2;
    private LinearLayout llSaodai;
    private ImageView ivBg;
    private TextView tvScanHint;
    private TextView tvPrint3;
    private LinearLayout llBottom;
    private TextView tvBucket;
    private TextView public_btn_sure;
    private IsFinshDialog isFinshDialog;
    /**
     * Set true only when addDate adds a bag to the selected bucket, and set false by
     * setBucketData. Item taps and getData do nothing until it is true.
     */
    private boolean isCan;
    private RecyclerView rvStock;
    private StockAdapter adapter;
    /**
     * Buckets scanned in this session. setBucketData leaves only the scanned bucket with isCompile
     * true, and that bucket receives the bags added by addDate.
     */
    private List<BucketEntity> list = new ArrayList<>();
    /**
     * One entry per office from the intent's uo_mw_list. setofficelist marks the office of the
     * latest bag by setting its compile flag to false.
     */
    private List<OfficeCaseBean> officeList=new ArrayList<>();
    /**
     * Every bag added in this session, across all buckets. setSinginData filters it by bucket uid,
     * and onback asks before leaving while it is not empty.
     */
    private List<SingleDataBean> data=new ArrayList<>();
    /**
     * Bags of the selected bucket, and the list the adapter shows. Its last entry is the bag being
     * weighed, and only that entry keeps compile true.
     */
    private List<SingleDataBean> newData=new ArrayList<>();
    private LinearLayout llStatus;
    /**
     * BUCKETSTOCK or BAGSTOCK, read from the intent in initView with BUCKETSTOCK as the default.
     */
    private int type;
    private List<UoMwListBean> uoMwListBeanList;
    private List<StockWeightEntity.DataJsonBean.MwListBean> mwListBeanList;
    /**
     * Bag codes from the intent. waste refuses any scanned bag code that is not in this list.
     */
    private List<Mwlist> mw_code_list;
    private InStorageEntity inStorageEntity=new InStorageEntity();
    /**
     * Lets the volume-up key in onKeyDown call next.
     */
    private boolean isCanNext;
    /**
     * Scale state text that getData must match. It switches between "稳定" and "普通".
     */
    private String WeightGain="稳定";
    /**
     * Baselines captured by last() and added to each reading in setData.
     */
    private double  currentOfficeWeight=0;
    private double  currentBucketWeight=0;
    private boolean  isOnce=true;
    /**
     * Count of bags added, written to actual_num by inst().
     */
    private int mPockets=0;
    public static final int BUCKETSTOCK = 1;
    public static final int BAGSTOCK = 2;

    /**
     * In PDA mode the bag prompt is shown at once, asking for a bucket code, and the confirm label
     * names the hardware key.
     */
    @Override
    protected void pdaMode() {
        super.pdaMode();
        llSaodai.setVisibility(View.VISIBLE);
        ivBg.setImageResource(R.drawable.bg_saotong);
        tvScanHint.setText("请扫描医废桶二维码");
        public_btn_sure.setText("交接确认(右键)");


    }

    @Override
    public void Success(String tag, String jsonStr) {
        // Any tag other than "getBucketInfo" is treated as the bag details reply.
        if (tag.equals("getBucketInfo")) {
//            调用桶接口
            ScanBucketEntity scanBucketEntity = JSON.parseObject(jsonStr, ScanBucketEntity.class);
            setBucketData(scanBucketEntity.getDataJson());
        }else {
            //            调用废物接口
            MwVerificationEntity entity = JSON.parseObject(jsonStr, MwVerificationEntity.class);
            addDate(entity);
        }
    }

    private void addDate(MwVerificationEntity entity) {
        MwVerificationEntity.DataJsonBean.MwInfoBean mw_info = entity.getDataJson().getMw_info();
        // Any state other than "6" falls through to the else branch, which refuses the bag.
        if (mw_info.getStates().equals("6")) {
            // The duplicate check runs over the bags of every bucket, not just the selected one.
            for (BucketEntity bucketEntity : list) {
                if (!MyUtils.isEmpty(bucketEntity.getMw_list())) {
//                逻辑判断，不能一样扫描
                    for (Mwlist mwlist : bucketEntity.getMw_list()) {
//                    如果和二维码一致就不能添加
                        if (mwlist.getMw_code().equals(mw_info.getMw_code())) {
                            BeeAndVibrateManager.playBeeAndVibrate(mContext);
                            toastUtils.show2("请勿重复添加");
                            return;
                        }
                    }
                }
            }
            // Only the bucket with isCompile true receives the bag. If no bucket is selected,
            // nothing is added.
            for (BucketEntity bucketEntity : list) {
                if (bucketEntity.isCompile()) {


//                类型
                    if (TextUtils.isEmpty(bucketEntity.getReg_type_code())) {
                        bucketEntity.setReg_type_code(mw_info.getReg_type_code());
                        tvBucket.setVisibility(View.VISIBLE);
                        tvBucket.setText(MyUtils.getTypeName(mw_info.getReg_type_code()));
                    }
                    if (bucketEntity.getReg_type_code().equals(mw_info.getReg_type_code())) {
                        // An added bag re-enables weighing, and isOnce is reset so last() records
                        // a fresh baseline for this bag.
                        isCan=true;
                        isOnce=true;
                        bucketEntity.getMw_list().add(new Mwlist(mw_info.getMw_code()));
                        if (type == BUCKETSTOCK) {
                            String in_total_w = String.valueOf(bucketEntity.getIn_total_w());
                            // BigDecimal built from strings keeps decimal sums exact. For example,
                            // 1.2 plus 0.35 gives 1.55, with no binary rounding tail.
                            String add = new BigDecimal(in_total_w).add(new BigDecimal(String.valueOf(mw_info.getReg_weight()))).toString();
                            bucketEntity.setIn_total_w(Double.parseDouble(add));
                        }
                        setofficelist(mw_info);
                        if (!MyUtils.isEmpty(newData)) {
                            // Clears the mark on the previous newest bag, so only the new entry
                            // below stays marked.
                            newData.get(newData.size() - 1).setCompile(false);
                        }

                        // Source "1" labels the bag with its registering office, and any other
                        // source uses its producing organisation. Only the newData entry is
                        // marked.
                        newData.add(new SingleDataBean(mw_info.getMw_source().equals("1") ? mw_info.getReg_office_name() : mw_info.getPro_org_name(), mw_info.getReg_weight(), true, bucketEntity.getBucket_uid()));
                        data.add(new SingleDataBean(mw_info.getMw_source().equals("1") ? mw_info.getReg_office_name() : mw_info.getPro_org_name(), mw_info.getReg_weight(),  bucketEntity.getBucket_uid()));

                        adapter.notifyDataSetChanged();
                        toastUtils.show2("扫描成功");
                        mPockets++;
                        bucketEntity.setIn_total_num(bucketEntity.getIn_total_num() + 1);
                        tvWeigh2.setBackground(getResources().getDrawable(R.drawable.ic_done));
                        tvPrint3.setBackground(getResources().getDrawable(R.drawable.ic_ing));

                        tvRelevance2.setBackground(getResources().getDrawable(R.drawable.ic_done));
                        rvStock.setVisibility(View.VISIBLE);
                        llBottom.setVisibility(View.GONE);
                        llSaodai.setVisibility(View.GONE);
                        // In bucket mode the registered weight is already counted, so confirm is
                        // enabled now. In bag mode it stays disabled until setData applies a
                        // reading.
                        if (type==BUCKETSTOCK){
                            isCanNext=true;
                            public_btn_sure.setEnabled(true);
                            public_btn_sure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));

                        }else {
                            isCanNext=false;
                            public_btn_sure.setBackgroundColor(Color.parseColor("#C4C6CF"));
                            public_btn_sure.setEnabled(false);
                        }
                    } else {
                        // A bag whose type differs from the bucket's type is refused with the
                        // warning dialog, and nothing is changed.
                        isFinshDialog.show();
                        isFinshDialog.setvalue(R.drawable.ic_jinggao, "类型错误", String.format("请勿将【%s】医废\n 扔进%s医废桶", mw_info.getReg_type_name(), MyUtils.getTypeName(bucketEntity.getReg_type_code())));
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);

                    }
                }
            }

        } else {
            toastUtils.show2("医废非转运状态，无法进行入库");
            BeeAndVibrateManager.playBeeAndVibrate(mContext);
        }


    }

    /**
     * Every office whose name equals the bag's registering office or producing organisation gets
     * compile false and one more bag. Every other office gets compile true.
     */
    private void setofficelist(MwVerificationEntity.DataJsonBean.MwInfoBean entity) {
        for (OfficeCaseBean officeCaseBean : officeList) {
            if (officeCaseBean.getOffice().equals(entity.getReg_office_name())||officeCaseBean.getOffice().equals(entity.getPro_org_name())) {
                officeCaseBean.setCompile(false);
                officeCaseBean.setAlreadyBag(officeCaseBean.getAlreadyBag()+1);
            }else {
                officeCaseBean.setCompile(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置桶数据
     */
    private void setBucketData(ScanBucketEntity.DataJsonBean entity) {
        // isin records whether the bucket is already listed. issel remembers the previously
        // selected bucket so it can be selected again if the new bucket is refused.
        boolean isin = false;

        int issel = -1;
        if (!MyUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getBucket_uid().equals(entity.getBucket_uid())) {
                    list.get(i).setCompile(true);
                    isin = true;
                } else {
                    if (list.get(i).isCompile()) {
                        list.get(i).setCompile(false);
                        issel = i;
                    }
                }
            }
        }
//桶不在列表中时，按登记的医废类型添加
        if (!isin) {
            boolean isIn = false;
            // A new bucket is accepted if it has no type or its type appears in the registered bag
            // list. break keeps it from being added more than once.
            for (StockWeightEntity.DataJsonBean.MwListBean mwListBean : mwListBeanList) {
                if (TextUtils.isEmpty(entity.getReg_type_code()) || mwListBean.getReg_type_code().equals(entity.getReg_type_code())) {
                    isIn = true;
                    BucketEntity bucketEntity = new BucketEntity(entity.getReg_type_code(), entity.getBucket_uid(), true);
                    list.add(bucketEntity);
                    break;
                }
            }
            if (!isIn) {
                // On refusal the earlier selection comes back, because the loop above already
                // cleared it.
                if (issel != -1) {
                    list.get(issel).setCompile(true);
                }
                BeeAndVibrateManager.playBeeAndVibrate(mActivity);
                toastUtils.show2("登记的医废里没有" + MyUtils.getTypeName(entity.getReg_type_code()));
                return;
            }
        }

        llBottom.setVisibility(View.VISIBLE);
        // Only mode "2" shows the bag prompt panel here.
        if (mode.equals("2")) {
            llSaodai.setVisibility(View.VISIBLE);
            tvScanHint.setText("请扫描医废袋二维码");
            ivBg.setImageResource(R.drawable.bg_saodai);
        }

        // Rebuilds newData for this bucket. That may hide the prompts again if the bucket already
        // holds bags.
        setSinginData(entity.getBucket_uid());
        // Blocks weighing taps and scale readings until a bag is scanned into this bucket.
        isCan=false;

        if (!TextUtils.isEmpty(entity.getReg_type_code())) {
            tvBucket.setVisibility(View.VISIBLE);
            tvBucket.setText(MyUtils.getTypeName(entity.getReg_type_code()));
            tvBottomBucket.setText(String.format("已成功扫描%s桶", MyUtils.getTypeName(entity.getReg_type_code())));
        } else {
            tvBottomBucket.setText("已成功扫描医废桶");
            tvBucket.setVisibility(View.GONE);
        }
        tvScan3.setBackground(getResources().getDrawable(R.drawable.ic_done));
        tvRelevance2.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        tvScan1.setBackground(getResources().getDrawable(R.drawable.ic_done));
        tvWeigh2.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        tvPrint3.setBackground(getResources().getDrawable(R.drawable.ic_ing));
        toastUtils.show2("扫描成功");

        tvTopHint.setText("请扫描医废袋二维码");

    }

    /**
     * Copies the entries of data whose uid equals the bucket uid into newData. When data is empty,
     * newData is only cleared and the adapter is not refreshed here.
     */
    private void setSinginData(String bucket_uid) {
        newData.clear();
        if (!MyUtils.isEmpty(data)) {
            for (SingleDataBean datum : data) {
                if (datum.getUid().equals(bucket_uid)) {
                    newData.add(datum);
                }
            }


            if (!MyUtils.isEmpty(newData)) {
                llBottom.setVisibility(View.GONE);
                llSaodai.setVisibility(View.GONE);
            }
            adapter.setNewData(newData);


        }

    }

    @Override
    public void getConnectionState(String address, boolean isOk) {

    }

    @Override
    public void getConnectionInfo(String name, String mac) {

    }

    @Override
    public void scanResult(String code) {
        if (TextUtils.isEmpty(code)) {
            toastUtils.show2("请扫描正确的二维码");
            return;
        }
        // In bag mode no further scan is taken while any bag of the selected bucket has an empty
        // weight or "0.00". The current bag must be weighed first.
        if (type==BAGSTOCK) {
            //        判断是否是秤的
            for (SingleDataBean datum : newData) {
                if (TextUtils.isEmpty(datum.getAlreadyWeight()) || datum.getAlreadyWeight().equals("0.00")) {
                    toastUtils.show2("请先称重");
                    return;
                }
            }
        }


        // Bag codes are tested first, so a code holding both markers counts as a bag.
        if (code.contains("mwCode")) {
            // The "?" prefix makes Uri read the code as a query string. For example,
            // "mwCode=A1&x=2" becomes "?mwCode=A1&x=2", and getQueryParameter returns "A1".
            Uri uri = Uri.parse(String.format("?%s", code));
            String mw_qrcode = uri.getQueryParameter("mwCode");
//            获得医废详情
            waste(mw_qrcode);
        } else if (code.contains(BUCKET)) {
            // The BUCKET marker is removed, and the remaining text is sent as the bucket code.
            String bucket_qrcode = code.replace(BUCKET, "");
            bucket(bucket_qrcode);
//            获取桶详情
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }


    /**
     * The tag "getBucketInfo" is what Success uses to send the reply to setBucketData.
     */
    private void bucket(String bucket_qrcode) {

        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("bucket_qrcode", bucket_qrcode);
        CallNetworkInterface(params, "getBucketInfo");

    }

    private void waste(String mw_qrcode) {
        // A bag can be looked up only after at least one bucket has been scanned.
        if (!MyUtils.isEmpty(list)) {


            boolean isMw = false;
            for (Mwlist mwlist : mw_code_list) {
                if (mw_qrcode.equals(mwlist.getMw_code())) {
                    isMw = true;
                    break;
                }
            }
            if (!isMw) {
                toastUtils.show2("当前医废不是当前交接人转运的，无法进行入库");
                return;
            }


            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("mw_qrcode", mw_qrcode);
            // Any tag other than "getBucketInfo" is parsed by Success as bag details, so this
            // reply goes to addDate.
            CallNetworkInterface(params, "getMwDetails");

        } else {
            toastUtils.show2("请先扫描一个桶");
        }
    }

    @Override
    protected void initData() {
        public_btn_sure.setText("交接确认");
        public_btn_sure.setEnabled(false);
        // The adapter is given the same newData list that addDate and setSinginData change. It
        // uses the views and type that initView has already set.
        adapter = new StockAdapter(newData,type);
        rvStock.setAdapter(adapter);
        rvStock.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                 // The tap records the baseline, then switches WeightGain to "普通", so the next
                 // reading with that state is accepted by getData.
                 if (isCan){
                  last();
                      WeightGain="普通";
                }else {
                    toastUtils.show2("请先扫医废码");
                }
            }
        });
    }
    /**
     * Records the selected office's weight and the selected bucket's weight only once per scanned
     * bag, because isOnce is reset only when addDate adds a bag. setData adds each new reading to this fixed
     * baseline, so a later reading replaces the earlier one instead of piling up. Example: a
     * baseline of 1.20 with a reading of 0.35 gives 1.55, and a second reading of 0.40 gives 1.60,
     * not 1.95.
     */
    public void last(){
        // If several entries are marked, the last one in list order sets the baseline.
        if (isOnce){
            isOnce=false;
        for (OfficeCaseBean officeCaseBean : officeList) {
             if (!officeCaseBean.isCompile()){
                 currentOfficeWeight=officeCaseBean.getAlreadyWeight();
             }
        }
        for (BucketEntity bucketEntity : list) {
            if (bucketEntity.isCompile()){
                currentBucketWeight=bucketEntity.getIn_total_w();
            }
        }
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_stock_scan;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);
        findViewById(R.id.tv_back).setOnClickListener(this);
        llStatus = findViewById(R.id.ll_status);

        tvScan3 = findViewById(R.id.tv_scan3);
        tvRelevance2 = findViewById(R.id.tv_relevance2);
        rlStatus = findViewById(R.id.rl_status);
        tvBottomBucket = findViewById(R.id.tv_bottom_bucket);
        tvTopHint = findViewById(R.id.tv_top_hint);
        tvScan1 = findViewById(R.id.tv_scan1);
        tvWeigh2 = findViewById(R.id.tv_weigh2);
        llSaodai = findViewById(R.id.ll_saodai);
        llSaodai.setVisibility(View.GONE);
        ivBg = findViewById(R.id.iv_bg);
        tvScanHint = findViewById(R.id.tv_scan_hint);
        tvPrint3 = findViewById(R.id.tv_print3);
        tvBucket = findViewById(R.id.tv_bucket);
        llBottom = findViewById(R.id.ll_bottom);
        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);

        rvStock = findViewById(R.id.rv_stock);

        public_btn_sure = findViewById(R.id.public_btn_sure);
        public_btn_sure.setOnClickListener(this);

        // Bag lists and expected totals come from the "stock" extra. uoMwListBeanList is used
        // below to build the office list.
        StockWeightEntity entity= (StockWeightEntity) getIntent().getSerializableExtra("stock");
        if (entity!=null){
            mwListBeanList = entity.getDataJson().getMw_list();
            uoMwListBeanList = entity.getDataJson().getUo_mw_list();
            mw_code_list = entity.getDataJson().getMw_code_list();
            inStorageEntity.setTotal_w(entity.getDataJson().getTotal_w());
            inStorageEntity.setTotal_num(entity.getDataJson().getTotal_num());
        }

        isFinshDialog = new IsFinshDialog(mActivity,1,mode);
        // The check-in time is stamped when the screen opens, in the form "yyyy-MM-dd HH:mm:ss".
        inStorageEntity.setIn_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        type=getIntent().getIntExtra("type",BUCKETSTOCK);
        // Bucket mode shows the status row llStatus and hides the rlStatus panel.
        if (type==BUCKETSTOCK){
            llStatus.setVisibility(View.VISIBLE);
            rlStatus.setVisibility(View.GONE);
        }
        isFinshDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Volume up closes the type error dialog.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    isFinshDialog.dismiss();
                    return true;
                }
                return false;
            }
        });


        for (UoMwListBean uoMwListBean : uoMwListBeanList) {
            // Each office starts with its registered weight and count, and with 0 in the last
            // argument.
            officeList.add(new OfficeCaseBean(uoMwListBean.getReg_office_name(),uoMwListBean.getReg_weight_sum(),uoMwListBean.getReg_num_sum(),0));
        }

    }

    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;

    }

    @Override
    public void onClick(View v) {
        // Every click other than back, including the confirm button, goes to next.
        if (v.getId()==R.id.tv_back){
            onback();
        }else{
            next();
        }

    }

    private void next() {
//        跳转下一页
        inst();
        Intent intent=new Intent(mContext,StockHandoverActivity.class);
        // weight, netweight and code are passed on unchanged from this screen's own intent.
        intent.putExtra("weight",getIntent().getStringExtra("weight"));
        intent.putExtra("netweight",getIntent().getStringExtra("netweight"));
        intent.putExtra("code",getIntent().getStringExtra("code"));
        intent.putExtra("type",type);
        intent.putExtra("inst",inStorageEntity);
        intent.putExtra("bucket", (Serializable) list);
        intent.putExtra("office", (Serializable) officeList);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        onback();
    }

    private void onback() {
        // While any bag has been added, leaving needs confirmation. The null listener makes the
        // negative choice only close the dialog.
        if (!MyUtils.isEmpty(data)){
            showYesNoDialog("警告", "当前入库未完成，您确定退出吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            },null);
        }else {
            finish();
        }

    }

    private void inst() {
        inStorageEntity.setActual_num(String.valueOf(mPockets));

    }

    @Override
    public void getData(String weightStr, String stableFlag, String stateText, String unit) {
        // Readings count only in bag mode after a bag has been added. A stable reading first calls
        // last() so a baseline exists.
        if (type==BAGSTOCK && isCan) {
            if (stateText.equals("稳定")){
            last();
        }
        // A reading passes when the scale state matches WeightGain and a weight is present, or
        // when the flag is "ST" whatever the state. WeightGain becomes "普通" after a list item is
        // tapped and returns to "稳定" once a weight is applied.
        if ((stateText.equals(WeightGain) && !TextUtils.isEmpty(weightStr)) || stableFlag.equals("ST")) {
            // The sign is removed before parsing, and zero or negative weights are dropped. For
            // example, "+0.35" becomes "0.35" and is posted.
            weightStr = weightStr.replace("+", "");
            if (Double.parseDouble(weightStr) > 0) {
                // The reading is posted through mHandler, so setData runs on the thread that
                // created the handler with the activity.
                Message message = new Message();
                message.obj = weightStr;
                mHandler.sendMessage(message);
            }
        }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String weightStr = (String) msg.obj;
            setData(weightStr);
        }
    };

    /**
     * Writes the reading onto the last entry of newData and of data. It sets the marked office and
     * the selected bucket to their baseline plus the reading, then enables confirm.
     */
    private void setData(String weightStr) {
        if (!MyUtils.isEmpty(newData)) {
            // Returns WeightGain to "稳定", so only stable readings pass until the next item tap.
            WeightGain = "稳定";
            newData.get(newData.size() - 1).setAlreadyWeight(weightStr);

            data.get(data.size() - 1).setAlreadyWeight(weightStr);
            String add = new BigDecimal(String.valueOf(currentOfficeWeight)).add(new BigDecimal(weightStr)).toString();
            String bucketadd = new BigDecimal(String.valueOf(currentBucketWeight)).add(new BigDecimal(weightStr)).toString();
            for (OfficeCaseBean officeCaseBean : officeList) {
                if (!officeCaseBean.isCompile()){
                    officeCaseBean.setAlreadyWeight(Double.parseDouble(add));
                }
            }
            adapter.notifyDataSetChanged();
            tvPrint3.setBackground(getResources().getDrawable(R.drawable.ic_done));
            public_btn_sure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
            public_btn_sure.setEnabled(true);
            isCanNext = true;
            for (BucketEntity bucketEntity : list) {
                if (bucketEntity.isCompile()){
                    bucketEntity.setIn_total_w(Double.parseDouble(bucketadd));
                    // The reading also becomes the storage weight of the newest bag in the
                    // selected bucket.
                    bucketEntity.getMw_list().get(bucketEntity.getMw_list().size()-1).setInstock_weight(weightStr);
                }
            }


        }
    }
@Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Volume up is always consumed here, but it moves on only when isCanNext is true.
    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        if (isCanNext){
            next();
        }
        return true;
    } else {
        return super.onKeyDown(keyCode, event);
    }
}
    // 模拟称重：生成 0.10~0.99 的随机重量
    public void simulateWeighing(View view) {
        if (!MyUtils.isEmpty(newData)) {
            // Example: 47.8 is truncated to 47, divided to 0.47 and sent as "+0.47" with flag
            // "ST". getData then removes the sign and applies 0.47.
            double random = (Math.random() * 90 + 10);
            int excretaWeight = (int) random;
            String s = String.valueOf(excretaWeight);
            BigDecimal decimal = new BigDecimal(s);
            String res = decimal.divide(new BigDecimal("100")).toString();
            res = "+" + res;
            getData(res, "ST", "稳定", "");
        }
    }
}
