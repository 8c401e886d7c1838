/*
 * Lists the bags picked for one transfer and sends them to the server as one transfer record. The
 * caller passes the bag list, an expected bag count ("answer"), a display name and an isClinic
 * flag through the Intent. Pressing confirm fills the shared bean with the bag ids, the time and
 * the handler id. The clinic path posts "mwTransfer" straight away. The other path first scans the
 * receiver's QR code and looks that person up with "getUserInfo", and only then posts
 * "mwTransfer". Success tells the two replies apart by action name and picks the result dialog by
 * comparing the expected count with the number of bags sent.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.BottomEntity2;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwTransferBean;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

/***
 *
 *    交接确认页面（一对一）
 */
public class TransferDeliveryConfirmationActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvOffice,tvBag,publicBtnSure;
    private RecyclerView rvList;
    private ArrayList<Mwlist> turnList = new ArrayList<>();
    /**
     * Request body built up over several steps (onClick, JudgePeople, Success) before it is
     * serialized to JSON for "mwTransfer"; fields set earlier stay set for later steps.
     */
    private MwTransferBean bean = new MwTransferBean();
    private ArrayList<BottomEntity2>list = new ArrayList<>();
    private IsFinshDialog errorDialog,finshDialog;
    /**
     * Expected bag count, 0 if the Intent has none; it is compared with list.size() only after the
     * transfer succeeds.
     */
    private int answer;
    /**
     * Set only by the getUserInfo reply, so on the clinic path it stays unset and the dialogs use
     * the "转运成功" wording.
     */
    private String userName;//交接人名字

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
         list  = (ArrayList<BottomEntity2>) getIntent().getSerializableExtra("list");
         answer  = getIntent().getIntExtra("answer",0);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvOffice = findViewById(R.id.tv_office);
        tvBag = findViewById(R.id.tv_bag);
        rvList = findViewById(R.id.rv_list);
        publicBtnSure = findViewById(R.id.public_btn_sure);
        tvOffice.setText(getIntent().getStringExtra("name"));
        // The label counts the bags passed in; for example, 3 entries show "3袋".
        tvBag.setText(String.format("%s袋",list.size()));
        publicBtnSure.setBackground(getResources().getDrawable(R.drawable.selctor_btn));
        if (getIntent().getBooleanExtra("isClinic",false)){
            publicBtnSure.setText("完成转运");
        }else {
            publicBtnSure.setText("扫交接人二维码交接确认");
        }
        publicBtnSure.setOnClickListener(this);
        // errorDialog is shown when the expected and actual counts differ, finshDialog when they
        // match.
        errorDialog = new IsFinshDialog(mActivity,4);
        finshDialog = new IsFinshDialog(mActivity,2);
    // Only each bag's uid goes into turnList, which becomes the request's mw_list.
    for (BottomEntity2 entity:list){
        turnList.add(new Mwlist(entity.getUid()));
    }
    }

    @Override
    public void Success(String action, String response) {
        // The receiver lookup has returned, and the bean already holds the receiver id that
        // JudgePeople stored, so the transfer can be posted now.
        if (action.equals("getUserInfo")){
            showWait("提示","正在加载");
            PersonnelEntity entity = JSON.parseObject(response, PersonnelEntity.class);
            userName = entity.getDataJson().getUserName();//获取接人名字
            RequestParams params = new RequestParams();
            params.putParam("tokenId",tokenId);
            params.putParam("dataJson",JSON.toJSONString(bean));
            CallNetworkInterface(params,"mwTransfer");
        }else if (action.equals("mwTransfer")){
            // For example, answer 5 with 5 bags shows the success dialog at once; answer 5 with 3
            // bags shows "应转运5袋,实际转运3袋" and waits for the user to confirm.
            if (answer==list.size()){
                //弹出对话框
                manager.finishActivity(TransferOneByOneTransferActivity.class);
                manager.finishActivity(TransferActivity.class);
                finshDialog.show();
                if (!TextUtils.isEmpty(userName)){
                    finshDialog.setvalue(R.drawable.ic_correct,"交接成功","交接人："+userName);
                }else {
                    finshDialog.setvalue(R.drawable.ic_correct,"转运成功","");
                }

            }else {
                //弹出对话框
                errorDialog.show();
                if (!TextUtils.isEmpty(userName)){
                    errorDialog.setvalue2("交接成功", String.format("应转运%s袋,实际转运%s袋",answer,list.size()), "确认");
                }else {
                    errorDialog.setvalue2("转运成功", String.format("应转运%s袋,实际转运%s袋",answer,list.size()), "确认");
                }

                // When the counts differ, the earlier transfer screens and this one close only
                // after the user confirms the dialog.
                errorDialog.setOnItemClickListener(new Monitor() {
                    @Override
                    public void onClick() {
                        manager.finishActivity(TransferOneByOneTransferActivity.class);
                        manager.finishActivity(TransferActivity.class);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void initData() {
        BaseQuickAdapter adapter = new BaseQuickAdapter<BottomEntity2, BaseViewHolder>(R.layout.item_reglist,list) {
            @Override
            protected void convert(BaseViewHolder helper, BottomEntity2 item,int position) {
                // The serial number is 1-based, so position 0 shows "1".
                helper.setText(R.id.tv_serial,String.valueOf(position+1));
                helper.setBackgroundRes(R.id.tv_serial,R.drawable.sys_index_green);
                helper.setText(R.id.tv_type,item.getType());
                helper.setText(R.id.tv_weight,String.format("%skg",item.getWeight()));
                helper.setText(R.id.tv_uid,item.getUid());
                helper.setVisible(R.id.v_line,true);
            }
        };
        rvList.setAdapter(adapter);
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go on to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null){
                String s = result.getContents();
                // Only codes that contain the PERSON marker are accepted, and the marker is
                // removed to leave the person id; any other code reopens the scanner and shows a
                // toast.
                if (s.contains(PERSON)){
                JudgePeople(s.replace(PERSON,""));
                }else {
                    MyUtils.openScan(mActivity,"请扫描交接人二维码");
                    toastUtils.show2("请扫描正确的二维码");
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void JudgePeople(String s) {
        // The scanned id is stored as the receiver before the lookup, so the later mwTransfer
        // request carries it.
        bean.setTf_connect_manid(s);
        showWait("提示", "正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode",s);
        CallNetworkInterface(params, "getUserInfo");
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_back){
            finish();
        }else {
           // Any click other than back comes from the confirm button; the bag list, time and
           // handler id are set before the branch so both paths send them.
           bean.setMw_list(turnList);
            //转运时间
            bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            bean.setTf_manid(LoginEntity.getDataJson().getUid());//经办人
            if (!getIntent().getBooleanExtra("isClinic",false)){
                MyUtils.openScan(mActivity,"请扫描交接人二维码");
            }else {
                //转运总人走到这里
                showWait("提示","正在加载");
                // The clinic path skips the scan and takes the receiver id from the Intent's
                // "code" extra instead.
                bean.setTf_connect_manid(getIntent().getStringExtra("code"));//接收人id
                RequestParams params = new RequestParams();
                params.putParam("tokenId",tokenId);
                params.putParam("dataJson",JSON.toJSONString(bean));
                CallNetworkInterface(params,"mwTransfer");
            }
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_delivery_confirmation;
    }
}
