/*
 * A dialog that shows one message with a single button that dismisses it. Tapping outside does not
 * close it, and its width is half the screen width.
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

import com.caltario.medicalwasteapp.R;

/**
 * 医废类型错误提示，确认即关闭
 */
public class WareHousingErrorDialog extends Dialog implements View.OnClickListener {

    TextView tvContent;

    public WareHousingErrorDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_warehousing_error, null);
        setContentView(view);
        // tvContent is only assigned here, and onCreate runs when the dialog is first shown, which
        // is why setValue needs show() first.
        tvContent = findViewById(R.id.tv_dialog_content);
        findViewById(R.id.btn_connect).setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        // On a screen 1280px wide the dialog is 640px wide, and its height wraps the content.
        dialogWindow.setLayout(x * 1 / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * show() 之后调用
     */
    public void setValue(CharSequence content) {
        tvContent.setText(content);
    }

    @Override
    public void onClick(View v) {
        // The only click listener set is on btn_connect, so that button dismisses the dialog.
        dismiss();
    }
}
