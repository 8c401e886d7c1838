/*
 * Shows an error message dialog half the screen wide. Cancel dismisses it, and the confirm button
 * reports to a Monitor without closing the dialog. setValue sets the message after show(), and
 * setOnItemClickListener must supply the Monitor before confirm is pressed.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;

public class WareHousingErrorLackDialog extends Dialog implements View.OnClickListener {

    TextView tvContent;
    Monitor mMonitor;

    public WareHousingErrorLackDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnItemClickListener(Monitor dialogMonitor) {
        mMonitor = dialogMonitor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_warehousing_lack_error, null);
        setContentView(view);
        tvContent = findViewById(R.id.tv_dialog_content);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        // x * 1 / 2 is half the display width, e.g. 1080 px gives 540 px.
        dialogWindow.setLayout(x * 1 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Takes a CharSequence, so styled text such as a Spanned keeps its spans in the TextView.
     */
    public void setValue(CharSequence content) {
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else {
            // The dialog stays open; the Monitor's owner decides whether to dismiss it.
            mMonitor.onClick();
        }
    }
}
