/*
 * Shows the medical-waste totals waiting for transfer on a pad screen, lets the user add waste
 * from outside organisations by scanning a person code, and sends everything in one transfer
 * request. initData requests getTransferInfoPad and seeds five per-type rows, and Success fills
 * those rows, the totals and the office grid from the reply. A scan goes through scanResult and
 * JudgePeople (getUserInfo) and then to getTransferInfo. Confirming the message dialog merges that
 * waste into the same lists and totals. The connect button sends mwList, gathered from both
 * sources, as mwTransfer and closes the screen on success.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.DateTimeUtils;
import com.caltario.medicalwasteapp.Entity.GetTransferInfoPad;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.PadMwTransferBean;
import com.caltario.medicalwasteapp.Entity.PadTransferBean;
import com.caltario.medicalwasteapp.Entity.PadWasteBean;
import com.caltario.medicalwasteapp.Entity.SonTransfer;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.PAD.Adapter.OfficeDataAdapter;
import com.caltario.medicalwasteapp.PAD.Adapter.WasteTypeAdapter;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.PAD.View.PadExternalMessageDialog;
import com.caltario.medicalwasteapp.PAD.View.PadHintDialog;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PadTransferActivity extends BasePActivity implements View.OnClickListener {
    private RecyclerView rvType;
    private RecyclerView rvOffice;
    private WasteTypeAdapter wasteTypeAdapter;
    /**
     * One row per waste type, in the order getData adds them. MyUtils.getTypeIndex results are
     * used as positions in this list.
     */
    private List<PadWasteBean> wasteBeanList = new ArrayList<>();
    /**
     * Office rows for the grid adapter. The initial reply fills it, and each confirmed external
     * scan adds one row.
     */
    private List<PadTransferBean> transferBeanList = new ArrayList<>();
    private OfficeDataAdapter officeDataAdapter;
    private TextView tvBga;
    private TextView tvWeight;
    /**
     * Waste items to submit with mwTransfer: those from the initial reply plus those from each
     * confirmed external transfer.
     */
    List<SonTransfer> mwList = new ArrayList<>();
    private PadMwTransferBean bean = new PadMwTransferBean();
    PadExternalMessageDialog messageDialog;
    /**
     * Latest getTransferInfo reply, read again when the message dialog is confirmed.
     */
    private TransferBean transferBean;
    /**
     * Person code of the latest accepted scan. It is set before the getUserInfo request so that
     * the follow-up request and the confirmation can use it.
     */
    private String result;
    /**
     * Person codes already confirmed. JudgePeople rejects any code found here.
     */
    private List<String> stringList = new ArrayList<>();
    private PadHintDialog dialog;


    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_transfer;
    }

    @Override
    public void Success(String GetNetIdentifier, String json) {
        // Dispatches on the identifier that was passed to CallNetworkInterface for the request.
        if (GetNetIdentifier.equals("getTransferInfoPad")) {
            GetTransferInfoPad infoBean = JSON.parseObject(json, GetTransferInfoPad.class);
            for (GetTransferInfoPad.DataJsonBean.TfListBean tfListBean : infoBean.getDataJson().getTf_list()) {
                // Each reply entry updates the row for its type code. This relies on wasteBeanList
                // already holding the rows that getData adds.
                wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).setWeight(String.valueOf(tfListBean.getTf_weight_sum()));
                wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).setBag(tfListBean.getTf_num_sum());
            }
            wasteTypeAdapter.notifyDataSetChanged();
            tvBga.setText(String.valueOf(infoBean.getDataJson().getTf_num_sum()));
            tvWeight.setText(String.valueOf(infoBean.getDataJson().getTf_weight_sum()));
            // Items and office rows are appended to what the lists already hold, not replaced.
            mwList.addAll(infoBean.getDataJson().getMw_list());
            transferBeanList.addAll(infoBean.getDataJson().getTf_offlist());
            officeDataAdapter.notifyDataSetChanged();
        } else if (GetNetIdentifier.equals("getTransferInfo")) {
            // Hides the scan prompt that the add_external click opened.
            dialog.dismiss();
            transferBean = JSON.parseObject(json, TransferBean.class);
            // An empty tf_list means the scanned person's department has nothing to transfer, so
            // only a toast with the department name is shown.
            if (!MyUtils.isEmpty(transferBean.getDataJson().getTf_list())) {
                messageDialog.show();
                messageDialog.setValue(transferBean);
            } else {
                toastUtils.show2(transferBean.getDataJson().getDept_name() + "暂无转运医废");
            }
        } else if (GetNetIdentifier.equals("mwTransfer")) {
            toastUtils.show("转运成功");
            finish();
        } else {
            // Any other identifier, such as the getUserInfo reply requested by JudgePeople, starts
            // a getTransferInfo lookup for the code stored in result. The branch above handles
            // that reply.
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("person_qrcode", result);
            CallNetworkInterface(params, "getTransferInfo");
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorblack));
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("医废转运");
        rvType = findViewById(R.id.rv_type);
        rvOffice = findViewById(R.id.rv_office);
        tvBga = findViewById(R.id.tv_bga);
        tvWeight = findViewById(R.id.tv_weight);
        findViewById(R.id.add_external).setOnClickListener(this);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        messageDialog = new PadExternalMessageDialog(mActivity);
        dialog = new PadHintDialog(mActivity);
        // Scans made while the hint dialog is open go through the same scanResult path.
        dialog.onScanKeyManager(new PadHintDialog.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                scanResult(value);
            }
        });
        // Runs when the external message dialog is confirmed. It merges the stored transferBean
        // into the per-type rows, both totals, mwList and the office list.
        messageDialog.setOnPass(new PadExternalMessageDialog.Pass() {
            @Override
            public void onGetValue() {
                // The code is recorded only on confirmation, so a person who was shown but not
                // confirmed can be scanned again.
                stringList.add(result);
                for (TransferEntity tfListBean : transferBean.getDataJson().getTf_list()) {
                    // Bag counts arrive as strings and are added to the row's current count. A
                    // non-numeric value throws NumberFormatException.
                    int bag = Integer.parseInt(tfListBean.getTf_num_sum()) + wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).getBag();
                    wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).setBag(bag);
                    // Weights are summed as BigDecimal so decimals stay exact, e.g. "1.5" plus
                    // "2.25" gives "3.75". Each row's weight starts as "0" from getData.
                    BigDecimal operNumber = new BigDecimal(wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).getWeight()).add(new BigDecimal(tfListBean.getTf_weight_sum()));
                    wasteBeanList.get(MyUtils.getTypeIndex(tfListBean.getTf_type_code())).setWeight(operNumber.toString());
                    mwList.addAll(tfListBean.getMw_list());
                }
                // The grand totals are read back from the TextViews, so those views must still
                // hold plain numbers, as the initial reply sets them.
                tvBga.setText(String.valueOf(Integer.parseInt(tvBga.getText().toString()) + Integer.parseInt(transferBean.getDataJson().getTf_num_sum())));
                BigDecimal operNumber = new BigDecimal(transferBean.getDataJson().getTf_weight_sum()).add(new BigDecimal(tvWeight.getText().toString()));
                tvWeight.setText(operNumber.toString());
                // Adds one office row for the external department with its bag and weight totals.
                transferBeanList.add(new PadTransferBean(transferBean.getDataJson().getDept_name(), transferBean.getDataJson().getTf_num_sum(),
                        transferBean.getDataJson().getTf_weight_sum(), "2"));
                officeDataAdapter.notifyDataSetChanged();
                wasteTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void scanResult(String value) {
        super.scanResult(value);
        // Only non-empty codes containing the PERSON marker are accepted. The marker is removed
        // and the rest goes to JudgePeople.
        if (!TextUtils.isEmpty(value)) {
            if (value.contains(PERSON)) {
                JudgePeople(value.replace(PERSON, ""));
            } else {
                toastUtils.show2("请扫描正确的二维码");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    @Override
    protected void initData() {
        // getData runs first, so the five type rows exist before wasteTypeAdapter is built over
        // the list.
        getData();
        wasteTypeAdapter = new WasteTypeAdapter(wasteBeanList, true);
        rvType.setAdapter(wasteTypeAdapter);
        rvType.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        officeDataAdapter = new OfficeDataAdapter(transferBeanList);
        rvOffice.setAdapter(officeDataAdapter);
        // Office rows are laid out in three rows that scroll sideways.
        rvOffice.setLayoutManager(new StaggeredGridLayoutManager(3, LinearLayoutManager.HORIZONTAL));
    }

    /**
     * Shows a wait prompt, requests the pad's transfer summary, and then seeds the type rows.
     */
    private void getData() {
        showWait("提示", "正在加载数据");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        CallNetworkInterface(params, "getTransferInfoPad");
        // Rows start at zero bags and weight "0", which gives the later integer and BigDecimal
        // additions a numeric base.
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_ganran, "感染性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_bingli, "病理性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_yaowu, "药物性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_sunshang, "损伤性", 0, "0"));
        wasteBeanList.add(new PadWasteBean(R.drawable.ic_huaxue, "化学性", 0, "0"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.add_external) {
            dialog.show();
            dialog.setValue("请扫描外部机构人员码");
        } else if (!MyUtils.isEmpty(mwList)) {
            bean.setMw_list(mwList);
            bean.setTf_time(DateTimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            bean.setTf_manid(LoginEntity.getDataJson().getUid());
            bean.setTf_connect_manid("");
            RequestParams params = new RequestParams();
            params.putParam("tokenId", tokenId);
            params.putParam("dataJson", JSON.toJSONString(bean));
            CallNetworkInterface(params, "mwTransfer");
        } else {
            toastUtils.show("暂无转运医废");
        }
    }

    private void JudgePeople(String code) {
        // Rejects a person code already confirmed on this screen.
        if (!MyUtils.isEmpty(stringList)) {
            for (String s : stringList) {
                if (s.equals(code)) {
                    toastUtils.show("请勿重复扫描");
                    return;
                }
            }
        }
        // The code is kept in result before the request because the reply is handled in Success's
        // fallback branch, which reuses it.
        result = code;
        showWait("提示", "正在加载");
        RequestParams params = new RequestParams();
        params.putParam("tokenId", tokenId);
        params.putParam("person_qrcode", code);
        params.putParam("select_range", "1");
        CallNetworkInterface(params, "getUserInfo");
    }
}
