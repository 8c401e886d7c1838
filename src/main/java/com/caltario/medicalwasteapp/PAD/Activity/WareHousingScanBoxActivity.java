/*
 * Runs the warehousing scan screen, where boxes and waste bags are scanned into boxes. A box scan
 * asks the server for box info, then selects that box or adds it. A bag scan is first checked
 * against the handover list from the "stock" extra, then the server is asked for the bag's
 * details, and the bag is added to the selected box while bag counts and weights add up. Success
 * routes each server reply by its tag. The submit button runs a bag-count check and then a weight
 * check, each of which can wait on a confirm dialog, before JudgePeople posts the whole
 * InStorageEntity. A ViewPager carousel of three hint pages advances every five seconds through a
 * Handler, and initData relies on views that initView looks up.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.Entity.InStorageEntity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MwVerificationEntity;
import com.caltario.medicalwasteapp.Entity.Mwlist;
import com.caltario.medicalwasteapp.Entity.ScanBucketEntity;
import com.caltario.medicalwasteapp.Entity.StockWeightEntity;
import com.caltario.medicalwasteapp.Entity.UnusInfoBean;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.PAD.Adapter.PadExtendableListViewAdapter;
import com.caltario.medicalwasteapp.PAD.Adapter.ViewPagerAdapter;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.PAD.Utils.HtmlTagHandler;
import com.caltario.medicalwasteapp.PAD.View.PadFinishDialog;
import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorDialog;
import com.caltario.medicalwasteapp.PAD.View.WareHousingErrorLackDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.BeeAndVibrateManager;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 医废入库信息确认页
 */
public class WareHousingScanBoxActivity extends BasePActivity implements View.OnClickListener {
    /**
     * Routes replies by tag. "getBucketInfo" goes to setBucketData and "getMwDetails" goes to
     * addDate. Every other tag is treated as a finished stock-in and closes both
     * WareHousingActivity and this screen; in this class that tag is "mwInStock", sent by
     * JudgePeople.
     */
    @Override
    public void Success(String tag, String result) {
        if (tag.equals("getBucketInfo")) {
            ScanBucketEntity scanBucketEntity = JSON.parseObject(result, ScanBucketEntity.class);
            setBucketData(scanBucketEntity.getDataJson());
        } else if (tag.equals("getMwDetails")) {
            addDate(JSON.parseObject(result, MwVerificationEntity.class));
        } else {
            toastUtils.show("入库成功");
            manager.finishActivity(WareHousingActivity.class);
            finish();
        }
    }

    private TextView tvEmpty;
    private ImageView tvState1;
    private ImageView tvState2;
    private TextView tvNoBag;
    private TextView tvNoWeight;
    private ExpandableListView epdLv;
    private TextView tvBga;//袋数
    private TextView tvWeight;//重量
    /**
     * Holds the boxes scanned in this session. setBucketData keeps at most one of them with
     * isCompile true, and that box receives new bags. The same list feeds the expandable list
     * adapter and is submitted as instockbucket_list.
     */
    List<BucketEntity> list = new ArrayList<>();
    /**
     * Holds the bag codes handed over by this person, taken from the "stock" extra. waste() only
     * queries bags whose code is in this list.
     */
    private List<Mwlist> mw_code_list;
    private PadExtendableListViewAdapter extendableListViewAdapter;
    private ViewPager viewPager;

    private TextView tvHint;//提示语
    private StockWeightEntity stockWeightEntity;
    /**
     * Filled in stages: the expected totals and times are set in initView, the anomaly record in
     * JudgePeople when a remark exists, and the box list, actual count and handover id just before
     * upload.
     */
    private InStorageEntity inStorageEntity = new InStorageEntity();//入库实体类
    private WareHousingErrorDialog dialog;
    private ImageView ivDot1;
    private ImageView ivDot2;
    private ImageView ivDot3;

    //******************************医废提示框信息*******************************
    private WareHousingErrorLackDialog errorDialog;

    /**
     * The first pass rejects a bag code already present in any box, so each bag is counted once.
     * The second pass adds the bag only to the selected box. A box with no waste type adopts the
     * bag's type, and a bag of a different type raises the error dialog and buzzer instead of
     * being added.
     */
    private void addDate(MwVerificationEntity entity) {
        try {
            MwVerificationEntity.DataJsonBean.MwInfoBean mw_info = entity.getDataJson().getMw_info();
            if (mw_info.getStates().equals("6")) {//判断是否转运状态
                for (BucketEntity bucketEntity : list) {
                    if (!MyUtils.isEmpty(bucketEntity.getMw_list())) {
                        for (Mwlist mwlist : bucketEntity.getMw_list()) {
                            if (mwlist.getMw_code().equals(mw_info.getMw_code())) {//判断是否重复添加
                                BeeAndVibrateManager.playBeeAndVibrate(mContext);
                                toastUtils.show2("请勿重复添加");
                                return;
                            }
                        }
                    }
                }
                //添加到指定箱子
                for (BucketEntity bucketEntity : list) {
                    if (bucketEntity.isCompile()) {//判断选中哪个箱子
                        if (TextUtils.isEmpty(bucketEntity.getReg_type_code())) {//判断是否为第一次添加
                            bucketEntity.setReg_type_code(mw_info.getReg_type_code());
                        }
                        if (bucketEntity.getReg_type_code().equals(mw_info.getReg_type_code())) {//判断是否为同一种医废类型
                            // The label shows the registering office name and falls back to the
                            // producing organisation's name when the office is empty.
                            bucketEntity.getMw_list().add(new Mwlist(String.valueOf(mw_info.getReg_weight()), mw_info.getMw_code(), TextUtils.isEmpty(mw_info.getReg_office_name()) ? mw_info.getPro_org_name() : mw_info.getReg_office_name()));
                            // Adds the weights as BigDecimal built from their string forms to
                            // avoid binary rounding. For example 1.1 plus 2.2 gives 3.3, where
                            // plain double addition would give 3.3000000000000003.
                            bucketEntity.setIn_total_w(Double.parseDouble(new BigDecimal(String.valueOf(mw_info.getReg_weight())).add(new BigDecimal(String.valueOf(bucketEntity.getIn_total_w()))).toString()));

                            bucketEntity.setIn_total_num(bucketEntity.getIn_total_num() + 1);
                            // Marks step two as done once at least one bag is in a box.
                            // setBucketData greys it again on each box scan.
                            tvState2.setImageResource(R.drawable.ic_2);
                            //实际袋数
                            tvBga.setText(String.valueOf(Integer.parseInt(tvBga.getText().toString()) + 1));
                            //实际重量
                            BigDecimal reg_weight = new BigDecimal(String.valueOf(mw_info.getReg_weight()));
                            // The screen total is kept as decimal text. For example "2.5" plus a
                            // 1.2 bag gives "3.7".
                            reg_weight = reg_weight.add(new BigDecimal(tvWeight.getText().toString()));
                            tvWeight.setText(reg_weight.toString());

                        } else {
                            //弹框提示
                            dialog.show();
                            // Names the bag's type next to the box's type, which
                            // MyUtils.getTypeName resolves from the box's stored type code.
                            dialog.setValue(String.format("请勿将【%s】医废\n 扔进【%s】医废箱", mw_info.getReg_type_name(), MyUtils.getTypeName(bucketEntity.getReg_type_code())));
                            //蜂鸣器
                            BeeAndVibrateManager.playBeeAndVibrate(mContext);
                        }
                    }
                }
                extendableListViewAdapter.notifyDataSetChanged();
            } else {
                toastUtils.show2("医废非转运状态，无法进行入库");
                BeeAndVibrateManager.playBeeAndVibrate(mContext);
            }
        } catch (Exception e) {
            // Any failure while reading the reply, such as missing nested data, is only logged,
            // and the user gets no message.
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void scanResult(String scanResult) {
        super.scanResult(scanResult);
        try {
            if (!TextUtils.isEmpty(scanResult)) {
                if (scanResult.contains(BUCKET)) {//判断是否为箱子
                    bucket(scanResult.replace(BUCKET, ""));
                } else if (scanResult.contains("mwCode")) {//判断是否为医废袋
                    Uri uri = Uri.parse(String.format("?%s", scanResult));
                    waste(uri.getQueryParameter("mwCode"));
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

    /**
     * 入库垃圾袋
     */
    private void waste(String waste) {
        // A box must be scanned first so that addDate has a target. The bag must also belong to
        // the current handover list, or no request is sent.
        if (!MyUtils.isEmpty(list)) {//判断是否有箱子
            boolean isContain = false;
            //判断医废是否为当前交接人的
            for (Mwlist mwlist : mw_code_list) {
                if (waste.equals(mwlist.getMw_code())) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) {
                //调接口查询医废信息
                showWait("提示", "正在加载");
                RequestParams params = new RequestParams();
                params.putParam("tokenId", tokenId);
                params.putParam("mw_qrcode", waste);
                CallNetworkInterface(params, "getMwDetails");
            } else {
                toastUtils.show2("当前医废不是当前交接人转运的，无法进行入库");
            }
        } else {
            toastUtils.show2("请先扫描一个医废箱");
        }
    }

    /**
     * Scanning a known box again selects it and deselects all the others. An unknown box is
     * appended already selected, with zero weight and count. Its type code comes from the server
     * and may be empty, in which case addDate sets it from the first bag.
     */
    private void setBucketData(ScanBucketEntity.DataJsonBean bean) {
        try {
            boolean isContain = false;
            if (!MyUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getBucket_uid().equals(bean.getBucket_uid())) {
                        isContain = true;
                        list.get(i).setCompile(true);
                        epdLv.setSelectedGroup(i);
                    } else {
                        list.get(i).setCompile(false);
                    }
                }
            }
            if (!isContain) {
                list.add(new BucketEntity(bean.getReg_type_code(), bean.getBucket_uid(), true, 0, 0));
                // Points the list at the new last group, which is index size minus one after the
                // add.
                epdLv.setSelectedGroup(list.size() - 1);
            }
            tvEmpty.setVisibility(View.GONE);
            extendableListViewAdapter.notifyDataSetChanged();

            // Resets the step icons: step one is shown done, and step two stays grey until addDate
            // adds a bag.
            tvState1.setImageResource(R.drawable.ic_1);
            tvState2.setImageResource(R.drawable.ic_2hui);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * 入库垃圾箱
     */
    private void bucket(String bucket) {
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("bucket_qrcode", bucket);
        CallNetworkInterface(params, "getBucketInfo");
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        //沉浸状态栏
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("医废入库");
        tvEmpty = findViewById(R.id.tv_empty);
        tvState1 = findViewById(R.id.tv_state1);
        tvState2 = findViewById(R.id.tv_state2);
        tvNoBag = findViewById(R.id.tv_no_bag);
        tvNoWeight = findViewById(R.id.tv_no_weight);
        epdLv = findViewById(R.id.epd_lv);
        tvBga = findViewById(R.id.tv_bga);
        tvWeight = findViewById(R.id.tv_weight);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        //提示语
        tvHint = findViewById(R.id.tv_hint);
        //轮播
        viewPager = findViewById(R.id.viewpager);
        dialog = new WareHousingErrorDialog(mContext);
        //小圆点
        ivDot1 = findViewById(R.id.iv_dot1);
        ivDot2 = findViewById(R.id.iv_dot2);
        ivDot3 = findViewById(R.id.iv_dot3);
        // The "stock" extra supplies the expected bag count, the expected weight and the allowed
        // bag codes. If it is absent, these views and fields keep their defaults.
        stockWeightEntity = (StockWeightEntity) getIntent().getSerializableExtra("stock");
        if (stockWeightEntity != null) {
            mw_code_list = stockWeightEntity.getDataJson().getMw_code_list();
            tvNoBag.setText(String.valueOf(stockWeightEntity.getDataJson().getTotal_num()));
            tvNoWeight.setText(String.valueOf(stockWeightEntity.getDataJson().getTotal_w()));//应入库重量
            inStorageEntity.setTotal_w(stockWeightEntity.getDataJson().getTotal_w());//应入库重量
            inStorageEntity.setTotal_num(stockWeightEntity.getDataJson().getTotal_num());//应入库袋数
        }
        inStorageEntity.setIn_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));//入库时间
        // "practical" and "weight" are strings from the calling screen. UnusInfo2 reads "weight"
        // again as the actual net weight.
        inStorageEntity.setActual_w(getIntent().getStringExtra("practical"));//实际入库重量
        inStorageEntity.setActual_netw(getIntent().getStringExtra("weight"));//实际入库净重
    }

    private Handler mHandler;

    /**
     * Moves one page forward and reposts itself every 5000 ms. It is started when the window
     * attaches and removed when it detaches.
     */
    private Runnable lopperTask = new Runnable() {
        @Override
        public void run() {
            int index = viewPager.getCurrentItem();
            viewPager.setCurrentItem(++index, true);
            mHandler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onDetachedFromWindow() {
        mHandler.removeCallbacks(lopperTask);
    }

    @Override
    public void onAttachedToWindow() {
        mHandler.post(lopperTask);
    }

    private String errorType;

    @Override
    protected void initData() {
        errorDialog = new WareHousingErrorLackDialog(mContext);
        // This local list shadows the field list and holds only the carousel images. The box list
        // adapter further down uses this.list instead.
        List<Integer> list = new ArrayList<>();
        ViewPagerAdapter mAdapter = new ViewPagerAdapter(WareHousingScanBoxActivity.this, list);
        viewPager.setAdapter(mAdapter);
        list.add(R.drawable.ic_saoxiang);
        list.add(R.drawable.bg_scan_bag);
        list.add(R.drawable.ic_more_bag);
        mAdapter.setDates(list);
        mAdapter.notifyDataSetChanged();
        // Starting at item size × 100, which is 300, leaves a long run of pages in both
        // directions. Because 300 % 3 is 0, the start lines up with hint page 0 in the switch
        // below.
        viewPager.setCurrentItem(mAdapter.getDatasSize() * 100, false);
        //轮播
        mHandler = new Handler();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Maps any page index onto the three hints and highlights the matching dot. For
                // example page 301 gives 301 % 3 = 1, the "scan bag" step.
                switch (i % 3) {
                    case 0:
                        tvHint.setText("1.请扫描医废箱");
                        ivDot1.setImageResource(R.drawable.ic_blueyuandian);
                        ivDot2.setImageResource(R.drawable.ic_yuandian);
                        ivDot3.setImageResource(R.drawable.ic_yuandian);
                        break;
                    case 1:
                        tvHint.setText("2.再扫描医废袋");
                        ivDot3.setImageResource(R.drawable.ic_yuandian);
                        ivDot2.setImageResource(R.drawable.ic_blueyuandian);
                        ivDot1.setImageResource(R.drawable.ic_yuandian);
                        break;
                    default:
                        tvHint.setText("3.在不换箱的情况下可扫描多袋医废");
                        ivDot1.setImageResource(R.drawable.ic_yuandian);
                        ivDot2.setImageResource(R.drawable.ic_yuandian);
                        ivDot3.setImageResource(R.drawable.ic_blueyuandian);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        extendableListViewAdapter = new PadExtendableListViewAdapter(this.list);
        epdLv.setAdapter(extendableListViewAdapter);
        //隐藏指示器
        epdLv.setGroupIndicator(null);
    }

    @Override
    public void onClick(View view) {
        // Submitting needs at least one box. Any other registered click, in this class only the
        // back icon, goes through the same exit check as the back key.
        if (view.getId() == R.id.btn_connect) {
            if (!MyUtils.isEmpty(list)) {//判断是否有一个箱子
                UnusInfo();
            } else {
                toastUtils.show("没有需要入库的医废");
            }
        } else {
            onback();
        }
    }

    private String error = "";

    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * Once any box has been scanned, exit goes through PadFinishDialog for confirmation. With no
     * boxes the screen closes directly.
     */
    private void onback() {
        if (!MyUtils.isEmpty(list)) {
            PadFinishDialog finishDialog = new PadFinishDialog(mActivity, "2");
            finishDialog.show();
            finishDialog.setValue("当前入库未完成，您确定退出吗？");
        } else {
            finish();
        }
    }

    /**
     * 医废异常考核
     */
    private void UnusInfo() {
        // Bag shortfall check: the expected count from the stock extra against the count scanned.
        // A shortfall sets type 01, and the weight check runs only after the user confirms. Each
        // submit builds the anomaly afresh.
        error = "";
        errorType = "";
        // Compares the expected count shown in tvNoBag with the scanned count in tvBga. For
        // example 5 expected and 3 scanned gives type "01". An equal or larger scanned count skips
        // straight to the weight check.
        if (Integer.parseInt(tvNoBag.getText().toString()) > Integer.parseInt(tvBga.getText().toString())) {//医废少于系统预填的
            errorType = "01";
            error += "应入库" + stockWeightEntity.getDataJson().getTotal_num() + "，袋实际入库" + tvBga.getText().toString() + "袋;";
            //显示弹框
            errorDialog.show();
            String valueText = "应入库<font color=\"#D81B60\" size=\"8\">" + stockWeightEntity.getDataJson().getTotal_num() + "袋</font>，实际入库<font color=\"#D81B60\" size=\"5\">" + tvBga.getText().toString() + "袋</font>，将生成异常记录，请确认";
            Spanned value;
            //设置tag处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //针对Android7.0或以上手机
                value = Html.fromHtml(valueText, Html.FROM_HTML_MODE_LEGACY, null, new HtmlTagHandler("myfont"));

            } else {
                value = Html.fromHtml(valueText, null, new HtmlTagHandler("myfont"));
            }
            errorDialog.setValue(value);
            // The dialog's listener is replaced on each use, so confirming here moves on to the
            // weight check. UnusInfo2 later installs its own listener.
            errorDialog.setOnItemClickListener(new Monitor() {
                @Override
                public void onClick() {
                    errorDialog.dismiss();
                    UnusInfo2();
                }
            });
        } else {
            UnusInfo2();
        }
    }


    /**
     * 医废异常考核2
     */
    private void UnusInfo2() {
        //重量是否有变化,并且超过阈值后异常
        BigDecimal difference = new BigDecimal(String.valueOf(stockWeightEntity.getDataJson().getTotal_w())).subtract(new BigDecimal(getIntent().getStringExtra("weight")));
        String differenceText = difference.toString();
        if (differenceText.contains("-")) {
            differenceText = differenceText.replace("-", "");
        }
        double v = Double.parseDouble(differenceText);
        if (v >= LoginEntity.getDataJson().getWeightThresholdValue()) {
            // Appends to any count remark, so one remark can describe both a count shortfall and a
            // weight difference.
            error += "应入库重量" + stockWeightEntity.getDataJson().getTotal_w() + "kg，实际入库重量" + getIntent().getStringExtra("weight") + "kg";
            // When the count check has already set "01", that type is kept and no second dialog
            // appears. Only a weight difference on its own sets "05" and asks for confirmation.
            if (TextUtils.isEmpty(errorType)) {
                errorType = "05";
                errorDialog.show();
                Spanned value = Html.fromHtml("应入库重量<font color=\"#D81B60\" size=\"5\">" + stockWeightEntity.getDataJson().getTotal_w() + "kg</font>，实际入库重量<font color=\"#D81B60\" size=\"5\">" + getIntent().getStringExtra("weight") + "kg</font>，将生成异常记录，请确认");
                errorDialog.setValue(value);
                errorDialog.setOnItemClickListener(new Monitor() {
                    @Override
                    public void onClick() {
                        errorDialog.dismiss();
                        JudgePeople();
                    }
                });
            } else {
                JudgePeople();
            }
        } else {
            JudgePeople();
        }
    }

    /**
     * 最终入库
     */
    private void JudgePeople() {
        // An anomaly record with happen_stage "2" is attached only when a remark was built. A
        // submit where both checks pass uploads without one.
        if (!TextUtils.isEmpty(error)) {
            UnusInfoBean unusInfoBean = new UnusInfoBean();
            unusInfoBean.setHappen_stage("2");
            unusInfoBean.setUnusual_type_code(errorType);
            unusInfoBean.setUnusual_remark(error);
            inStorageEntity.setUnus_info(unusInfoBean);
        }
        inStorageEntity.setInstockbucket_list(list);//入库箱子列表
        inStorageEntity.setActual_num(tvBga.getText().toString());//实际入库袋数
        // The "code" extra is the handover person's id. It is sent both inside the JSON and as
        // tf_manid, and the "mwInStock" reply ends up in the final branch of Success.
        inStorageEntity.setConnect_uid(getIntent().getStringExtra("code"));//交接人id
        showWait("提示", "正在上报");
        RequestParams requestParam = new RequestParams();
        requestParam.putParam("tokenId", tokenId);
        requestParam.putParam("dataJson", JSON.toJSONString(inStorageEntity));
        requestParam.putParam("tf_manid", getIntent().getStringExtra("code"));
        CallNetworkInterface(requestParam, "mwInStock");
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_warehousing_scan_box;
    }
}
