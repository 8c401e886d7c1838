/*
 * Shows centered custom toasts from one inflated layout and drops a repeat of the last message
 * within two seconds. show hides the icon and show2 shows it. Apart from that the two methods take
 * the same path and share the last-message and last-time state.
 */
package com.caltario.medicalwasteapp.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltario.medicalwasteapp.R;

public class ToastUtils {
    private Toast toast;
    private TextView tv_msg;
    private ImageView iv_icon;
    private View toastView;
    /**
     * Hold the time and text of the last toast actually shown, and suppressed calls leave them
     * unchanged. A message repeated every 1.5 s therefore shows at 0 s, 3 s and 6 s.
     */
    private long lastShowTime = 0;
    private String lastShowMsg = "";
    private String curShowMsg = "";
    private final int TOAST_DURATION = 2000;
    private Context mContext;

    public ToastUtils(Context context) {
        mContext = context;
        toastView = LayoutInflater.from(mContext).inflate(R.layout.toast_img, null);
        tv_msg = toastView.findViewById(R.id.tv_msg);
        iv_icon = toastView.findViewById(R.id.iv_icon);
    }

    public void show(String msg) {
        // Null or empty becomes "", so the equals check below never sees null.
        curShowMsg = (TextUtils.isEmpty(msg) ? "" : msg);
        // This one message also triggers a beep and vibration before the toast.
        if (!TextUtils.isEmpty(msg) && msg.equals("请扫描正确的二维码")) {
            BeeAndVibrateManager.playBeeAndVibrate(mContext, 500, null);
        }
        long curShowTime = System.currentTimeMillis();
        if (curShowMsg.equals(lastShowMsg)) {
            // The comparison is strictly greater than 2000 ms, so a repeat exactly 2000 ms later
            // is still dropped.
            if (curShowTime - lastShowTime > TOAST_DURATION) {
                // Every toast shares toastView, so the text set here also replaces the text of a
                // toast still on screen.
                toast = new Toast(mContext);
                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                tv_msg.setText(msg);
                iv_icon.setVisibility(View.GONE);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = curShowTime;
                lastShowMsg = curShowMsg;
            }
        } else {
            toast = new Toast(mContext);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            tv_msg.setText(msg);
            iv_icon.setVisibility(View.GONE);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = curShowTime;
            lastShowMsg = curShowMsg;
        }
    }
    public void show2(String msg) {
        curShowMsg = (TextUtils.isEmpty(msg) ? "" : msg);
        if (!TextUtils.isEmpty(msg) && msg.equals("请扫描正确的二维码")) {
            BeeAndVibrateManager.playBeeAndVibrate(mContext, 500, null);
        }
        long curShowTime = System.currentTimeMillis();
        if (curShowMsg.equals(lastShowMsg)) {
            if (curShowTime - lastShowTime > TOAST_DURATION) {
                toast = new Toast(mContext);
                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                tv_msg.setText(msg);
                // The only difference from show is that the icon stays visible.
                iv_icon.setVisibility(View.VISIBLE);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                lastShowTime = curShowTime;
                lastShowMsg = curShowMsg;
            }
        } else {
            toast = new Toast(mContext);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            tv_msg.setText(msg);
            iv_icon.setVisibility(View.VISIBLE);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = curShowTime;
            lastShowMsg = curShowMsg;
        }
    }
}
