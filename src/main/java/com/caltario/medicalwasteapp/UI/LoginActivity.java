/*
 * Runs the login screen: it checks that account and password are filled in, sends the account with
 * an MD5 hash of the password as the "appLogin" request, and handles the reply in Success. Success
 * shares the returned token with this screen, WeightBaseActivity and BaseFragment, saves the user
 * number and, when "remember" is ticked, the password, then opens MainActivity and clears the
 * other screens. initData fills the fields from preferences. Five logo taps with the account
 * "000000" open HostSetActivity as type "1", and the configuration link opens it as type "3".
 * Tapping the password field's right icon shows or hides the password.
 */
package com.caltario.medicalwasteapp.UI;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.caltario.baselibrary.component.http.RequestParams;
import com.caltario.baselibrary.util.Md5Utils;
import com.caltario.medicalwasteapp.Base.BaseActivity;
import com.caltario.medicalwasteapp.Base.BaseFragment;
import com.caltario.medicalwasteapp.Base.WeightBaseActivity;
import com.caltario.medicalwasteapp.Entity.LoginEntity;
import com.caltario.medicalwasteapp.MainActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;
import com.pgyersdk.update.PgyUpdateManager;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private EditText etLoginAccount;
    private EditText etLoginPassword;
    private CheckBox cbRemember;
    /**
     * Counts logo taps since the last onResume. The host settings screen opens only when it equals
     * exactly 5.
     */
    private int logoClickCount;
    private TextView tvCode;
    private ScrollView mScrollview;
    /**
     * Flipped by each tap on the password field's right-hand icon in onTouch.
     */
    private boolean passwordVisibility = false;

    @Override
    public int setContentLayout() {
        return R.layout.activity_login;
    }

    /**
     * Gets the reply of the request sent from onClick. It needs a response that parses to a
     * LoginEntity with a non-null dataJson.
     */
    @Override
    public void Success(String strMethod, String response) {
        LoginEntity entity = JSON.parseObject(response,LoginEntity.class);
        tokenId = entity.getDataJson().getTokenId();
        // WeightBaseActivity.tokenId and BaseFragment.tokenId are set through the class names, so
        // they are static and screens built on either base can read the token.
        WeightBaseActivity.tokenId = entity.getDataJson().getTokenId();
        BaseFragment.tokenId = entity.getDataJson().getTokenId();
        // Stores the user number from the server reply, not the typed text, and initData shows it
        // next time.
        UtilPreferences.putString(mContext, "user", entity.getDataJson().getUserNo());
        // When "remember" is off, the old password is removed so initData cannot restore it later.
        if (cbRemember.isChecked()) {
            UtilPreferences.putString(mContext, "pass", etLoginPassword.getText().toString());
        } else {
            UtilPreferences.removeKey(mContext, "pass");
        }
        startActivity(MainActivity.class);
        manager.finishAllActivity();
    }

    @Override
    protected void initData() {
        tvCode.setText(String.format("技术支持：示例科技 | 版本：%s", MyUtils.getAppVersionName(this)));
        // Defaults to true when no choice has been saved yet.
        cbRemember.setChecked(UtilPreferences.getBoolean(mContext, "remember", true));
        etLoginAccount.setText(UtilPreferences.getString(mContext, "user"));
        if (cbRemember.isChecked()) {
            etLoginPassword.setText(UtilPreferences.getString(mContext, "pass"));
        }
        // The listener is attached after setChecked, so restoring the box does not write the
        // preference back.
        cbRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UtilPreferences.putBoolean(mContext, "remember", b);
            }
        });
        // post waits until layout has run, so fullScroll can measure the content and reach the
        // bottom.
        mScrollview.post(new Runnable() {
            @Override
            public void run() {
                mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        findViewById(R.id.tv_configuration).setOnClickListener(this);
        mScrollview = findViewById(R.id.mScrollview);
        etLoginAccount = findViewById(R.id.et_login_account);
        etLoginPassword = findViewById(R.id.et_login_password);
        cbRemember = findViewById(R.id.cb_remember);
        findViewById(R.id.iv_logo).setOnClickListener(this);
        tvCode = findViewById(R.id.tv_code);
        findViewById(R.id.btn_login_submit).setOnClickListener(this);
        etLoginPassword.setOnTouchListener(this);
        // Registers the update check with a forced prompt and no retry after a failed download,
        // and keeps old APKs.
        new PgyUpdateManager.Builder()
                .setForced(true)                //设置是否强制提示更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(false)     // 检查更新前是否删除本地历史 Apk
                .register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means all five logo taps must happen in one visit to this screen.
        logoClickCount = 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_submit) {
            // Both fields are checked before trimming.
            if (TextUtils.isEmpty(etLoginAccount.getText()) || TextUtils.isEmpty(etLoginPassword.getText())) {
                toastUtils.show2("用户名、密码不能为空");
                return;
            }
            showWait("提示", "正在加载");
            RequestParams params = new RequestParams();
            params.putParam("loginType", "01");
            params.putParam("userNo", etLoginAccount.getText().toString().trim());
            // Only the MD5 hash of the trimmed password is sent.
            params.putParam("password", Md5Utils.getMd5(etLoginPassword.getText().toString().trim()));
            CallNetworkInterface(params, "appLogin");
        } else if (v.getId() == R.id.iv_logo) {
            ++logoClickCount;
            // Taps one to four do nothing. The fifth opens host settings only if the account reads
            // "000000". Later taps go past 5 and never match again until onResume resets the
            // count.
            if (logoClickCount == 5 && etLoginAccount.getText().toString().equals("000000")) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "1");
                startActivity(HostSetActivity.class, bundle);
            }
        } else {//跳转配置页面
            Bundle bundle = new Bundle();
            bundle.putString("type", "3");
            startActivity(HostSetActivity.class, bundle);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable.
        Drawable drawable = etLoginPassword.getCompoundDrawables()[2];
        if (drawable == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // A touch counts when it falls within the icon's width of the right padding. For example,
        // width 600, padding 20 and icon 48 give x > 532.
        if (event.getX() > etLoginPassword.getWidth()
                - etLoginPassword.getPaddingRight()
                - drawable.getIntrinsicWidth()) {
            if (passwordVisibility) {
                passwordVisibility = false;
                etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                MyUtils.setCompoundDrawables(etLoginPassword, 0, R.drawable.ic_password_visibility_off, 0, 0, this);
            } else {
                passwordVisibility = true;
                etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                MyUtils.setCompoundDrawables(etLoginPassword, 0, R.drawable.ic_password_visibility, 0, 0, this);
            }
        }
        // Returns false so the EditText still handles the touch for focus and the cursor.
        return false;
    }
}
