/*
 * Shows a prompt dialog half the screen wide that captures key input while it is open.
 * dispatchKeyEvent hands every key except back to a ScanKeyManager created in onCreate. That
 * manager's reported value has its spaces removed and goes to the listener set through
 * onScanKeyManager.
 */
package com.caltario.medicalwasteapp.PAD.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.caltario.medicalwasteapp.PAD.Utils.ScanKeyManager;
import com.caltario.medicalwasteapp.R;

public class PadHintDialog extends Dialog {

    private TextView tvName;
    /**
     * Set through onScanKeyManager; it must be set before any scanned value arrives, since it is
     * called without a null check.
     */
    OnScanValueListener mListener;
    protected ScanKeyManager scanKeyManager;

    public PadHintDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_hint, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        dialogWindow.setLayout(x / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        scanKeyManager = new ScanKeyManager(new ScanKeyManager.OnScanValueListener() {
            @Override
            public void onScanValue(String value) {
                // All spaces are stripped, e.g. "AB 12 3" becomes "AB123".
                mListener.onScanValue(value.replace(" ", ""));
            }
        });
        tvName = findViewById(R.id.tv_name);
    }

    public void onScanKeyManager(OnScanValueListener listener) {
        mListener = listener;
    }

    public void setValue(String name) {
        tvName.setText(name);
    }

    public interface OnScanValueListener {
        public void onScanValue(String code);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Non-back keys are consumed here and never reach the dialog's views; back keeps the
        // default handling, so it can still close the dialog.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            scanKeyManager.analysisKeyEvent(event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
