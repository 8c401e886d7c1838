/*
 * Runs a scan-driven screen that records waste bags into buckets. scanResult sends each scanned
 * code to a bucket lookup, a bag lookup or a handover-person check. Bucket replies from
 * getBucketInfo make one bucket in the shared list active. Bag replies from getMwDetails are added
 * to that bucket and to the count and weight shown on screen. Scanning a person from the hint
 * dialog copies those totals into inStorageEntity, checks the person with getUserInfo and then
 * submits mwInStockAmend, whose success closes the screen. While the window is attached, a handler
 * timer advances a pager of three instruction pictures.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.Entity.InStorageEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.PersonnelEntity;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.PAD.Adapter.PadExtendableListViewAdapter;
import com.caltario.medicalwasteapp.PAD.Adapter.ViewPagerAdapter;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.PAD.View.PadFinishDialog;
import com.caltario.medicalwasteapp.PAD.View.PadHintDialog;
import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorDialog;
import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorLackDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bucket list, the on-screen totals and the submission flag between scans; replies to
 * requests made through CallNetworkInterface come back in Success or error.
 */
public class PadRepairActivity extends BasePActivity implements View.OnClickListener {

    private TextView tvEmpty;
    private ImageView tvState1;
    private ImageView tvState2;
    private ExpandableListView epdLv;
    private TextView tvBga;
    private TextView tvWeight;
    private WareHousingErrorLackDialog errorDialog;
    private WareHousingErrorDialog dialog;
    private ViewPager viewPager;
    private Handler mHandler;
    private TextView tvHint;
    private ImageView ivDot1;
    private ImageView ivDot2;
    private ImageView ivDot3;

    private PadExtendableListViewAdapter extendableListViewAdapter;
    /**
     * Buckets scanned on this screen, in scan order; the same list object goes to the list adapter
     * and into inStorageEntity, so changes here are what is both displayed and submitted.
     */
    List<BucketEntity> list = new ArrayList<>();

    private PadHintDialog hintDialog;

    /**
     * Report payload that disposeData and JudgePeople fill in and HandoverReport serializes to
     * JSON.
     */
    private InStorageEntity inStorageEntity = new InStorageEntity();
    private boolean isSubmit = false;

    @Override
    public void Success(String methodName, String message) {
        if (methodName.equals("getBucketInfo")) {
            ScanBucketEntity scanBucketEntity = JSON.parseObject(message, ScanBucketEntity.class);
            setBucketData(scanBucketEntity.getDataJson());
        } else if (methodName.equals("getMwDetails")) {
            MwVerificationEntity mwVerificationEntity = JSON.parseObject(message, MwVerificationEntity.class);
            addDate(mwVerificationEntity);
        } else {
            toastUtils.show("补录成功");
            finish();
        }
    }

    private void addDate(MwVerificationEntity mwVerificationEntity) {
        try {
            MwVerificationEntity.DataJsonBean.MwInfoBean mw_info = mwVerificationEntity.getDataJson().getMw_info();
            // A bag is accepted only when its state is "5" and its registering user is the
            // logged-in user; otherwise the else branch shows a toast for whichever check failed.
            if (mw_info.getStates().equals("5") && mw_info.getReg_man_uid().equals(LoginEntity.getDataJson().getUid())) {
                // Searches every bucket, not just the active one, so the same bag code can never
                // be counted twice.
                for (BucketEntity b : list) {
                    if (!MyUtils.isEmpty(b.getMw_list())) {
                        for (Mwlist e : b.getMw_list()) {
                            if (e.getMw_code().equals(mw_info.getMw_code())) {
                                BeeAndVibrateManager.playBeeAndVibrate(mContext);
                                toastUtils.show2("请勿重复添加");
                                return;
                            }
                        }
                    }
                }
                // setBucketData leaves only one bucket flagged, so the bag goes into the bucket
                // scanned most recently.
                for (BucketEntity b : list) {
                    if (b.isCompile()) {
                        // A bucket with no type yet takes the type of its first bag; after that,
                        // only bags of that type pass the check below.
                        if (TextUtils.isEmpty(b.getReg_type_code())) {
                            b.setReg_type_code(mw_info.getReg_type_code());
                        }
                        if (b.getReg_type_code().equals(mw_info.getReg_type_code())) {
                            b.getMw_list().add(new Mwlist(String.valueOf(mw_info.getReg_weight()),
                                    mw_info.getMw_code(), TextUtils.isEmpty(mw_info.getReg_office_name()) ?
                                    mw_info.getPro_org_name() : mw_info.getReg_office_name()));
                            // Adding the decimal strings as BigDecimal keeps totals exact: 0.1
                            // plus 0.2 gives 0.3, not the 0.30000000000000004 that double addition
                            // yields.
                            b.setIn_total_w(Double.parseDouble(new BigDecimal(String.valueOf(mw_info.getReg_weight
                                    ())).add(new BigDecimal(String.valueOf(b.getIn_total_w()))).toString()));
                            b.setIn_total_num(b.getIn_total_num() + 1);
                            tvState2.setImageResource(R.drawable.ic_2);
                            // tvBga and tvWeight hold the screen-wide count and weight as text;
                            // each is parsed, increased and written back, and disposeData later
                            // reads them as the values to submit.
                            tvBga.setText(String.valueOf(Integer.parseInt(tvBga.getText().toString()) + 1));
                            BigDecimal bigDecimalSum = new BigDecimal(String.valueOf(mw_info.getReg_weight()));
                            tvWeight.setText(bigDecimalSum.add(new BigDecimal(tvWeight.getText().toString())).toString());
                        } else {
                            // A type mismatch adds nothing; the error dialog names both the bag
                            // type and the bucket type.
                            dialog.show();
                            dialog.setValue(String.format("请勿将【%s】医废\n 扔进【%s】医废箱", mw_info.getReg_type_name(),
                                    MyUtils.getTypeName(b.getReg_type_code())));
                            BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        }
                    }
                }
                // The refresh runs once after the loop so the expandable list shows the new bag
                // and the bucket totals.
                extendableListViewAdapter.notifyDataSetChanged();
            } else {
                if (!mw_info.getStates().equals("5")) {
                    toastUtils.show2("扫描医废不处于遗失状态，无法进行补录操作，请重新扫描");
                } else {
                    toastUtils.show2("这不是你登记的医废");
                }
                BeeAndVibrateManager.playBeeAndVibrate(mContext);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Moves the instruction pager forward one page every 5000 ms and reposts itself, so it keeps
     * running until onDetachedFromWindow removes it.
     */
    private Runnable lopperTask = new Runnable() {
        @Override
        public void run() {
            int i = viewPager.getCurrentItem();
            viewPager.setCurrentItem(i + 1, true);
            mHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public void scanResult(String result) {
        super.scanResult(result);
        try {
            if (!TextUtils.isEmpty(result)) {
                // The checks use contains and run in this order, so a code holding the bucket
                // marker is treated as a bucket even if it also holds mwCode or the person marker.
                if (result.contains(BUCKET)) {
                    onScanBucket(result.replace(BUCKET, ""));
                } else if (result.contains("mwCode")) {
                    // Prepending "?" turns the whole scan into a query string: "a=1&mwCode=X"
                    // becomes "?a=1&mwCode=X", and getQueryParameter returns X.
                    onScanWaste(Uri.parse("?" + result).getQueryParameter("mwCode"));
                } else if (result.contains(PERSON)) {
                    // isSubmit blocks a second person scan while a report is in flight. It is
                    // cleared when no bag was added, on a rejected person, a getUserInfo failure,
                    // or an mwInStockAmend error.
                    if (!isSubmit) {
                        isSubmit = true;
                        JudgePeople(result.replace(PERSON, ""));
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
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private void onScanWaste(String mwCode) {
        // Bags need a bucket to go into, so no lookup is sent until at least one bucket has been
        // scanned.
        if (!MyUtils.isEmpty(list)) {
            showWait("提示", "正在加载");
            RequestParams requestParams = new RequestParams();
            requestParams.putParam("tokenId", tokenId);
            requestParams.putParam("mw_qrcode", mwCode);
            CallNetworkInterface(requestParams, "getMwDetails");
        } else {
            toastUtils.show2("请先扫描一个医废箱");
        }
    }

    /**
     * 设置医废箱数据
     */
    private void setBucketData(ScanBucketEntity.DataJsonBean bucketInfo) {
        // Rescanning a known bucket reselects it instead of adding a second entry; every other
        // bucket is unflagged, so only one stays active.
        try {
            boolean isAdd = true;
            if (!MyUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    BucketEntity b = list.get(i);
                    if (b.getBucket_uid().equals(bucketInfo.getBucket_uid())) {
                        b.setCompile(true);
                        epdLv.setSelectedGroup(i);
                        isAdd = false;
                    } else {
                        b.setCompile(false);
                    }
                }
            }
            // A bucket not yet in the list is appended with its reported type code, zero weight
            // and zero count, and becomes the selected group.
            if (isAdd) {
                list.add(new BucketEntity(bucketInfo.getReg_type_code(), bucketInfo.getBucket_uid(), true, 0.0, 0));
                epdLv.setSelectedGroup(list.size() - 1);
            }
            tvEmpty.setVisibility(View.GONE);
            extendableListViewAdapter.notifyDataSetChanged();
            // The step icons show step one done and step two pending; addDate switches the second
            // icon once a bag is added.
            tvState1.setImageResource(R.drawable.ic_1);
            tvState2.setImageResource(R.drawable.ic_2hui);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * The bucket marker has already been stripped, so only the remaining code is sent.
     */
    private void onScanBucket(String bucket_qrcode) {//扫描的是医废箱
        showWait("提示", "正在加载");
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("bucket_qrcode", bucket_qrcode);
        CallNetworkInterface(requestParams, "getBucketInfo");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        // Only iv_back and btn_connect are registered, so onClick treats every id other than
        // btn_connect as back.
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("医废补录");
        hintDialog = new PadHintDialog(mContext);
        tvEmpty = findViewById(R.id.tv_empty);
        tvState1 = findViewById(R.id.tv_state1);
        tvState2 = findViewById(R.id.tv_state2);
        epdLv = findViewById(R.id.epd_lv);
        tvBga = findViewById(R.id.tv_bga);
        tvWeight = findViewById(R.id.tv_weight);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        tvHint = findViewById(R.id.tv_hint);
        viewPager = findViewById(R.id.viewpager);
        dialog = new WareHousingErrorDialog(mContext);
        ivDot1 = findViewById(R.id.iv_dot1);
        ivDot2 = findViewById(R.id.iv_dot2);
        ivDot3 = findViewById(R.id.iv_dot3);
        // Scans made while the hint dialog is open go through the same scanResult routing; this is
        // how the handover person is scanned.
        hintDialog.onScanKeyManager(new PadHintDialog.OnScanValueListener() {
            @Override
            public void onScanValue(String result) {
                scanResult(result);
            }
        });
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_repair;
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the callback stops the pager from advancing after the window is gone.
        mHandler.removeCallbacks(lopperTask);
    }

    @Override
    public void onAttachedToWindow() {
        // Needs mHandler to have been created in initData before the window is attached.
        mHandler.post(lopperTask);
    }

    @Override
    protected void initData() {
        errorDialog = new WareHousingErrorLackDialog(mContext);
        List<Integer> pagerlists = new ArrayList<>();
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, pagerlists);
        viewPager.setAdapter(adapter);
        pagerlists.add(R.drawable.ic_saoxiang);
        pagerlists.add(R.drawable.bg_scan_bag);
        pagerlists.add(R.drawable.ic_more_bag);
        adapter.setDates(pagerlists);
        adapter.notifyDataSetChanged();
        // Starts at 3 * 100 = 300, and 300 % 3 = 0 matches the first hint in onPageSelected.
        viewPager.setCurrentItem(adapter.getDatasSize() * 100, false);
        mHandler = new Handler();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Three pictures were added, so position % 3 maps any position to its hint and
                // dot; for example, position 301 gives 1, the second hint.
                int pos = position % 3;
                if (pos == 0) {
                    tvHint.setText("1.请扫描医废箱");
                    ivDot1.setImageResource(R.drawable.ic_blueyuandian);
                    ivDot2.setImageResource(R.drawable.ic_yuandian);
                    ivDot3.setImageResource(R.drawable.ic_yuandian);
                } else if (pos == 1) {
                    tvHint.setText("2.再扫描医废袋");
                    ivDot3.setImageResource(R.drawable.ic_yuandian);
                    ivDot2.setImageResource(R.drawable.ic_blueyuandian);
                    ivDot1.setImageResource(R.drawable.ic_yuandian);
                } else {
                    tvHint.setText("3.在不换箱的情况下可扫描多袋医废");
                    ivDot1.setImageResource(R.drawable.ic_yuandian);
                    ivDot2.setImageResource(R.drawable.ic_yuandian);
                    ivDot3.setImageResource(R.drawable.ic_blueyuandian);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        extendableListViewAdapter = new PadExtendableListViewAdapter(list);
        epdLv.setAdapter(extendableListViewAdapter);
        epdLv.setGroupIndicator(null);//去掉默认带的箭头
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect) {
            // The handover dialog opens only when at least one bucket exists; disposeData still
            // checks that a bag was added.
            if (!MyUtils.isEmpty(list)) {
                hintDialog.show();
            } else {
                toastUtils.show("没有需要补录的医废");
            }
        } else {
            onback();
        }
    }

    /**
     * 点击回退键调用
     */
    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * 点击回退按钮调用
     */
    private void onback() {
        // With any bucket scanned, a PadFinishDialog is shown instead of finishing right away.
        if (!MyUtils.isEmpty(list)) {
            PadFinishDialog finishDialog = new PadFinishDialog(mActivity, "2");
            finishDialog.show();
            finishDialog.setValue("当前补录未完成，您确定退出吗？");
        } else {
            finish();
        }
    }

    /**
     * 验证交接人员
     */
    private void JudgePeople(String result) {
        // Nothing is sent when no bag has been added, and the person code can be scanned again.
        // The totals are copied into inStorageEntity before the person is checked.
        if (!disposeData()) {
            isSubmit = false;
            return;
        }
        showWait("提示", "正在上报");
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        requestParams.putParam("person_qrcode", result);
        // Posted directly instead of through CallNetworkInterface, so this callback handles the
        // reply and Success does not.
        RequestFactory.getRequestManager().post(HttpUtils.getURL("getUserInfo"), requestParams, new StringRequestCallback
                () {
            @Override
            protected void onSuccess(String message) {
                PersonnelEntity personnelEntity = JSON.parseObject(message, PersonnelEntity.class);
                // Type "00" accepts the person: the scanned code becomes connect_uid and the
                // report is sent, with the wait left up. Any other type closes the wait, shows the
                // server's message and frees isSubmit for a new scan.
                if (personnelEntity.getType().equals("00")) {
                    inStorageEntity.setConnect_uid(result);
                    HandoverReport();
                } else {
                    canWait();
                    isSubmit = false;
                    toastUtils.show2(personnelEntity.getMess());
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                canWait();
                isSubmit = false;
                Log.d(TAG, error.toString());
                toastUtils.show2("连接服务器出错");
            }
        });
    }

    @Override
    public void error(String methodName) {
        super.error(methodName);
        // Only a failed report clears isSubmit here; getUserInfo failures are handled in
        // JudgePeople's own callback.
        if (methodName.equals("mwInStockAmend")) {
            isSubmit = false;
        }
    }

    private void HandoverReport() {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("tokenId", tokenId);
        // The list inside inStorageEntity is the live bucket list, so the JSON holds every bucket
        // and bag scanned so far.
        requestParams.putParam("dataJson", JSON.toJSONString(inStorageEntity));
        CallNetworkInterface(requestParams, "mwInStockAmend");
    }

    //处理数据
    private boolean disposeData() {
        // A count of 0 means no bag was accepted, so nothing is copied and false is returned.
        if (Integer.parseInt(tvBga.getText().toString()) != 0) {
            inStorageEntity.setTotal_num(Integer.parseInt(tvBga.getText().toString()));
            inStorageEntity.setActual_num(tvBga.getText().toString());
            // The weight is stored both as a double and as text, and the same text is also used
            // for actual_netw.
            inStorageEntity.setTotal_w(Double.parseDouble(tvWeight.getText().toString()));
            inStorageEntity.setActual_w(tvWeight.getText().toString());
            inStorageEntity.setActual_netw(tvWeight.getText().toString());
            inStorageEntity.setInstockbucket_list(list);
            return true;
        } else {
            toastUtils.show2("您还未添加医废入箱");
            return false;
        }
    }
}
