/*
 * Runs the tablet sign-in screen, which offers two ways to log in: account and password, or
 * scanning a QR code. Both ways call the "appLogin" endpoint, with loginType "01" for the password
 * form and "03" for the QR login. On success, the returned token is copied into the token fields
 * of several base classes, and the screen moves to PadMainActivity. A saved "uid" preference makes
 * initView retry the QR login straight away with that stored code. Preferences "user", "pass" and
 * "remember" pre-fill the form in initData.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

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
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.PAD.Base.BasePWeight2Activity;
import com.caltario.medicalwasteapp.PAD.Base.BasePWeightActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.HostSetActivity;
import com.caltario.medicalwasteapp.Utils.HttpUtils;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class PadLoginActivity extends BasePActivity implements View.OnClickListener {

    private TextView tvScan, tvUser;
    private LinearLayout llUser, llScan;
    private EditText etLoginAccount, etLoginPassword;
    private CheckBox cbRemember;
    /**
     * Counts taps on the logo toward the hidden host-settings shortcut handled in onClick.
     */
    private int clickCount;

    /**
     * Handles the password-login response by parsing it as a LoginEntity. The token is copied into
     * every base class that keeps its own tokenId, so screens built on those bases can send it.
     * The account number is saved, and the password is saved or cleared depending on the checkbox.
     */
    @Override
    public void Success(String tag, String response) {
        LoginEntity loginEntity = JSON.parseObject(response, LoginEntity.class);
        tokenId = loginEntity.getDataJson().getTokenId();
        BasePWeightActivity.tokenId = loginEntity.getDataJson().getTokenId();
        BaseFragment.tokenId = loginEntity.getDataJson().getTokenId();
        BasePWeight2Activity.tokenId = loginEntity.getDataJson().getTokenId();
        UtilPreferences.putString(mContext, "user", loginEntity.getDataJson().getUserNo());
        if (cbRemember.isChecked()) {
            // Stores the password text as typed, untrimmed and unhashed, so initData can put it
            // back into the field.
            UtilPreferences.putString(mContext, "pass", etLoginPassword.getText().toString());
        } else {
            UtilPreferences.removeKey(mContext, "pass");
        }
        startActivity(PadMainActivity.class);
        // Finishing removes the login screen from the back stack once the main screen has started.
        finish();

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // A stored QR code from an earlier successful scan login triggers an automatic login
        // before the views are even bound.
        String uuid = UtilPreferences.getString(mActivity, "uid");
        if (!TextUtils.isEmpty(uuid)) {
            login(uuid);
        }
        tvScan = findViewById(R.id.tv_scan);
        tvUser = findViewById(R.id.tv_user);
        tvScan.setOnClickListener(this);
        tvUser.setOnClickListener(this);
        llUser = findViewById(R.id.ll_user);
        etLoginAccount = findViewById(R.id.et_login_account);
        etLoginPassword = findViewById(R.id.et_login_password);
        cbRemember = findViewById(R.id.cb_remember);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        llScan = findViewById(R.id.ll_scan);
        findViewById(R.id.tv_configuration).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        etLoginAccount.setText(UtilPreferences.getString(mContext, "user"));
        // With no saved choice, "remember" defaults to checked.
        cbRemember.setChecked(UtilPreferences.getBoolean(mContext, "remember", true));
        if (cbRemember.isChecked()) {
            etLoginPassword.setText(UtilPreferences.getString(mContext, "pass"));
        }
        // The listener is attached after the restore above, so restoring the saved state does not
        // write it back again.
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UtilPreferences.putBoolean(mContext, "remember", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_login_submit:
                // Either field empty stops the request. No other validation runs here.
                if (TextUtils.isEmpty(etLoginAccount.getText()) || TextUtils.isEmpty(etLoginPassword.getText())) {
                    toastUtils.show2("用户名、密码不能为空");
                    return;
                }
                showWait("提示", "正在加载");
                RequestParams params = new RequestParams();
                params.putParam("loginType", "01");
                params.putParam("userNo", etLoginAccount.getText().toString().trim());
                // The server receives the MD5 hash of the trimmed password, never the plain text.
                params.putParam("password", Md5Utils.getMd5(etLoginPassword.getText().toString().trim()));
                CallNetworkInterface(params, "appLogin");
                break;
            case R.id.tv_scan:
                // Switching to scan mode highlights the scan tab, shows the scan panel and sets
                // isScanEnter. It then takes focus for the scan panel.
                tvScan.setBackground(getResources().getDrawable(R.drawable.btn_login));
                tvUser.setBackground(getResources().getDrawable(R.drawable.btn_index_back));
                llScan.setVisibility(View.VISIBLE);
                llUser.setVisibility(View.GONE);
                isScanEnter = true;
                llScan.setFocusable(true);
                llScan.setFocusableInTouchMode(true);
                llScan.requestFocus();
                llScan.requestFocusFromTouch();
                break;
            case R.id.tv_user:
                tvUser.setBackground(getResources().getDrawable(R.drawable.btn_login));
                tvScan.setBackground(getResources().getDrawable(R.drawable.btn_index_back));
                llScan.setVisibility(View.GONE);
                llUser.setVisibility(View.VISIBLE);
                isScanEnter = false;
                break;
            case R.id.iv_logo:
                // The shortcut fires only when the count is exactly 5 and the account field holds
                // exactly "000000". The count resets only when the screen opens, so taps past the
                // fifth do nothing.
                clickCount++;
                if (clickCount == 5) {

                    if (etLoginAccount.getText().toString().equals("000000")) {
                        clickCount = 0;
                        bundle = new Bundle();
                        bundle.putString("type", "1");
                        startActivity(HostSetActivity.class, bundle);
                    }
                }
                break;
            case R.id.tv_configuration:
                bundle = new Bundle();
                bundle.putString("type", "4");
                startActivity(HostSetActivity.class, bundle);
                break;

        }
    }


    /**
     * Accepts a scanned code only if it contains the PERSON marker. Every occurrence of the marker
     * is stripped, and the rest is sent as the QR login code. A scan rejected by
     * MyUtils.isFastClick gets a duplicate-scan warning instead.
     */
    @Override
    public void scanResult(String code) {
        if (!TextUtils.isEmpty(code) && code.contains(PERSON)) {
            if (MyUtils.isFastClick()) {
                //自定义二维码规则
                String result = code.replace(PERSON, "");
                login(result);
            } else {
                toastUtils.show2("请勿重复扫描");
            }
        } else {
            toastUtils.show2("请扫描正确的二维码");
        }
    }

    /**
     * Posts a QR login (loginType "03") directly through the request manager rather than
     * CallNetworkInterface, so its result is handled here and Success is not involved. The wait
     * dialog is closed in both callbacks.
     */
    public void login(String result) {
        showWait("提示", "正在登录");
        RequestParams params = new RequestParams();
        params.putParam("loginType", "03");
        params.putParam("qrcode", result);
        RequestFactory.getRequestManager()
                .post(HttpUtils.getURL("appLogin"), params, new StringRequestCallback() {
                    @Override
                    protected void onSuccess(String info) {
                        canWait();
                        LoginEntity loginEntity = JSON.parseObject(info, LoginEntity.class);
                        // A type of "00" means the login succeeded. Any other value shows the
                        // server's message and leaves the screen open.
                        if (loginEntity.getType().equals("00")) {
                            tokenId = loginEntity.getDataJson().getTokenId();
                            BasePWeightActivity.tokenId = loginEntity.getDataJson().getTokenId();
                            BaseFragment.tokenId = loginEntity.getDataJson().getTokenId();
                            BasePWeight2Activity.tokenId = loginEntity.getDataJson().getTokenId();
                            // Saving the code lets the next launch log in without scanning again
                            // (see initView).
                            UtilPreferences.putString(mContext, "uid", result);
                            startActivity(PadMainActivity.class);
                            finish();
                        } else {
                            toastUtils.show2(loginEntity.getMess());
                        }
                    }

                    @Override
                    protected void onFailure(Throwable ex) {
                        canWait();
                        Log.d(TAG, ex.toString());
                        toastUtils.show2("连接服务器出错");
                    }
                });
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_pad_login;
    }
}
