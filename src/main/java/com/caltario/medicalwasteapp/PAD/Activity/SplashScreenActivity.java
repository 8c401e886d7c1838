/*
 * Shows a splash layout for two seconds, then opens PadLoginActivity and finishes so the splash is
 * not kept behind it.
 */
package com.caltario.medicalwasteapp.PAD.Activity;

import android.os.Handler;

import com.caltario.medicalwasteapp.PAD.Base.BasePActivity;
import com.caltario.medicalwasteapp.R;

public class SplashScreenActivity extends BasePActivity {

    @Override
    public int setContentLayout() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void initData() {
        // The no-argument Handler uses the calling thread's looper, so the runnable runs on that
        // thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(PadLoginActivity.class);
                finish();
            }
        }, 2000);

    }

    @Override
    public void Success(String GetNetIdentifier, String json) {

    }
}
