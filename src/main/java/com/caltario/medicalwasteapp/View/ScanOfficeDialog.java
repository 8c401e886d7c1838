/*
 * Asks the user to confirm a scanned department or person name; the name is set after show(), and
 * the two buttons report through separate listeners. Confirm never dismisses the dialog itself, so
 * the Monitor decides when it closes. Back dismisses the dialog only when no BackMonitor is set.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Interface.BackMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;

/**
 * 扫码后确认科室/人员名称：确认走 Monitor，返回走 BackMonitor
 */
public class ScanOfficeDialog extends Dialog implements View.OnClickListener {

    private TextView tvName;
    private Monitor mMonitor;
    private BackMonitor mBackMonitor;

    public ScanOfficeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_scan_office, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        // The dialog is four fifths of the display width, with its height wrapping the content.
        getWindow().setLayout(d.getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName = findViewById(R.id.tv_name);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    /**
     * show() 之后调用
     */
    public void setvalue(String name) {
        // tvName is assigned in onCreate, which runs on the first show(), so an earlier call meets
        // a null field.
        tvName.setText(name);
    }

    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }

    public void setOnClickListener(BackMonitor backMonitor) {
        mBackMonitor = backMonitor;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            if (mMonitor != null) {
                mMonitor.onClick();
            }
        } else if (mBackMonitor != null) {
            mBackMonitor.onClick();
        } else {
            dismiss();
        }
    }
}
