/*
 * Picks the screen that starts the app. Tablets always store mode "3" and go to
 * SplashScreenActivity. On phones a stored mode skips the picker: "1" opens LoginActivity and any
 * other value opens IndexActivity. With no stored mode the picker is shown with a default already
 * saved: "2" when the model name contains "iData", else "1". enter then changes the choice and
 * opens the chosen screen.
 */
package com.caltario.medicalwasteapp.UI;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.caltario.medicalwasteapp.PAD.Activity.SplashScreenActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;
import com.caltario.medicalwasteapp.Utils.StatusBarUtil;
import com.caltario.medicalwasteapp.Utils.UIUtils;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class ModeSelectionActivity extends AppCompatActivity {
    private Context mContext;
    private ImageView ivPda, ivMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_mode_selection);
        initData();
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
    }

    protected void initData() {
        // The tablet check comes first and overwrites any mode stored before.
        if (MyUtils.isPad(this)) {
            UtilPreferences.putString(mContext, "mode", "3");
            startActivity(SplashScreenActivity.class);
            finish();
        } else {
            String mode = UtilPreferences.getString(mContext, "mode");
            // Any non-empty value other than "1", including "3" from a tablet, leads to
            // IndexActivity.
            if (!TextUtils.isEmpty(mode)) {//如果UtilPreferences中有值则进入相应模式
                if (mode.equals("1")) {
                    startActivity(LoginActivity.class);
                } else {
                    startActivity(IndexActivity.class);
                }
                finish();
            } else {
                findViewById(R.id.fl_mobile).setOnClickListener(this::enter);
                ivMobile = findViewById(R.id.iv_mobile);
                findViewById(R.id.fl_pda).setOnClickListener(this::enter);
                ivPda = findViewById(R.id.iv_pda);
                // Saving the default before any tap lets the enter button work at once.
                if (UIUtils.getSystemModel().contains("iData")) {
                    ivMobile.setVisibility(View.GONE);
                    ivPda.setVisibility(View.VISIBLE);
                    UtilPreferences.putString(mContext, "mode", "2");
                } else {
                    UtilPreferences.putString(mContext, "mode", "1");
                }
            }
        }
    }

    /**
     * Overloads startActivity so a target class can be passed in place of an Intent.
     */
    protected void startActivity(Class<?> cls) {
        Intent intent = new Intent(ModeSelectionActivity.this, cls);
        startActivity(intent);
    }

    /**
     * Each choice updates the icons and writes the mode together, so the stored value matches the
     * visible selection when tv_enter reads it.
     */
    public void enter(View v) {
        switch (v.getId()) {
            case R.id.fl_mobile:
                ivMobile.setVisibility(View.VISIBLE);
                ivPda.setVisibility(View.GONE);
                UtilPreferences.putString(mContext, "mode", "1");
                break;
            case R.id.fl_pda:
                ivMobile.setVisibility(View.GONE);
                ivPda.setVisibility(View.VISIBLE);
                UtilPreferences.putString(mContext, "mode", "2");
                break;
            case R.id.tv_enter:
                String mode = UtilPreferences.getString(mContext, "mode");
                // initData saves a mode before showing the picker, so this check passes unless
                // that value was removed.
                if (!TextUtils.isEmpty(mode)) {//如果UtilPreferences中有值则进入相应模式
                    if (mode.equals("1")) {
                        startActivity(LoginActivity.class);
                    } else {
                        startActivity(IndexActivity.class);
                    }
                    finish();
                }
                break;
        }
    }
}
