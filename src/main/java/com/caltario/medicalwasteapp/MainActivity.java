/*
 * Builds the home screen of a medical-waste handling app. It shows the logged-in user's profile
 * and today/week/month counts, and offers a role-dependent menu of scanning, storage, outbound and
 * history screens. On every start it resets the stock and outbound flags to "querying" and
 * requests the index data again. Success then turns the response into flags that gotoPage checks
 * before opening the storage or outbound screens. It also checks for app updates and registers a
 * local broadcast receiver that shows update progress and restarts into the mode selection screen.
 * Hidden gestures open a logout dialog and a password-protected host settings screen.
 */
package com.caltario.medicalwasteapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.Entity.MainItemEntity;
import com.caltario.medicalwasteapp.Entity.StatusEntity;
import com.caltario.medicalwasteapp.Interface.BackMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.UI.Adapter.MainAdapter;
import com.caltario.medicalwasteapp.UI.GeneralScanningActivity;
import com.caltario.medicalwasteapp.UI.HistoryActivity;
import com.caltario.medicalwasteapp.UI.HostSetActivity;
import com.caltario.medicalwasteapp.UI.ModeSelectionActivity;
import com.caltario.medicalwasteapp.UI.NewRegisterActivity;
import com.caltario.medicalwasteapp.UI.OutStorageModeActivity;
import com.caltario.medicalwasteapp.UI.PrepareActivity;
import com.caltario.medicalwasteapp.UI.RegisterActivity;
import com.caltario.medicalwasteapp.UI.RegisterScanOfficeActivity;
import com.caltario.medicalwasteapp.UI.RepairRecordActivity;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UpdateApps;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.caltario.medicalwasteapp.View.IsFinshDialog;
import com.caltario.medicalwasteapp.View.ShowBottomDialog;
import com.taobao.sophix.SophixManager;
import com.vector.update_app.utils.AppUpdateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Menu entries shown by the adapter; gotoPage is driven by each entry's label text, so the
     * labels added in setdata must match the switch cases there exactly.
     */
    List<MainItemEntity> list = new ArrayList<>();
    private MainAdapter adapter;
    /**
     * Set to 1 in onStart and to 2 or 3 only in Success, so it stays 1 until an index response
     * arrives.
     */
    private int stockType;//暂存类型 :1 没获取到数据 2 可暂存 3 不可暂存
    private int outType;//出库类型 :1 没获取到数据 2 可出库 3 不可出库
    private String userType;
    private String unitNature;
    private TextView indexCardName;
    private TextView indexUserType;
    private TextView indexUserUnitName;
    private TextView indexToDay;
    private TextView indexToWeek;
    private TextView indexToMonth;
    private ImageView indexUserIcon;
    private RecyclerView rvMain;
    private ShowBottomDialog bottomDialog;
    /**
     * Shared by the bottom-dialog callbacks and dispose; dispose reads getValue() from it to
     * decide whether to log out.
     */
    private IsFinshDialog isFinshDialog;
    //局部广播
    private LocalBroadcastManager localBroadcastManager;    //创建局部广播管理器
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    /**
     * Created in initView and driven only by LocalReceiver, which shows it on progress 9 and
     * dismisses it on progress 12.
     */
    ProgressDialog progressDialog;

    @Override
    public int setContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void Success(String tag, String result) {
        // The tag is ignored, so any response routed here is parsed as index statistics. A null
        // dataJson leaves both flags at 1 and the counters unchanged.
        StatusEntity entity = JSON.parseObject(result, StatusEntity.class);
        if (entity.getDataJson() != null) {
            indexToDay.setText(entity.getDataJson().getFinish_today());
            indexToMonth.setText(entity.getDataJson().getFinish_month());
            indexToWeek.setText(entity.getDataJson().getFinish_week());
            // A week count of exactly "0" blocks storage intake and a month count of "0" blocks
            // outbound. For example, week "0" and month "5" give stockType 3 and outType 2.
            if (entity.getDataJson().getFinish_week().equals("0")) {
                stockType = 3;
            } else {
                stockType = 2;
            }
            if (entity.getDataJson().getFinish_month().equals("0")) {
                outType = 3;
            } else {
                outType = 2;
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset before each request, so a tap on the storage or outbound entry during the round
        // trip shows a "querying" toast instead of acting on stale counts.
        outType = 1;
        stockType = 1;
        NetworkData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the receiver would outlive the
        // activity.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    private void NetworkData() {
        RequestParams params = new RequestParams();
        // tokenId is an inherited field; the request is sent under the "appIndex" name, whose
        // answer Success reads.
        params.putParam("tokenId", tokenId);
        CallNetworkInterface(params, "appIndex");

    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("应用正在更新");
        progressDialog.setTitle("提示");
        //注册局部广播管理器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        //创建意图过滤器
        intentFilter = new IntentFilter();
        //为意图过滤器添加Action
        intentFilter.addAction("com.nyl.orderlybroadcast.AnotherBroadcastReceiver");
        localReceiver = new LocalReceiver();
        //通过LocalBroadcastManager注册局部广播
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        // Hot-patch loading through Sophix runs only on non-debuggable builds, as reported by
        // isDebugVersion.
        if (!isDebugVersion(this)) {
            SophixManager.getInstance().queryAndLoadNewPatch();
        }

        StatusBarUtil.setRootViewFitsSystemWindows(MainActivity.this, false);
        StatusBarUtil.setStatusBarDarkTheme(MainActivity.this, false);

        Updata();
        findViewById(R.id.login_setting).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.ll_transfer).setOnClickListener(this);
        findViewById(R.id.tv_transfer).setOnClickListener(this);
        findViewById(R.id.ll_stock).setOnClickListener(this);
        findViewById(R.id.tv_stock).setOnClickListener(this);

        // Direct-recovery users ("1") of unit nature "01" lose the transfer and stock shortcuts,
        // while the outbound shortcut below stays visible.
        if (LoginEntity.getDataJson() != null && LoginEntity.getDataJson().getIfDirectRecovery().equals("1") && LoginEntity.getDataJson().getTsUnit().getUnitNature().equals("01")) {
            findViewById(R.id.ll_transfer).setVisibility(View.GONE);
            findViewById(R.id.tv_transfer).setVisibility(View.GONE);
            findViewById(R.id.ll_stock).setVisibility(View.GONE);
            findViewById(R.id.tv_stock).setVisibility(View.GONE);
        }

        findViewById(R.id.ll_out).setOnClickListener(this);
        findViewById(R.id.tv_out).setOnClickListener(this);
        indexUserIcon = findViewById(R.id.index_user_icon);
        indexCardName = findViewById(R.id.index_card_name);
        indexUserType = findViewById(R.id.index_user_type);
        indexUserUnitName = findViewById(R.id.index_user_unit_name);
        indexToDay = findViewById(R.id.index_to_day);
        indexToWeek = findViewById(R.id.index_to_week);
        indexToMonth = findViewById(R.id.index_to_month);
        rvMain = findViewById(R.id.rv_main);
        indexUserIcon.setOnClickListener(this);
        bottomDialog = new ShowBottomDialog(mActivity, R.style.DialogTheme);
        // mode is inherited. With mode "1" the more button is hidden, leaving the menu key and the
        // bottom dialog's own key handling as the ways into logout.
        isFinshDialog = new IsFinshDialog(mActivity, 5, mode);
        if (mode.equals("1")) {
            findViewById(R.id.iv_more).setVisibility(View.GONE);
        }
        // The dialog listeners must be attached here because both dialogs are created just above
        // and the menu key can show bottomDialog at any time after.
        layDialog();
    }

    private void Updata() {
        UpdateApps updateApps = new UpdateApps(this);
        Map<String, String> params = new HashMap<>(2);
        // mac_no carries the installed version name, read through AppUpdateUtils, so the server
        // can compare it with its latest version.
        params.put("app_no", "1004");
        params.put("mac_no", AppUpdateUtils.getVersionName(this));
        updateApps.check(HttpUtils.getURL("loadAppVersion"), params);
    }

    private void layDialog() {
        // The item click relabels the confirm dialog with the logout title. dispose acts only when
        // the dialog's value matches that title.
        bottomDialog.setOnItemClickListener(new Monitor() {
            @Override
            public void onClick() {
                bottomDialog.dismiss();
                isFinshDialog.show();
                isFinshDialog.setvalue2("注销账号", "确定注销账号？", null);

            }
        });
        bottomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Volume-up shows the confirm dialog without calling setvalue2, so its value is
                // whatever was set before, and dispose may do nothing.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    bottomDialog.dismiss();
                    isFinshDialog.show();
                    return true;
                }
                return false;
            }
        });
        isFinshDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    dispose();
                    return true;
                }
                return false;
            }
        });
        isFinshDialog.setOnClickListener(new BackMonitor() {
            @Override
            public void onClick() {
                dispose();
            }
        });
    }

    private void dispose() {
        // Logout deletes the private file "key", removes the stored "uid" preference and exits
        // through the inherited manager. Any other dialog value is ignored.
        if (isFinshDialog.getValue().equals("注销账号")) {
            mContext.deleteFile("key");
            UtilPreferences.removeKey(mContext, "uid");
            manager.exitApp();
        }
    }

    @Override
    protected void initData() {
        // setdata must run before the adapter is built because it fills list. It appends without
        // clearing, so calling it twice would duplicate entries.
        setdata();
        adapter = new MainAdapter(list);
        rvMain.setLayoutManager(new LinearLayoutManager(mContext));
        rvMain.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Navigation happens only when MyUtils.isFastClick() returns true. The label at
                // the tapped position selects the target screen.
                if (MyUtils.isFastClick()) {
                    gotoPage(list.get(position).getName());
                }
            }
        });
    }

    private void setdata() {
        LoginEntity.DataJsonBean dataJson = LoginEntity.getDataJson();
        // Without login data the menu stays empty and the profile views keep their layout
        // defaults.
        if (dataJson == null) {
            return;
        }
        userType = dataJson.getUserType();
        unitNature = dataJson.getTsUnit().getUnitNature();
        indexCardName.setText(TextUtils.isEmpty(dataJson.getUserName()) ? "" : dataJson.getUserName());
        //Glide 加载图片简单用法
        Glide.with(mActivity)
                .load(dataJson.getPhotoPath())
                .error(R.drawable.ic_touxiang)                         //验证出错加载的图片
                .into(indexUserIcon);
        indexUserType.setText(dataJson.getUserTypeName());
        indexUserUnitName.setText(dataJson.getTsUnit().getUnitname());

        // Unit nature "01" gets two or three entries, depending on ifDirectRecovery. Any other
        // unit gets six entries, or five when userType is "4", which drops the outbound handover
        // entry.
        if (unitNature.equals("01")) {
            if (dataJson.getIfDirectRecovery().equals("0")) {
                list.add(new MainItemEntity(R.drawable.ic_dengji, "分类登记", ""));
                list.add(new MainItemEntity(R.drawable.ic_history, "登记记录", ""));
            } else {
                list.add(new MainItemEntity(R.drawable.ic_dengji, "分类登记", ""));
                list.add(new MainItemEntity(R.drawable.ic_chuku, "出库交接", ""));
                list.add(new MainItemEntity(R.drawable.ic_history, "历史记录", ""));
            }
        } else {
            list.add(new MainItemEntity(R.drawable.ic_dengji, "分类登记", ""));
            list.add(new MainItemEntity(R.drawable.ic_zhuanyu, "收集转运", ""));
            list.add(new MainItemEntity(R.drawable.ic_ruku, "入库暂存", ""));
            if (!userType.equals("4")) {
                list.add(new MainItemEntity(R.drawable.ic_chuku, "出库交接", ""));
            }
            list.add(new MainItemEntity(R.drawable.ic_oval, "医废补录", ""));
            list.add(new MainItemEntity(R.drawable.ic_history, "历史记录", ""));
        }
    }

    /**
     * 跳转页面
     */
    private void gotoPage(String name) {
        switch (name) {
            case "分类登记":
                Bundle bundle = new Bundle();
                // Units other than "01" go to a scanning screen with type "1". mode "1" selects
                // the office scanner and any other mode the general scanner.
                if (!unitNature.equals("01")) {
                    //扫码登记
                    bundle.putString("type", "1");
                    if (mode.equals("1")) {
                        startActivity(RegisterScanOfficeActivity.class, bundle);
                    } else {
                        startActivity(GeneralScanningActivity.class, bundle);
                    }
                } else {
                    // The scale address saved under "scales" is passed on, with a fixed default
                    // when none is stored, together with the saved scale name.
                    bundle.putString("DEVICE_ADDRESS", UtilPreferences.getString(mContext, "scales", "78:9C:E7:01:DD:7F"));
                    bundle.putString("DEVICE_NAME", UtilPreferences.getString(mContext, "scalesName"));
                    // hasQrcode "0" opens the older registration screen; any other value opens the
                    // new one.
                    if (LoginEntity.getDataJson().getTsUnit().getHasQrcode().equals("0")) {
                        startActivity(RegisterActivity.class, bundle);
                    } else {
                        startActivity(NewRegisterActivity.class, bundle);
                    }
                }
                break;
            case "收集转运":
                //扫码登记
                Bundle bundleCX = new Bundle();
                // Shares the scanning screens with registration and storage; only the "type" extra
                // ("1", "2" or "3") tells them apart.
                bundleCX.putString("type", "2");
                if (mode.equals("1")) {
                    startActivity(RegisterScanOfficeActivity.class, bundleCX);
                } else {
                    startActivity(GeneralScanningActivity.class, bundleCX);
                }
                break;
            case "入库暂存":
                Bundle bundle1 = new Bundle();
                bundle1.putString("type", "3");
                // Uses the flag from Success: 1 means no answer yet, 2 opens the scanner with type
                // "3", and 3 means nothing is waiting for intake. Any other value shows a
                // server-error toast.
                if (stockType == 1) {
                    toastUtils.show2("正在查询");
                } else if (stockType == 2) {
                    if (mode.equals("1")) {
                        startActivity(RegisterScanOfficeActivity.class, bundle1);
                    } else {
                        startActivity(GeneralScanningActivity.class, bundle1);
                    }
                } else if (stockType == 3) {
                    toastUtils.show2("暂无入库医废");
                } else {
                    toastUtils.show2("连接服务器出错");
                }
                break;
            case "出库交接":
                // Same four-way check as storage intake, but on outType, and it opens
                // OutStorageModeActivity without extras.
                if (outType == 1) {
                    toastUtils.show2("正在查询");
                } else if (outType == 2) {
                    startActivity(OutStorageModeActivity.class);
                } else if (outType == 3) {
                    toastUtils.show2("暂无出库医废");
                } else {
                    toastUtils.show2("连接服务器出错");
                }
                break;
            case "历史记录":
            // Both history labels open the same screen; "登记记录" is the name used for "01" units
            // without direct recovery.
            case "登记记录":
                startActivity(HistoryActivity.class);
                break;
            case "医废补录":
                startActivity(RepairRecordActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Counts settings taps made after the user icon was tapped; two such taps open the password
     * dialog.
     */
    int settingTapCount = 0;
    int userIconTapped = 0;
    int settingTapFlag = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same bottom dialog as the more button, even when mode
        // "1" has hidden that button.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            bottomDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                bottomDialog.show();
                break;
            case R.id.ll_transfer:
            case R.id.tv_transfer:
                Bundle bundle = new Bundle();
                // The shortcuts open PrepareActivity with an int "type": 0 for transfer, 1 for
                // stock and 2 for outbound.
                bundle.putInt("type", 0);
                startActivity(PrepareActivity.class, bundle);
                break;

            case R.id.ll_stock:
            case R.id.tv_stock:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                startActivity(PrepareActivity.class, bundle1);
                break;
            case R.id.ll_out:
            case R.id.tv_out:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                startActivity(PrepareActivity.class, bundle2);
                break;
            case R.id.index_user_icon:
                // Arms the hidden sequence and stays armed until the dialog opens. Icon, settings,
                // settings opens it; settings taps made before the icon tap are not counted.
                userIconTapped = 1;
                break;
            case R.id.login_setting:
                if (userIconTapped == 1) {
                    settingTapCount++;
                }
                // All three counters reset before the dialog is shown, so the next opening needs
                // the full sequence again.
                if (settingTapCount == 2) {
                    settingTapCount = 0;
                    userIconTapped = 0;
                    settingTapFlag = 0;
                    showCustomizeDialog();
                }
                break;

        }
    }

    private void showCustomizeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View dialogView = LayoutInflater.from(this)

                .inflate(R.layout.etittext_dialog, null);


        builder.setView(dialogView);


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                //获取EditView中的输入内容
                EditText e1 = dialogView.findViewById(R.id.et_pass);
                // Either accepted entry opens host settings with type "2". Anything else only
                // shows a "wrong password" toast, and the dialog closes either way.
                if (e1.getText().toString().equals("YOUR_PASSWORD") || e1.getText().toString().equals("YOUR_ALT_PASSWORD")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    startActivity(HostSetActivity.class, bundle);
                } else {
                    toastUtils.show2("密码错误");
                }

            }

        });
        builder.show();

    }


    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //拿到进度，更新UI
            int progress = intent.getIntExtra("key", 0);
            // A missing extra reads as 0 and is ignored, as is any value other than 9 or 12.
            if (progress == 9) {
                progressDialog.onStart();
                progressDialog.show();
            } else if (progress == 12) {
                Log.d("hello", "更新完成");
                progressDialog.dismiss();
                // ModeSelectionActivity is started first, then the process ends with
                // System.exit(0) so the update takes effect when the app comes back.
                Intent intent1 = new Intent(MainActivity.this, ModeSelectionActivity.class);
                startActivity(intent1);
                System.exit(0);
            }
        }
    }


    private boolean isDebugVersion(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the FLAG_DEBUGGABLE bit of the running app. Any exception falls through to
            // false, which counts as a release build and lets patch loading run.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
