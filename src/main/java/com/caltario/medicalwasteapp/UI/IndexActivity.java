/*
 * A login screen with two tabs: scanning a personnel QR code, or entering an account and password.
 * The account login goes through the base CallNetworkInterface and comes back in Success. The QR
 * login posts its own request and handles the reply itself. Both paths store the token in three
 * base classes, save login details, open MainActivity and finish every registered activity. A
 * saved "uid" starts a QR login as soon as the view is built, and repeated logo taps can open the
 * hidden settings entry.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestFactory;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.component.http.StringRequestCallback;
import com.caltario.baselibrary.util.Md5Utils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Base.WeightBaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * PDA 模式登录页(扫人员码或账号密码)，也是登录失效("02")后的重新登录页
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvScan, tvUser;
    private LinearLayout llUser, llScan;
    private EditText etLoginAccount, etLoginPassword;
    private CheckBox cbRemember;
    /**
     * Counts logo taps for the hidden settings entry, and is reset only when that entry opens.
     */
    private int clickCount;

    @Override
    public int setContentLayout() {
        return R.layout.activity_index;
    }

    @Override
    public void Success(String name, String response) {
        // The stored user comes from the response's userNo, not from the typed account.
        LoginEntity entity = JSON.parseObject(response, LoginEntity.class);
        setToken(entity);
        UtilPreferences.putString(mContext, "user", entity.getDataJson().getUserNo());
        if (cbRemember.isChecked()) {
            // The password is kept only while "remember" is checked, and is removed otherwise.
            UtilPreferences.putString(mContext, "pass", etLoginPassword.getText().toString());
        } else {
            UtilPreferences.removeKey(mContext, "pass");
        }
        startActivity(MainActivity.class);
        // Every registered activity is finished after MainActivity starts, so Back does not return
        // to login.
        manager.finishAllActivity();
    }

    private void setToken(LoginEntity entity) {
        // Three separate static token fields are set together, so subclasses of BaseActivity,
        // WeightBaseActivity and BaseFragment all see the new token.
        tokenId = entity.getDataJson().getTokenId();
        WeightBaseActivity.tokenId = entity.getDataJson().getTokenId();
        BaseFragment.tokenId = entity.getDataJson().getTokenId();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvScan = findViewById(R.id.tv_scan);
        tvUser = findViewById(R.id.tv_user);
        tvScan.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        llScan = findViewById(R.id.ll_scan);
        llUser = findViewById(R.id.ll_user);
        etLoginAccount = findViewById(R.id.et_login_account);
        etLoginPassword = findViewById(R.id.et_login_password);
        cbRemember = findViewById(R.id.cb_remember);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        findViewById(R.id.tv_configuration).setOnClickListener(this);
        String uid = UtilPreferences.getString(mContext, "uid");
        if (!TextUtils.isEmpty(uid)) {
            // An automatic login with the code saved by the last successful QR login.
            login(uid);
        }
    }

    @Override
    protected void initData() {
        etLoginAccount.setText(UtilPreferences.getString(mContext, "user"));
        // Remember defaults to checked. The listener is attached after setChecked, so loading the
        // saved state does not write it back.
        cbRemember.setChecked(UtilPreferences.getBoolean(mContext, "remember", true));
        if (cbRemember.isChecked()) {
            etLoginPassword.setText(UtilPreferences.getString(mContext, "pass"));
        }
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UtilPreferences.putBoolean(mContext, "remember", isChecked);
            }
        });
        // 无扫描头时默认账号登录
        if (!"2".equals(mode)) {
            // When mode is "2", whatever tab the layout shows first is left as it is.
            showTab(false);
        }
    }

    private void showTab(boolean scan) {
        tvScan.setBackground(getResources().getDrawable(scan ? R.drawable.btn_login : R.drawable.btn_index_back));
        tvUser.setBackground(getResources().getDrawable(scan ? R.drawable.btn_index_back : R.drawable.btn_login));
        llScan.setVisibility(scan ? View.VISIBLE : View.GONE);
        llUser.setVisibility(scan ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_submit) {
            if (TextUtils.isEmpty(etLoginAccount.getText()) || TextUtils.isEmpty(etLoginPassword.getText())) {
                toastUtils.show2("用户名、密码不能为空");
                return;
            }
            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("loginType", "01");
            params.putParam("userNo", etLoginAccount.getText().toString().trim());
            // loginType "01" sends the trimmed password as an MD5 hash, while the QR path uses
            // "03" with the scanned code.
            params.putParam("password", Md5Utils.getMd5(etLoginPassword.getText().toString().trim()));
            CallNetworkInterface(params, "appLogin");
        } else if (id == R.id.tv_scan) {
            showTab(true);
            if (!"2".equals(mode)) {
                // With mode "2" the code arrives through scanResult without a camera. Otherwise
                // the camera scanner opens and its result returns through onActivityResult.
                MyUtils.openScan(mActivity, "请扫描人员二维码");
            }
        } else if (id == R.id.tv_user) {
            showTab(false);
        } else if (id == R.id.iv_logo) {
            clickCount++;
            // The fifth and later taps open settings only while the account field reads "000000".
            // With another account the count keeps rising, so a later tap after the account
            // changes opens it at once.
            if (clickCount >= 5 && etLoginAccount.getText().toString().equals("000000")) {
                clickCount = 0;
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                startActivity(HostSetActivity.class, bundle);
            }
        } else if (id == R.id.tv_configuration) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "3");
            startActivity(HostSetActivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super. A cancelled scan has null contents and is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (result.getContents() != null) {
            scanResult(result.getContents());
        }
    }

    @Override
    public void scanResult(String code) {
        // The code must contain PERSON, and every occurrence of PERSON is removed before login. A
        // code made of PERSON followed by 123 logs in with 123.
        if (!TextUtils.isEmpty(code) && code.contains(PERSON)) {
            if (MyUtils.isFastClick()) {
                // The login goes ahead only when MyUtils.isFastClick returns true, and otherwise
                // the scan is refused as a repeat.
                login(code.replace(PERSON, ""));
            } else {
                toastUtils.show2("请勿重复扫描");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * 人员码登录；直接请求，避免"02"回到本页形成循环
     */
    private void login(final String result) {
        showWait("提示", "正在登录");
        RequestParams params = new RequestParams();
        params.putParam("loginType", "03");
        params.putParam("qrcode", result);
        RequestFactory.getRequestManager()
                .post(HttpUtils.getURL("appLogin"), params, new StringRequestCallback() {
                    @Override
                    protected void onSuccess(String info) {
                        // The wait dialog closes before the reply is handled, on both success and
                        // failure.
                        canWait();
                        LoginEntity entity = JSON.parseObject(info, LoginEntity.class);
                        // Only type "00" counts as success. Otherwise the server's mess text is
                        // shown, or 登录失败 if the reply did not parse.
                        if (entity != null && "00".equals(entity.getType())) {
                            setToken(entity);
                            // The code is saved only after a successful login, and initView reuses
                            // it on the next visit.
                            UtilPreferences.putString(mContext, "uid", result);
                            startActivity(MainActivity.class);
                            manager.finishAllActivity();
                        } else {
                            toastUtils.show2(entity == null ? "登录失败" : entity.getMess());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable ex) {
                        canWait();
                        Log.d(TAG, ex.toString());
                        // A failed connection leaves the saved uid untouched.
                        toastUtils.show2("连接服务器出错");
                    }
                });
    }
}
