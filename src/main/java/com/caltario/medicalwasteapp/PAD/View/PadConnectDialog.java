/*
 * Shows a handover confirmation dialog two fifths of the screen wide. Once setValue runs, it
 * counts down five seconds on its button and then leaves the host activity. The timer's onFinish
 * and a click on the close icon or the button take the same path. If the constructor's type is
 * "1", it opens WareHousingActivity with the stored device address and name and the code from
 * setValue. It then finishes the host activity and dismisses. The views are looked up in onCreate,
 * so setValue works only after show().
 */
package com.caltario.medicalwasteapp.PAD.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.medicalwasteapp.PAD.Activity.WareHousingActivity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class PadConnectDialog extends Dialog implements View.OnClickListener {

    private TextView tvMain, tvAssistant, tvUnit;
    private ImageView ivLogo;
    private Button btnConnect;
    private CountDownTimer downTimer;
    /**
     * Code passed to WareHousingActivity under the "code" key; it stays null until setValue runs.
     */
    private String mCode;
    private Activity mActivity;
    /**
     * Only the value "1" opens WareHousingActivity; null or any other value just finishes the host
     * activity.
     */
    private String mType;

    public PadConnectDialog(Activity context) {
        super(context);
        mActivity = context;
    }

    public PadConnectDialog(Activity context, String type) {
        super(context);
        mActivity = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_connect, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        // The width is two fifths of the display, e.g. 1280 px gives 512 px; the height follows
        // the content.
        dialogWindow.setLayout(x * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ivLogo = findViewById(R.id.iv_logo);
        tvMain = findViewById(R.id.tv_main);
        tvAssistant = findViewById(R.id.tv_assistant);
        tvUnit = findViewById(R.id.tv_unit);
        btnConnect = findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);
    }

    /**
     * Must run after the dialog is shown, since it writes to views found in onCreate and creates
     * the timer that onClick cancels.
     */
    public void setValue(String assistant, String code) {
        mCode = code;
        tvAssistant.setText(String.format("交接人:%s", assistant));
        tvUnit.setVisibility(View.GONE);
        // Five-second countdown with one-second ticks; onTick shows whole seconds left by integer
        // division, so 4999 ms left shows as 4.
        downTimer = new CountDownTimer(5 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnConnect.setText(String.format("确定(%ss)", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(mType) && mType.equals("1")) {
                    Intent intent = new Intent(mActivity, WareHousingActivity.class);
                    Bundle data = new Bundle();
                    // Falls back to the fixed address string when no "electronic" preference is
                    // stored.
                    data.putString("DEVICE_ADDRESS", UtilPreferences.getString(mActivity, "electronic", "20:20:01:15:32:46"));
                    data.putString("DEVICE_NAME", UtilPreferences.getString(mActivity, "electronicName"));
                    data.putString("code",mCode);
                    intent.putExtras(data);
                    mActivity.startActivity(intent);
                }
                // The host activity is finished whether or not WareHousingActivity was started.
                mActivity.finish();
                dismiss();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(mType) && mType.equals("1")) {
            Intent intent = new Intent(mActivity, WareHousingActivity.class);
            Bundle data = new Bundle();
            data.putString("DEVICE_ADDRESS", UtilPreferences.getString(mActivity, "electronic", "20:20:01:15:32:46"));
            data.putString("DEVICE_NAME", UtilPreferences.getString(mActivity, "electronicName"));
            data.putString("code",mCode);
            intent.putExtras(data);
            mActivity.startActivity(intent);
        }
        mActivity.finish();
        // Stops the countdown so onFinish does not run again after this click; downTimer is only
        // assigned in setValue, so setValue must have run first.
        downTimer.cancel();
        dismiss();
    }
}
