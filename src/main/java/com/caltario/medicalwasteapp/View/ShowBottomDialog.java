/*
 * Shows a full-width bottom sheet with a log-out entry and a collapse entry, styled by the theme
 * passed in and animated by main_menu_animStyle. Log-out only calls the Monitor and leaves the
 * sheet open, so closing it is up to the Monitor. Collapse just dismisses the sheet.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;

/**
 * 首页底部"更多"菜单：注销账号走 Monitor，取消关闭
 */
public class ShowBottomDialog extends Dialog {

    private Context mContext;
    private Monitor mMonitor;

    public ShowBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.dialog_show_bottom, null);
        setContentView(view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        // MATCH_PARENT width together with BOTTOM gravity makes the window a strip along the lower
        // edge of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMonitor != null) {
                    // With no Monitor set, tapping log-out does nothing.
                    mMonitor.onClick();
                }
            }
        });
        findViewById(R.id.tv_shouqi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }
}
