/*
 * Shows a waste-type dialog two fifths of the screen wide with a type image and name looked up
 * from a code through MyUtils, plus a weight figure. initData fills the views and stores the Pass
 * callback. Clicks report 1 for the close icon and 0 for the button. The dialog never dismisses
 * itself, leaving that to the callback's owner.
 */
package com.caltario.medicalwasteapp.PAD.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

public class PadRegisterDialog extends Dialog implements View.OnClickListener {

    private TextView tvType, tvBasis;
    private ImageView ivType;
    private Button btnConnect;
    private Pass mPass;

    public PadRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_register, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        dialogWindow.setLayout(x * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ivType = findViewById(R.id.iv_type);
        tvType = findViewById(R.id.tv_type);
        tvBasis = findViewById(R.id.tv_basis);
        btnConnect = findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);
    }

    /**
     * Must run after show(), as the views are found in onCreate; basis gets a kg suffix, e.g.
     * "2.5" becomes "2.5kg".
     */
    public void initData(String code, String basis, Pass pass) {
        ivType.setImageResource(MyUtils.getStatusImage(code));
        tvType.setText(MyUtils.getTypeName(code));
        tvBasis.setText(String.format("%skg", basis));
        mPass = pass;
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses; mPass must have been set through initData or the call fails on
        // null.
        if (v.getId() == R.id.iv_close) {
            mPass.onGetValue(1);
        } else {
            mPass.onGetValue(0);
        }
    }

    public interface Pass {
        void onGetValue(int type);
    }
}
