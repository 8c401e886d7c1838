/*
 * Shows the stock-in handover summary and submits it to the "mwInStock" request. The summary
 * compares expected and actual bag counts and weights per office and lists the buckets that hold
 * bags. initView reads the bucket list, office list and InStorageEntity from the intent, and
 * initData totals the office figures into bag, alreadyBag, weight and alreadyWeight and writes
 * them into the entity. Submitting, from the button or a delayed volume-up press, runs UnusInfo
 * (bag shortfall), then UnusInfo2 (weight difference against the login threshold), then
 * JudgePeople, which attaches any collected anomaly text and posts the request. Either check may
 * stop on errorDialog until it is confirmed.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.Entity.InStorageEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.OfficeCaseBean;
import com.caltario.medicalwasteapp.Entity.UnusInfoBean;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StockHandoverActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvOffice,tvBucketWeight,etAllup,publicBtnSure;
    private LinearLayout llExplain,llHandover,llTitle,llDetail,llChuku;
    private RecyclerView rvHandover,rvStorage;
    private List<OfficeCaseBean> officeList;
    /**
     * list stays null until initView fills it from the intent; list2 gets only the buckets with a
     * nonzero in_total_num and becomes the entity's bucket list.
     */
    private List<BucketEntity> list,list2 = new ArrayList<>();
    private InStorageEntity inStorageEntity;
    private IsFinshDialog finshDialog,errorDialog;
    private View ViewWire;
    /**
     * type comes from the intent with a default of 2; a value of 1 picks the bottom-waste row
     * layout and hides the per-office handover list.
     */
    private int bag=0,alreadyBag=0,type;
    /**
     * BigDecimal built from strings keeps sums exact, so adding 0.1 and 0.2 gives 0.30 with no
     * binary rounding drift.
     */
    private BigDecimal weight = new BigDecimal("0.00"),
    alreadyWeight = new BigDecimal("0.00");
    /**
     * error collects anomaly text from both checks; errorType holds the code of the first anomaly
     * found, and UnusInfo2 only sets its own code when none is set yet.
     */
    private String error = "",errorType;
    /**
     * Set to "1" once a bag shortfall dialog is shown, so the volume-up handler moves on to the
     * weight check instead of submitting directly.
     */
    private String bagEr = null;
    /**
     * Guards against queuing more than one delayed check from repeated volume-up presses.
     */
    private boolean isPosted = false;
    @Override
    protected void pdaMode() {
        super.pdaMode();
        publicBtnSure.setText("完成入库(右键)");
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_stock_handover;
    }

    /**
     * Called when the only request made here, mwInStock, succeeds; the earlier scan, message and
     * weight screens are closed so back navigation cannot return into a finished flow.
     */
    @Override
    public void Success(String tag, String result) {
        manager.finishActivity(StockScanActivity.class);
        manager.finishActivity(StockMessageActivity.class);
        manager.finishActivity(StockWeightActivity.class);
        finshDialog.show();
        finshDialog.setvalue(R.drawable.ic_correct,"入库成功","");
        manager.finishActivity(StockScanActivity.class);
        manager.finishActivity(StockMessageActivity.class);
        manager.finishActivity(StockWeightActivity.class);
    }

    private void UnusInfo2(){
        // The absolute difference comes from removing the minus sign from the string form:
        // expected 10.50 and actual 12.00 give "-1.50", then 1.50, so excess and shortfall are
        // treated alike.
        String difference = weight.subtract(alreadyWeight).toString();
        if (difference.contains("-")){
            difference = difference.replace("-","");
        }
        double weightDifference = Double.parseDouble(difference);
        // The threshold is inclusive, so a difference exactly equal to it is flagged.
        if (weightDifference>= LoginEntity.getDataJson().getWeightThresholdValue()){
            // With no earlier anomaly this shows its own dialog; after a confirmed bag shortfall,
            // errorType stays as set there and no second dialog appears.
            if (TextUtils.isEmpty(errorType)){
                errorType = "05";
                errorDialog.show();
                Spanned html = Html.fromHtml("应入库重量<font color=\"#3E71F7\">"+weight+"kg</font>，实际入库重量" +
                        "<font color=\"#3E71F7\">"+alreadyWeight+"kg</font>，将生成异常记录，请确认");
                errorDialog.setvalue2("医废入库异常",html,mode.equals("1")?"确认":"确认(右键)");
                errorDialog.setOnItemClickListener(new Monitor() {
                    @Override
                    public void onClick() {
                        errorDialog.dismiss();
                        JudgePeople();
                    }
                });
            }else {
                JudgePeople();
            }
            // In the dialog path this runs before the user can confirm, so JudgePeople sees the
            // weight text appended after any bag text.
            error = error+"应入库重量"+weight+"kg，实际入库重量"+alreadyWeight+"kg";
        }else {
            JudgePeople();
        }
    }

    /**
     * Entry point for submitting. Only a bag shortfall is flagged; receiving more bags than
     * expected goes straight on to the weight check. Each call starts the anomaly afresh.
     */
    private void UnusInfo(){
        error = "";
        errorType = null;
        if (bag>alreadyBag){
            errorType = "01";
            // The text ends with ";" so the weight message appended later reads as a separate
            // clause.
            error = error+"应入库"+bag+"，袋实际入库"+alreadyBag+"袋;";
            errorDialog.show();
            Spanned html = Html.fromHtml("应入库<font color=\"#3E71F7\">"+bag+"袋</font>，实际入库" +
                    "<font color=\"#3E71F7\">"+alreadyBag+"袋</font>，将生成异常记录，请确认");
            errorDialog.setvalue2("医废入库异常",html,mode.equals("1")?"确认":"确认(右键)");
            errorDialog.setOnItemClickListener(new Monitor() {
                @Override
                public void onClick() {
                    errorDialog.dismiss();
                    UnusInfo2();
                }
            });
            bagEr = "1";
        }else {
            UnusInfo2();
        }
        // The key listener is replaced on every run, and it reads bagEr to decide which step
        // volume-up continues with.
        errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Volume up confirms, volume down cancels
                if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                    if (!TextUtils.isEmpty(bagEr)&&bagEr.equals("1")){
                        errorDialog.dismiss();
                        UnusInfo2();
                    }else {
                        errorDialog.dismiss();
                        JudgePeople();
                    }
                }else if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
                    errorDialog.dismiss();
                    finish();
                }else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        llExplain = findViewById(R.id.ll_explain);
        tvOffice = findViewById(R.id.tv_office);
        llHandover = findViewById(R.id.ll_handover);
        llTitle = findViewById(R.id.ll_title);
        ViewWire = findViewById(R.id.View_wire);
        llDetail = findViewById(R.id.ll_detail);
        tvBucketWeight = findViewById(R.id.tv_bucket_weight);
        etAllup = findViewById(R.id.et_allup);
        rvHandover = findViewById(R.id.rv_handover);
        publicBtnSure = findViewById(R.id.public_btn_sure);
        publicBtnSure.setOnClickListener(this);
        publicBtnSure.setText("完成入库");
        publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
        llChuku = findViewById(R.id.ll_chuku);
        rvStorage = findViewById(R.id.rv_storage);

        // initData iterates both lists and writes into the entity, so the starting screen must
        // supply the "bucket", "office" and "inst" extras.
        list = (List<BucketEntity>) getIntent().getSerializableExtra("bucket");
        officeList = (List<OfficeCaseBean>) getIntent().getSerializableExtra("office");
        inStorageEntity = (InStorageEntity) getIntent().getSerializableExtra("inst");
        finshDialog = new IsFinshDialog(mActivity,2);
        errorDialog = new IsFinshDialog(mActivity,4,mode);
        type = getIntent().getIntExtra("type",2);
        rvStorage.setNestedScrollingEnabled(false);
        rvHandover.setNestedScrollingEnabled(false);
    }

    BaseQuickAdapter officeAdapter;

    @Override
    protected void initData() {
        officeAdapter = new BaseQuickAdapter<OfficeCaseBean, BaseViewHolder>(R.layout.item_handover,officeList) {
            @Override
            protected void convert(BaseViewHolder helper, OfficeCaseBean item, int pos) {
                helper.setText(R.id.tv_office,item.getOffice());
                helper.setText(R.id.tv_answer,String.format("%s袋(%skg)",item.getBag(),item.getWeight()));
                helper.setText(R.id.tv_reality,String.format("%s袋(%skg)",item.getAlreadyBag(),item.getAlreadyWeight()));
            }
        };
        rvHandover.setAdapter(officeAdapter);
        rvHandover.setLayoutManager(new LinearLayoutManager(mContext));

        // The row layout follows type: 1 shows bag counts only, and any other value shows counts
        // with weight.
        int lay = type==1?R.layout.item_bottom_waste:R.layout.item_outstorage;
        // keep only buckets that actually hold bags
        for (BucketEntity e:list){
            if (e.getIn_total_num()!=0){
                list2.add(e);
            }
        }
        // The entity is given the filtered list, so buckets with no bags are neither shown nor
        // submitted.
        inStorageEntity.setInstockbucket_list(list2);
        BaseQuickAdapter adapter = new BaseQuickAdapter<BucketEntity, BaseViewHolder>(lay,list2) {
            @Override
            protected void convert(BaseViewHolder helper, BucketEntity item, int pos) {
                helper.setText(R.id.tv_type, MyUtils.getTypeName(item.getReg_type_code()));
                if (type==1){
                    helper.setText(R.id.tv_bag,String.format("%s袋",item.getIn_total_num()));
                }else {
                    TextView tv = helper.getView(R.id.tv_bag);
                    tv.setGravity(Gravity.CENTER);
                    helper.setText(R.id.tv_bag,String.format("%s袋(%skg)",item.getIn_total_num(),item.getIn_total_w()));
                }
            }
        };
        rvStorage.setAdapter(adapter);
        rvStorage.setLayoutManager(new LinearLayoutManager(mContext));

        if (type==1){
            rvHandover.setVisibility(View.GONE);
            llExplain.setVisibility(View.GONE);
            llDetail.setVisibility(View.VISIBLE);
            ViewWire.setVisibility(View.GONE);
        }
        // Totals across offices, e.g. offices with 3 and 2 expected bags give bag 5;
        // String.valueOf turns a double weight into its printed form, such as "1.1", before the
        // exact sum.
        for (OfficeCaseBean e:officeList){
            bag = bag+e.getBag();
            alreadyBag = alreadyBag+e.getAlreadyBag();
            weight = weight.add(new BigDecimal(String.valueOf(e.getWeight())));
            alreadyWeight = alreadyWeight.add(new BigDecimal(String.valueOf(e.getAlreadyWeight())));
        }
        // Actual gross and net default to the summed per-office actual weight.
        inStorageEntity.setActual_w(alreadyWeight.toString());
        inStorageEntity.setActual_netw(alreadyWeight.toString());
        // A scale reading passed as "weight" overrides both values, and alreadyWeight becomes the
        // net reading, so UnusInfo2 compares the expected weight against the scale; "netweight"
        // must then parse as a number.
        if (getIntent().getStringExtra("weight")!=null){
            inStorageEntity.setActual_w(getIntent().getStringExtra("weight"));
            inStorageEntity.setActual_netw(getIntent().getStringExtra("netweight"));
            alreadyWeight = new BigDecimal(inStorageEntity.getActual_netw());
        }
        tvBucketWeight.setText(String.format("%s袋",bag));
        etAllup.setText(String.format("%s袋",alreadyBag));
    }

    private void JudgePeople(){
        // An anomaly record is attached only when one of the checks added text.
        if (!TextUtils.isEmpty(error)){
            UnusInfoBean unusInfoBean = new UnusInfoBean();
            unusInfoBean.setHappen_stage("2");
            unusInfoBean.setUnusual_type_code(errorType);
            unusInfoBean.setUnusual_remark(error);
            inStorageEntity.setUnus_info(unusInfoBean);
        }
        // The "code" extra serves both as the entity's connect uid and as the tf_manid parameter.
        inStorageEntity.setConnect_uid(getIntent().getStringExtra("code"));
        showWait("提示","正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId",tokenId);
        params.putParam("dataJson", JSON.toJSONString(inStorageEntity));
        params.putParam("tf_manid",getIntent().getStringExtra("code"));
        // The response comes back through Success.
        CallNetworkInterface(params,"mwInStock");
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_back){
            finish();
        }else {
            UnusInfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is = true;
        // Runs the same check as the button, 200 ms later rather than inside the key event. A press
        // while a run is pending is ignored, and the key is always consumed.
        if (keyCode==KeyEvent.KEYCODE_VOLUME_UP){
            if (isPosted) return true;
            isPosted = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPosted = false;
                    UnusInfo();
                }
            },200);
        }else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }
}
