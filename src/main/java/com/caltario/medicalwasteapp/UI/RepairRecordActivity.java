/*
 * Re-records waste bags into buckets through a sequence of scans, all dispatched by scanResult. A
 * bucket code calls getBucketInfo, and setData adds or selects that bucket in list, flagging it as
 * the one being edited through setCompile. A code containing "mwCode" calls getMwDetails, and
 * waste() accepts the bag only if the server marks it state "5" and it was registered by the
 * logged-in user. Accepted bags go into the edited bucket and update mPockets and tatalWeight. A
 * person code then runs disposeData, getUserInfo and HandoverReport, which posts inStorageEntity.
 * The order this needs is bucket, then at least one bag, then person.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Base.BaseEntity;
import com.caltario.medicalwasteapp.Base.BaseScanActivity;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.Entity.InStorageEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.RepairAdapter;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 袋子信息异常补录
 */
public class RepairRecordActivity extends BaseScanActivity implements View.OnClickListener {

    private TextView tvScan1;//上方首个图标
    private TextView tvRelevance2;//顶部关联二维码图标

    private LinearLayout llHint;//顶部扫码袋子提示

    private TextView tvHint;//扫码袋子提示文字

    private LinearLayout llScanhint;//未扫码袋子提示

    private LinearLayout llScan;//顶部扫码布局

    private TextView tvTopHint;//顶部提示文字

    private DecoratedBarcodeView inBucketTitleScan;

    private LinearLayout llLsit;//列表布局

    private TextView tvPockets;//底部提示文字

    private RecyclerView rvBucket;

    private List<BucketEntity> list;//列表数据
    private RepairAdapter adapter;

    private IsFinshDialog isFinshDialog;//类型错误弹窗
    private IsFinshDialog finshDialog;//补录完成弹窗

    /**
     * Counts the bags accepted across all buckets. disposeData refuses the handover while it is
     * still zero.
     */
    private int mPockets = 0;//总数

    /**
     * Running sum of accepted bag weights, shown in the footer. Each weight enters through
     * String.valueOf, so for example 0.1 plus 0.2 prints as 0.3 rather than a binary rounding
     * tail.
     */
    private BigDecimal tatalWeight = new BigDecimal(0);

    /**
     * Set before the person lookup starts, so a second person scan while requests are pending only
     * beeps. Reset on every failure or rejection, but left true after a successful report.
     */
    private boolean isSubmit = false;

    /**
     * Handover payload shared by disposeData, JudgePeople and HandoverReport. It is filled step by
     * step and serialized only at report time.
     */
    private final InStorageEntity inStorageEntity = new InStorageEntity();

    @Override
    public int setContentLayout() {
        return R.layout.activity_repair_record;
    }


    @Override
    protected void pdaMode() {
        super.pdaMode();
        //判断为pda模式
        llScan.setVisibility(View.GONE);//隐藏顶部扫码数量显示
        llScanhint.setVisibility(View.VISIBLE);//显示下步操作提示界面
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        findViewById(R.id.tv_back).setOnClickListener(this);

        tvScan1 = findViewById(R.id.tv_scan1);

        tvRelevance2 = findViewById(R.id.tv_relevance2);

        llHint = findViewById(R.id.ll_hint);

        tvHint = findViewById(R.id.tv_hint);

        llScanhint = findViewById(R.id.ll_scanhint);

        findViewById(R.id.btn_back).setOnClickListener(this);

        llScan = findViewById(R.id.ll_scan);

        tvTopHint = findViewById(R.id.tv_top_hint);

        inBucketTitleScan = findViewById(R.id.in_bucket_title_scan);

        llLsit = findViewById(R.id.ll_lsit);
        tvPockets = findViewById(R.id.tv_pockets);
        rvBucket = findViewById(R.id.rv_bucket);

        // Warning dialog for a bag whose type differs from the edited bucket. Built with the
        // current scan mode.
        isFinshDialog = new IsFinshDialog(mActivity, 1, mode);//初始化类型错误弹窗
        // Shown once the amend report is accepted.
        finshDialog = new IsFinshDialog(mActivity, 2);//初始化补录成功弹窗
    }

    @Override
    protected void initData() {
        // The font tag colours the person-QR part of the prompt when Html.fromHtml renders it.
        Spanned spanned = Html.fromHtml("添加所有医废后" +
                "扫<font color=\"#DA7A1A\">【交接人员二维码】</font>" +
                "交接");
        tvHint.setText(spanned);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_done);
        tvScan1.setBackground(drawable);

        // The same list instance backs the adapter, so every change below is followed by
        // notifyDataSetChanged.
        list = new ArrayList<>();
        adapter = new RepairAdapter(list);
        rvBucket.setAdapter(adapter);
        rvBucket.setLayoutManager(new LinearLayoutManager(this));

        //监听物理按键
        isFinshDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Volume up closes the warning and consumes the key; any other key returns false
                // so the dialog handles it normally.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    isFinshDialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        //弹窗确认操作
        isFinshDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                isFinshDialog.dismiss();
            }
        });
    }

    /**
     * Empty; results are handled in each request's own callback.
     */
    @Override
    public void Success(String tag, String result) {

    }

    @Override
    public DecoratedBarcodeView getmBarcodeView() {
        return inBucketTitleScan;
    }

    /**
     * The checks run in order. A string containing "mwCode" is treated as a bag even if it also
     * contains the bucket or person marker. Empty input gets the same message as an unknown code.
     */
    @Override
    public void scanResult(String qrstring) {
        if (!TextUtils.isEmpty(qrstring)) {
            if (qrstring.contains("mwCode")) {
                // A bag needs a bucket in the list to go into; otherwise the user is told to scan
                // a bucket first.
                if (!MyUtils.isEmpty(list)) {
                // Prefixing "?" lets Uri treat the whole code as a query string. For example,
                // "mwCode=A1&t=2" becomes "?mwCode=A1&t=2" and yields "A1".
                String mwCode = Uri.parse(String.format("?%s", qrstring)).getQueryParameter("mwCode");
                waste(mwCode);
                } else {
                    toastUtils.show2("请先扫描一个医废桶");
                }
            } else if (qrstring.contains(BUCKET)) {//扫描医废桶二维码
                // The marker text is stripped, and the remainder is sent as the bucket code.
                String parameter = qrstring.replace(BUCKET, "");
                bucket(parameter);
            } else if (qrstring.contains(PERSON)) {//交接人员 调接口解析
                // The guard is claimed before the request, so a quick double scan cannot start two
                // handovers.
                if (!isSubmit) {
                    isSubmit = true;
                    String parameter = qrstring.replace(PERSON, "");
                    JudgePeople(parameter);
                } else {
                    BeeAndVibrateManager.playBeeAndVibrate(mContext);
                    toastUtils.show2("请勿重复扫描");
                }
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * 判断人员信息
     *
     * @param result 二维码解码信息
     */
    private void JudgePeople(String result) {
        // disposeData copies the totals into inStorageEntity, or fails when no bag was added. The
        // guard is released so the person can be scanned again later.
        if (!disposeData()) {
            isSubmit = false;
            return;
        }

        showWait("提示", "正在上报");

        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", result);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getUserInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                PersonnelEntity personnelEntity = JSON.parseObject(response, PersonnelEntity.class);
                // Type "00" accepts the person. connect_uid gets the scanned code with its marker
                // removed, not a value from the response. canWait is not called on this path;
                // HandoverReport's callbacks call it.
                if (personnelEntity.getType().equals("00")) {
                    inStorageEntity.setConnect_uid(result);
                    HandoverReport();
                } else {
                    isSubmit = false;
                    canWait();
                    toastUtils.show2(personnelEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                canWait();
                isSubmit = false;
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    private void HandoverReport() {
        // Posts everything gathered on this screen in one request. Only type "00" shows the
        // completion dialog; any other value shows the server message.
        showWait("提示", "正在上报");

        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        // The entity is serialized at this moment, including the bucket list with its bag lists.
        params.putParam("dataJson", JSON.toJSONString(inStorageEntity));
        RequestFactory.getRequestManager().post(HttpUtils.getURL("mwInStockAmend"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                canWait();
                BaseEntity baseEntity = JSON.parseObject(response, BaseEntity.class);
                if (baseEntity.getType().equals("00")) {
                    // isSubmit stays true here, so later person scans only show the repeat
                    // warning.
                    finshDialog.show();
                    finshDialog.setvalue(R.drawable.ic_correct, "补录成功", "");
                } else {
                    isSubmit = false;
                    toastUtils.show2(baseEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                canWait();
                isSubmit = false;
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    /**
     * 获取医废桶信息
     *
     * @param qrcode 二维码解码信息
     */
    private void bucket(String qrcode) {
        showWait("提示", "正在加载");

        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("bucket_qrcode", qrcode);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getBucketInfo"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                canWait();
                ScanBucketEntity scanBucketEntity = JSON.parseObject(response, ScanBucketEntity.class);
                // Only type "00" changes the list; any other type just shows the server message.
                if (scanBucketEntity.getType().equals("00")) {
                    setData(scanBucketEntity.getDataJson());
                } else {
                    toastUtils.show2(scanBucketEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                canWait();
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    /**
     * Makes the scanned bucket the only one flagged for editing. For example, with list
     * [A(editing), B], scanning B clears A's flag and sets B's. Scanning a new C clears both flags
     * and appends C, so a rescanned bucket keeps the bags it already has.
     */
    private void setData(ScanBucketEntity.DataJsonBean bean) {
        Drawable drawableRelevance = getResources().getDrawable(R.drawable.ic_done);
        tvRelevance2.setBackground(drawableRelevance);//赋值关联二维码对号

        llLsit.setVisibility(View.VISIBLE);//显示列表布局
        llScanhint.setVisibility(View.GONE);//隐藏未扫码
        llHint.setVisibility(View.VISIBLE);//显示扫码袋子提示
        tvTopHint.setText("请扫描补录医废袋");

        boolean isCan = false;
        if (!MyUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                // Buckets are matched by bucket_uid, so scanning the same bucket twice never
                // duplicates it.
                if (list.get(i).getBucket_uid().equals(bean.getBucket_uid())) {
                    isCan = true;
                    list.get(i).setCompile(true);
                } else {
                    if (list.get(i).isCompile()) {
                        list.get(i).setCompile(false);
                    }
                    //修改原有扫码编辑状态
                }
            }
        }
        if (!isCan) {
            list.add(new BucketEntity(bean.getReg_type_code(), bean.getBucket_uid(), true));
        }
        adapter.notifyDataSetChanged();//调用adapter的刷新方法
    }

    /**
     * 初始化完成整桶操作
     */
    private boolean disposeData() {
        // Both the actual and net weight are set to the scanned total, and the count is stored as
        // both an int and a string. For example, 3 bags weighing 1.5 kg give total_num 3,
        // actual_num "3", total_w 1.5, and actual_w "1.5".
        boolean can = true;
        if (mPockets != 0) {
            inStorageEntity.setTotal_num(mPockets);//共扫码多少袋
            inStorageEntity.setActual_num(String.valueOf(mPockets));//实际多少袋
            inStorageEntity.setTotal_w(Double.parseDouble(tatalWeight.toString()));//共扫码多重
            inStorageEntity.setActual_w(tatalWeight.toString());//实称多重
            inStorageEntity.setActual_netw(tatalWeight.toString());//扣皮多重
            inStorageEntity.setInstockbucket_list(list);//当前页面数据保存
        } else {
            can = false;
            toastUtils.show2("您还未添加医废入桶");
        }
        return can;
    }

    /**
     * 获取医废信息
     *
     * @param qrcode 二维码解码信息
     */
    private void waste(String qrcode) {
        // Checks one bag with the server, then adds it to whichever bucket is flagged for editing.
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("mw_qrcode", qrcode);
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getMwDetails"), params, new StringRequestCallback() {
            @Override
            protected void onSuccess(String response) {
                canWait();
                MwVerificationEntity mwVerificationEntity = JSON.parseObject(response, MwVerificationEntity.class);
                if (mwVerificationEntity.getType().equals("00")) {
                    MwVerificationEntity.DataJsonBean.MwInfoBean mw_info = mwVerificationEntity.getDataJson().getMw_info();
                    //是否处于遗失状态且为本人登记
                    if (mw_info.getStates().equals("5") && mw_info.getReg_man_uid().equals(LoginEntity.getDataJson().getUid())) {
                        // Duplicates are searched across every bucket, not only the edited one.
                        // The early return leaves the counts and footer untouched.
                        for (BucketEntity bucketEntity : list) {
                            //添加前先判断重复扫码
                            if (!MyUtils.isEmpty(bucketEntity.getMw_list())) {
                                for (Mwlist mw : bucketEntity.getMw_list()) {
                                    if (mw.getMw_code().equals(mw_info.getMw_code())) {
                                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                                        toastUtils.show2("请勿重复添加");
                                        return;
                                    }
                                }
                            }
                        }
                        // Only the bucket flagged by setData takes part; the others are skipped.
                        for (BucketEntity bucketEntity : list) {
                            if (bucketEntity.isCompile()) {
                                // A bucket with no type yet adopts the first accepted bag's type,
                                // so later bags must match that.
                                if (TextUtils.isEmpty(bucketEntity.getReg_type_code())) {
                                    //赋值第一个扫描类型
                                    bucketEntity.setReg_type_code(mw_info.getReg_type_code());
                                }

                                if (bucketEntity.getReg_type_code().equals(mw_info.getReg_type_code())) {
                                    //添加数量加一
                                    bucketEntity.setIn_total_num(bucketEntity.getIn_total_num() + 1);
                                    //添加重量累加
                                    bucketEntity.setIn_total_w(Double.parseDouble(new BigDecimal(bucketEntity.getIn_total_w()).add(new BigDecimal(mw_info.getReg_weight())).toString()));
                                    bucketEntity.getMw_list().add(new Mwlist(mw_info.getMw_code()));
                                    //累加总重
                                    tatalWeight = tatalWeight.add(new BigDecimal(String.valueOf(mw_info.getReg_weight())));

                                    //自加袋数
                                    mPockets++;
                                } else {
                                    if (bucketEntity.isCompile()) {
                                        // A type mismatch adds nothing. The dialog names the bag's
                                        // type and the bucket's type, and the device beeps and
                                        // vibrates.
                                        isFinshDialog.show();
                                        isFinshDialog.setvalue(R.drawable.ic_jinggao, "类型错误", String.format("请勿将【%s】医废\n 扔进%s桶", mw_info.getReg_type_name(), MyUtils.getTypeName(bucketEntity.getReg_type_code())));
                                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                                    }
                                }
                            }
                        }
                        // For example, mPockets 3 and tatalWeight 1.5 show "共3袋(1.5kg)". This also
                        // runs after a mismatch, leaving the numbers unchanged.
                        tvPockets.setText(String.format("共%s袋(%skg)", mPockets, tatalWeight.toString()));
                        adapter.notifyDataSetChanged();
                    } else {
                        if (mw_info.getStates().equals("5")) {
                            toastUtils.show2("这不是你登记的医废");
                        } else {
                            toastUtils.show2("扫描医废不处于遗失状态，无法进行补录操作，请重新扫描");
                        }
                        BeeAndVibrateManager.playBeeAndVibrate(mContext);
                    }
                } else {
                    toastUtils.show2(mwVerificationEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable e) {
                canWait();
                Log.d(TAG, e.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

//-----------------------------------------------------------------------------------------退出提示弹窗

    @Override
    public void onClick(View view) {
        // Both tv_back and btn_back are registered here, so either one goes through the exit
        // check.
        onback();
    }

    //添加系统退出按钮监听
    @Override
    public void onBackPressed() {
        //提示用户数据未保存
        onback();
    }

    /**
     * Asks before leaving once any bucket has been scanned, even if no bag was added. Declining
     * does nothing, and the screen stays open.
     */
    public void onback() {
        if (!MyUtils.isEmpty(list)) {
            showYesNoDialog("警告", "当前补录未完成，您确定退出吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        } else {
            finish();
        }
    }
}
