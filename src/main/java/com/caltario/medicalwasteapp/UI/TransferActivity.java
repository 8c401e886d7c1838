/*
 * Lists the waste bags awaiting transfer for a department or clinic code and submits them all as
 * one handover (mwTransfer). initData requests getTransferInfo, and Success fills the expandable
 * list and copies every bag code into bean. A department handover needs a scanned person code:
 * JudgePeople asks getUserInfo, and that reply's success submits bean. A clinic submits directly,
 * with its own intent code as the receiver. bean is filled step by step (sender in initData, bags
 * on load, receiver and time just before submitting), and isSubmit guards the scan and right-key
 * paths against a second submission.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwTransferBean;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.SonTransfer;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.ExtendableListViewAdapter;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

public class TransferActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvOffice, tvBag, tvAnew, tvConfirm;
    private ExpandableListView evList;
    private LinearLayout llEmpty, llHint;
    /**
     * Groups from getTransferInfo, each holding its bags in mw_list. Whether this is empty decides
     * whether any transfer action may start.
     */
    private List<TransferEntity> list = new ArrayList<>();
    private ExtendableListViewAdapter adapter;
    private IsFinshDialog finshDialog;
    private String userName;
    /**
     * Blocks a second hardware scan or clinic right key while a handover is in flight. Only error()
     * clears it; a success leaves it set.
     */
    private boolean isSubmit = false;
    /**
     * Request body serialized as "dataJson" for mwTransfer.
     */
    private MwTransferBean bean = new MwTransferBean();
    /**
     * Flat list of bag codes; the same list object is set into bean, so clearing it also empties
     * bean's list.
     */
    private ArrayList<Mwlist> mwlists = new ArrayList<>();

    @Override
    public int setContentLayout() {
        return R.layout.activity_transfer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tvOffice = findViewById(R.id.tv_office);
        tvBag = findViewById(R.id.tv_bag);
        llEmpty = findViewById(R.id.ll_empty);
        evList = findViewById(R.id.ev_list);
        tvAnew = findViewById(R.id.tv_anew);
        llHint = findViewById(R.id.ll_hint);
        tvConfirm = findViewById(R.id.tv_confirm);

        tvAnew.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        finshDialog = new IsFinshDialog(mActivity, 2);
    }

    @Override
    protected void pdaMode() {
        // Clinics confirm with the right key. Other users see the hint and confirm with the scan
        // key, which reaches scanResult.
        tvAnew.setText("逐袋转运(左键)");
        if (getIntent().getBooleanExtra("isClinic", false))
            tvConfirm.setText("一键转运(右键)");
        else {
            llHint.setVisibility(View.VISIBLE);
            tvConfirm.setText("一键转运(扫描键)");
        }
    }

    @Override
    public void scanResult(String result) {
        super.scanResult(result);
        // Only codes containing PERSON are accepted; removing that marker leaves the person code
        // that JudgePeople sends. isSubmit is set before the request so a second scan is refused
        // while it runs.
        if (result.contains(PERSON)) {
            if (!isSubmit) {
                isSubmit = true;
                JudgePeople(result.replace(PERSON, ""));
            } else {
                BeeAndVibrateManager.playBeeAndVibrate(mContext);
                toastUtils.show2("请勿重复扫描");
            }
        } else
            toastUtils.show2("请扫描正确的二维码");
    }

    @Override
    public void error(String result) {
        super.error(result);
        // Only failures of the two handover steps reopen submission; a failed getTransferInfo
        // leaves isSubmit as it is.
        if (result.equals("getUserInfo") || result.equals("mwTransfer")){
            isSubmit = false;
        }
    }

    @Override
    public void Success(String tag, String result) {
        // Replies are told apart by tag. Any tag other than getUserInfo or mwTransfer is treated
        // as the getTransferInfo list.
        if (tag.equals("getUserInfo")) {
            userName = JSON.parseObject(result, PersonnelEntity.class).getDataJson().getUserName();
            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("dataJson", JSON.toJSONString(bean));
            CallNetworkInterface(params, "mwTransfer");
        } else if (tag.equals("mwTransfer")) {
            finshDialog.show();
            // A non-empty userName, set by an earlier getUserInfo reply, shows the receiver's
            // name; otherwise the plain success text is shown.
            if (!TextUtils.isEmpty(userName))
                finshDialog.setvalue(R.drawable.ic_correct, "交接成功", "交接人：" + userName);
            else
                finshDialog.setvalue(R.drawable.ic_correct, "转运成功", "");
        } else {
            TransferBean transferBean = JSON.parseObject(result, TransferBean.class);
            // An empty tf_list leaves the empty view visible and bean's bag list untouched.
            if (!MyUtils.isEmpty(transferBean.getDataJson().getTf_list())) {
                tvBag.setText(String.format("%s袋", transferBean.getDataJson().getTf_num_sum()));
                llEmpty.setVisibility(View.GONE);
                // addAll appends, so a reload has to clear list first; onActivityResult does that
                // before calling initData. A new adapter is built on each load.
                list.addAll(transferBean.getDataJson().getTf_list());
                adapter = new ExtendableListViewAdapter(list);
                evList.setVisibility(View.VISIBLE);
                evList.setAdapter(adapter);
                evList.setGroupIndicator(null);
                evList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        ExtendableListViewAdapter.GroupViewHolder viewHolder = (ExtendableListViewAdapter.GroupViewHolder) v.getTag();
                        setIndicatorState(viewHolder.iv_indicator, parent.isGroupExpanded(groupPosition));
                        // Returning false lets the list expand or collapse the group itself.
                        // isGroupExpanded still reports the state before the toggle, so the arrow
                        // animates toward the new state.
                        return false;
                    }
                });
                // Flattens all groups into one list of codes, e.g. groups with 3 and 2 bags give 5
                // Mwlist entries.
                for (TransferEntity item : list) {
                    for (SonTransfer item2 : item.getMw_list()) {
                        mwlists.add(new Mwlist(item2.getMw_code()));
                    }
                }
                bean.setMw_list(mwlists);
            }
        }
    }

    /**
     * A closed group, about to open, plays view_anim; an open one plays view_anin_back.
     * setFillAfter keeps the arrow at the animation's end position.
     */
    public void setIndicatorState(View indicator, boolean isOpen) {
        if (!isOpen) {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.view_anim);
            indicator.startAnimation(anim);
            anim.setFillAfter(true);
        } else {
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.view_anin_back);
            indicator.startAnimation(anim);
            anim.setFillAfter(true);
        }
    }

    @Override
    protected void initData() {
        tvOffice.setText(getIntent().getStringExtra("name"));
        showWait("提示", "正在加载数据");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        if (getIntent().getBooleanExtra("isClinic", false))
            params.putParam("person_qrcode", getIntent().getStringExtra("code"));
        else
            params.putParam("dept_qrcode", getIntent().getStringExtra("code"));
        CallNetworkInterface(params, "getTransferInfo");
        // The logged-in user's uid is recorded as the sender.
        bean.setTf_manid(LoginEntity.getDataJson().getUid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result means the request was not a zxing scan, such as the return from the
        // one-by-one screen. The lists are then cleared, the empty view shown, and reloaded so
        // they show what is left.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A cancelled scan has null contents and does nothing. A code without PERSON reopens the
        // camera scan, and this path neither checks nor sets isSubmit.
        if (result != null) {
            if (result.getContents() != null) {
                String name = result.getContents();
                if (name.contains(PERSON)) {
                    JudgePeople(name.replace(PERSON, ""));
                } else {
                    MyUtils.openScan(mActivity, "请扫描交接人二维码");
                    toastUtils.show2("请扫描正确的二维码");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            // mwlists is cleared along with list so the reload does not keep codes of bags already
            // moved.
            list.clear();
            mwlists.clear();
            tvBag.setText("0袋");
            llEmpty.setVisibility(View.VISIBLE);
            evList.setVisibility(View.GONE);
            initData();
        }
    }

    /**
     * Receiver and current time go into bean before getUserInfo, so the mwTransfer sent from
     * Success carries them.
     */
    private void JudgePeople(String name) {
        bean.setTf_connect_manid(name);
        bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        showWait("提示", "正在上报");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", name);
        CallNetworkInterface(params, "getUserInfo");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 右键 一键转运
            // Volume-up is the right key. A clinic with no data gets a toast, and a clinic not
            // already submitting sends bean directly without a wait dialog. Other users get
            // nothing here, but the key is still consumed.
            if (getIntent().getBooleanExtra("isClinic", false) && MyUtils.isEmpty(list)) {
                toastUtils.show2("无数据");
            } else if (getIntent().getBooleanExtra("isClinic", false) && !isSubmit) {
                isSubmit = true;
                bean.setTf_connect_manid(getIntent().getStringExtra("code"));
                bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                RequestParams params = new RequestParams();
                params.putParam("tokenId", tokenId);
                params.putParam("dataJson", JSON.toJSONString(bean));
                CallNetworkInterface(params, "mwTransfer");
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 左键 逐袋转运
            if (!MyUtils.isEmpty(list)) {
                startActivity(TransferOneByOneTransferActivity.class, getIntent().getExtras(), 0);
            } else {
                toastUtils.show2("无数据");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_anew: // 逐袋转运
                if (!MyUtils.isEmpty(list)) {
                    startActivity(TransferOneByOneTransferActivity.class, getIntent().getExtras(), 0);
                } else {
                    toastUtils.show2("无数据");
                }
                break;
            case R.id.tv_confirm: // 一键转运
                if (!MyUtils.isEmpty(list)) {
                    // A clinic's tap submits at once with its own code as the receiver; this tap
                    // path does not touch isSubmit.
                    if (getIntent().getBooleanExtra("isClinic", false)) {
                        bean.setTf_connect_manid(getIntent().getStringExtra("code"));
                        bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        showWait("提示", "正在加载");
                        RequestParams params = new RequestParams();
                        params.putParam("tokenId", tokenId);
                        params.putParam("dataJson", JSON.toJSONString(bean));
                        CallNetworkInterface(params, "mwTransfer");
                    } else {
                        // With mode "1", the zxing camera scan reports to onActivityResult.
                        // Otherwise the hardware scanner starts and is stopped 300 ms later, and
                        // any hit arrives in scanResult.
                        if (mode.equals("1")) {
                            MyUtils.openScan(mActivity, "请扫描交接人二维码");
                        } else {
                            scanner.scan_start();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scanner.scan_stop();
                                }
                            }, 300);
                        }
                    }
                } else {
                    toastUtils.show2("无数据");
                }
                break;
        }
    }
}
