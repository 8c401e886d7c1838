/*
 * Runs a bag-by-bag transfer of medical waste. initData asks the server for the expected bags,
 * keyed on the "code" extra, and the worker then scans waste codes; each one found in that list is
 * added to turnList and shown in the RecyclerView. Submission either scans a handover person's QR
 * code (the getUserInfo request, then mwTransfer) or, when the isClinic extra is set, sends
 * mwTransfer directly. Every reply arrives in Success or error, dispatched by the request type
 * string. In mode "1" the scanned list goes to TransferDeliveryConfirmationActivity, and
 * onActivityResult resets and reloads when it returns.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseScanActivity;
import com.caltario.medicalwasteapp.Entity.BottomEntity2;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwTransferBean;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.SonTransfer;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 逐袋转运
 */
public class TransferOneByOneTransferActivity extends BaseScanActivity implements View.OnClickListener {
    private TextView tvScan;
    private LinearLayout llItem,llSaodai;
    private TextView tvSure;
    private TextView tvHint,tvBucket;
    private TextView tvUid,tvType,tvWeight;
    private RecyclerView rvList;
    private View vLine;
    private BaseQuickAdapter adapter;
    /**
     * Expected transfer entities from the latest getTransferInfo reply; each holds an mw_list of
     * bag codes, and addCode searches it to accept or reject a scan.
     */
    private List<TransferEntity> list = new ArrayList<>();
    /**
     * Bags accepted this round, with no uid listed twice, because waste filters duplicates. It
     * backs the adapter and is passed as a Serializable to the confirmation screen.
     */
    private ArrayList<BottomEntity2> turnList=new ArrayList<>();
    private IsFinshDialog errorDialog,finshDialog;
    private TextView publicBtnSure;
    private DecoratedBarcodeView inBucketTitleScan;
    /**
     * Total expected bag count, recomputed on every getTransferInfo reply and compared with
     * turnList.size() once mwTransfer succeeds.
     */
    private int answer=0;
    /**
     * Request body serialized as dataJson for mwTransfer. pdaMode sets tf_time and tf_manid,
     * tf_connect_manid is set just before submitting, and getUserInfo fills mw_list.
     */
    private MwTransferBean bean=new MwTransferBean();
    /**
     * Set when a submission starts so repeated scans or key presses are ignored. It is cleared on
     * a getUserInfo or mwTransfer error and after a count mismatch, but not after a full match.
     */
    private boolean isSubmit=false;
    /**
     * Handover person's name from the getUserInfo reply. On the clinic path that request is never
     * made, so it stays unset and the success dialog shows the plain transfer title.
     */
    private String userName;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvScan=findViewById(R.id.tv_scan);
        llItem=findViewById(R.id.ll_item);
        tvSure=findViewById(R.id.tv_sure);
        tvHint=findViewById(R.id.tv_hint);
        tvBucket=findViewById(R.id.tv_bucket);
        tvUid=findViewById(R.id.tv_uid);
        tvType=findViewById(R.id.tv_type);
        rvList=findViewById(R.id.rv_list);
        llSaodai=findViewById(R.id.ll_saodai);
        vLine=findViewById(R.id.v_line);
        tvWeight=findViewById(R.id.tv_weight);

        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);
        publicBtnSure=findViewById(R.id.public_btn_sure);
        publicBtnSure.setOnClickListener(this);
        // The confirm button starts disabled; pdaMode or the first matched scan in addCode enables
        // it.
        publicBtnSure.setText("确认交接");
        publicBtnSure.setEnabled(false);
        llItem.setVisibility(View.GONE);
        llSaodai.setVisibility(View.GONE);

        errorDialog = new IsFinshDialog(mActivity,6,mode);
        finshDialog=new IsFinshDialog(mActivity,2);

        // Rows are numbered from 1 by adding one to the adapter position, and each shows the type,
        // weight with a "kg" suffix, and code.
        adapter=new BaseQuickAdapter<BottomEntity2, BaseViewHolder>(R.layout.item_reglist, turnList) {
            @Override
            protected void convert(BaseViewHolder holder, BottomEntity2 item, int i) {
                holder.setText(R.id.tv_serial,String.valueOf(i+1));
                holder.setBackgroundRes(R.id.tv_serial,R.drawable.sys_index_green);
                holder.setText(R.id.tv_type,item.getType());
                holder.setText(R.id.tv_weight,String.format("%skg",item.getWeight()));
                holder.setText(R.id.tv_uid,item.getUid());
                holder.setVisible(R.id.v_line,true);
            }
        };
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
    }
    @Override
    protected void pdaMode() {
        super.pdaMode();
        // Enables the confirm button before any scan, with a label chosen by the isClinic extra.
        rvList.setVisibility(View.VISIBLE);
        if (getIntent().getBooleanExtra("isClinic", false)) {
            publicBtnSure.setText("完成转运(右键)");
        }else {
            publicBtnSure.setText("扫交接人二维码交接确认(扫描键)");
        }
        publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
        publicBtnSure.setEnabled(true);
        // The transfer time is stamped when pdaMode runs, not when mwTransfer is sent, in the
        // yyyy-MM-dd HH:mm:ss format.
        bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        bean.setTf_manid(LoginEntity.getDataJson().getUid());
        vLine.setVisibility(View.GONE);
        llSaodai.setVisibility(View.VISIBLE);
    }

    @Override
    public void Success(String type, String s) {
        // getTransferInfo replaces list wholesale and counts every SonTransfer across all
        // entities, so answer equals the sum of the mw_list sizes. An empty tf_list gives 0.
        if (type.equals("getTransferInfo")) {
            TransferBean transferBean=JSON.parseObject(s,TransferBean.class);
            this.list.clear();
            this.list.addAll(transferBean.getDataJson().getTf_list());
            answer=0;
            for (TransferEntity item:list){
                for (SonTransfer sonTransfer:item.getMw_list()){
                    answer+=1;
                }
            }
        }else if (type.equals("getUserInfo")){
            // The person reply only supplies the name; getUserInfo then builds and sends the
            // mwTransfer request with the scanned codes.
            PersonnelEntity entity=JSON.parseObject(s,PersonnelEntity.class);
            userName = entity.getDataJson().getUserName();
            getUserInfo();
        }else if (type.equals("mwTransfer")){
            // The expected count is compared with the scanned count. An exact match closes
            // TransferActivity and shows success. Otherwise the mismatch is shown, the scanned
            // list and the pending guard are cleared and the transfer info is reloaded for another
            // round. For example, entities holding 3 and 2 bags give answer 5, and scanning 4 shows
            // "应转运5袋,实际转运4袋".
            if(answer==turnList.size()){
                // On a full match isSubmit stays true, so no further submission can start while
                // the success dialog is shown.
                manager.finishActivity(TransferActivity.class);
                finshDialog.show();
                if (!TextUtils.isEmpty(userName)) {
                    finshDialog.setvalue(R.drawable.ic_correct,"交接成功","交接人："+userName);
                }else {
                    finshDialog.setvalue(R.drawable.ic_correct,"转运成功","");
                }
            }else {
                errorDialog.show();
                if (getIntent().getBooleanExtra("isClinic", false)) {
                    errorDialog.setvalue2("交接成功",String.format("应转运%s袋,实际转运%s袋",answer,turnList.size()),"确认(右键)");
                }else {
                    errorDialog.setvalue2("转运成功",String.format("应转运%s袋,实际转运%s袋",answer,turnList.size()),"确认(右键)");
                }
                errorDialog.setOnItemClickListener(new Monitor() {
                    @Override
                    public void onClick() {
                        manager.finishActivity(TransferActivity.class);
                        finish();
                    }
                });
                errorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                            manager.finishActivity(TransferActivity.class);
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
                // Clearing the scanned list and calling initData starts a fresh round against
                // newly loaded expectations.
                turnList.clear();
                adapter.notifyDataSetChanged();
                llSaodai.setVisibility(View.VISIBLE);
                tvBucket.setVisibility(View.GONE);
                tvScan.setBackground(getResources().getDrawable(R.drawable.ic_done));
                isSubmit=false;
                initData();
            }
        }
    }
    @Override
    public void error(String type) {
        super.error(type);
        if (type.equals("getUserInfo")||type.equals("mwTransfer")){
            isSubmit=false;
        }
    }
    private void getUserInfo(){
        // Converts each scanned row into a Mwlist holding just its uid, in scan order, and stores
        // that list in bean. The whole bean is then posted with tokenId, and the reply comes back
        // to Success as "mwTransfer".
        List<Mwlist> list = new ArrayList<>();
        for (BottomEntity2 item:turnList){
            list.add(new Mwlist(item.getUid()));
        }
        bean.setMw_list(list);
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("dataJson", JSON.toJSONString(bean));
        CallNetworkInterface(params,"mwTransfer");
    }
    @Override
    protected void initData() {
        showWait("提示","正在加载数据");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        if (getIntent().getBooleanExtra("isClinic", false)) {
            params.putParam("person_qrcode", getIntent().getStringExtra("code"));
        }else {
            params.putParam("dept_qrcode", getIntent().getStringExtra("code"));
        }
        CallNetworkInterface(params,"getTransferInfo");
    }
    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;
    }
    @Override
    public void scanResult(String scanResult) {
        // Waste codes are read as query strings: prefixing "?" lets Uri parse the text. For
        // example, "mwCode=A1" becomes "?mwCode=A1" and yields "A1". Person codes are accepted
        // here only in mode "2".
        if (scanResult.contains("mwCode")) {
            Uri uri = Uri.parse(String.format("?%s",scanResult));
            String mwCode = uri.getQueryParameter("mwCode");
            waste(mwCode);
        }else if (scanResult.contains(PERSON)&&mode.equals("2")){
            if (!isSubmit) {
                isSubmit=true;
                // The PERSON marker is removed, and the remaining text is used as the handover
                // person's id.
                String  id=scanResult.replace(PERSON,"");
                JudgePeople(id);
            }else{
                BeeAndVibrateManager.playBeeAndVibrate(mContext);
                toastUtils.show2("请勿重复扫描");
            }
        }else{
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    private void JudgePeople(String id) {
        // The id is stored in bean before the lookup, so it is already in place when mwTransfer is
        // built from the reply.
        bean.setTf_connect_manid(id);
        showWait("提示","正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId",tokenId);
        params.putParam("person_qrcode",id);
        CallNetworkInterface(params,"getUserInfo");
    }

    /**
     * 已扫过的医废码不重复添加
     */
    private void waste(String uid) {
        // A linear scan of turnList rejects a code already added. On an empty list the check is
        // skipped and both branches end in addCode.
        if (!MyUtils.isEmpty(turnList)){
            boolean isRepeat=false;
            for (BottomEntity2 item:turnList){
                if(item.getUid().equals(uid)){
                    isRepeat=true;
                    break;
                }
            }
            if (isRepeat) {
                toastUtils.show2("请勿重复添加");
                return;
            }
            addCode(uid);
        }else {
            addCode(uid);
        }
    }

    public void addCode(String uid){
        boolean isHaver=false;
        // A scanned code is accepted only if it appears in some entity's mw_list. A match fills
        // the detail views, and its type name and weight are copied into the new row.
        for (TransferEntity item:list){
            for (SonTransfer sonTransfer:item.getMw_list()){
                if (sonTransfer.getMw_code().equals(uid)) {
                    isHaver=true;
                    tvUid.setText(uid);
                    if (mode.equals("1")) {
                        llItem.setVisibility(View.VISIBLE);
                    }
                    tvType.setText(item.getTf_type_name());
                    tvWeight.setText(String.format("%skg",sonTransfer.getMw_weight()));
                    turnList.add(new BottomEntity2(item.getTf_type_name(),uid,sonTransfer.getMw_weight()));
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The first accepted bag enables the confirm button and hides the scan prompt, and later
        // scans keep it enabled.
        if (!MyUtils.isEmpty(turnList)) {
            publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
            publicBtnSure.setEnabled(true);
            llSaodai.setVisibility(View.GONE);
        }
        tvBucket.setVisibility(View.VISIBLE);
        // The count shows the accepted total even when this scan was rejected; with two accepted
        // bags it reads "共2袋".
        tvBucket.setText(String.format("共%s袋",turnList.size()));
        // A code not in the expected list leaves turnList unchanged and only raises a toast.
        if (!isHaver) {
            toastUtils.show2("当前医废不需要转运");
        }else {
            tvScan.setBackground(getResources().getDrawable(R.drawable.ic_done));
        }
    }
    @Override
    public void onBackPressed() {
        onback();
    }
    private void onback(){
        // Leaving with bags already scanned needs a confirmation. The negative button is null, so
        // cancelling just dismisses the dialog.
        if (!MyUtils.isEmpty(turnList)) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null IntentResult means the zxing scanner returned, and a null content (a
        // cancelled scan) is ignored. Text carrying the PERSON marker is stripped and looked up;
        // any other text reopens the scanner.
        IntentResult result=IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                String  id=result.getContents();
                if (id.contains(PERSON)) {
                    id=id.replace(PERSON,"");
                    JudgePeople(id);
                }else {
                    MyUtils.openScan(mActivity, "请扫描交接人二维码");
                    toastUtils.show2("请扫描正确的二维码");
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
            // 0x0359 is the request code used when starting TransferDeliveryConfirmationActivity.
            // On this result the lists and views are reset, the button is disabled again, and the
            // expectations are reloaded.
            if(resultCode==0x2537&&requestCode==0x0359){
                list.clear();
                llItem.setVisibility(View.GONE);
                turnList.clear();
                initData();
                publicBtnSure.setBackground(getResources().getDrawable(R.drawable.bg_gray));
                publicBtnSure.setEnabled(false);
                tvSure.setBackground(getResources().getDrawable(R.drawable.ic_ing));
                tvBucket.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            onback();
        }else if (mode.equals("1")) {
            Bundle bundle=getIntent().getExtras();
            bundle.putSerializable("list",turnList);
            bundle.putInt("answer",answer);
            tvSure.setBackground(getResources().getDrawable(R.drawable.ic_done));
            startActivity(TransferDeliveryConfirmationActivity.class,bundle,0x0359);
        }else {
            // On the clinic path the code extra doubles as the handover person, so mwTransfer is
            // sent without a person scan or name lookup.
            if (getIntent().getBooleanExtra("isClinic", false)){
                if (isSubmit) return;
                isSubmit=true;
                bean.setTf_connect_manid(getIntent().getStringExtra("code"));
                getUserInfo();
            }else {
                if (!MyUtils.isEmpty(turnList)) {
                    if (mode.equals("1")) {
                        MyUtils.openScan(mActivity, "请扫描交接人二维码");
                    }else {
                        // The hardware scanner runs for 300 ms; a handover QR read in that window
                        // reaches scanResult and starts JudgePeople.
                        scanner.scan_start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scanner.scan_stop();
                            }
                        },300);
                    }
                }else {
                    toastUtils.show2("请先扫医废码");
                }
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-up repeats the clinic confirm action under the same isSubmit guard. It is
        // consumed in every case, so it never changes the volume on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (getIntent().getBooleanExtra("isClinic", false)){
                if (isSubmit) return true;
                isSubmit=true;
                bean.setTf_connect_manid(getIntent().getStringExtra("code"));
                getUserInfo();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public int setContentLayout() {
        return R.layout.activity_onebyone_trabsfer;
    }
}
