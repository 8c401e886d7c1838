/*
 * Shows a centred dialog whose behaviour is chosen by the integer type given at construction.
 * onCreate builds the views and wires the buttons, and callers fill in the text afterwards through
 * setvalue or setvalue2. Confirm first closes the dialog, then finishes the host activity for type
 * 2, calls the BackMonitor for type 5, or calls the Monitor for any other type. Touches outside
 * the dialog do not close it.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.caltario.medicalwasteapp.Interface.BackMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;

/**
 * 结果/确认弹窗。type 1：类型错误提示；2：操作成功，确认后关闭所在页面；4、6：带自定义按钮的提示；
 * 5：注销账号确认(确认走 BackMonitor，取消关闭)。mode "2"(PDA)时按钮标注右键
 */
public class IsFinshDialog extends Dialog {

    private Activity activity;
    private int mType;
    private String mMode;
    private ImageView ivIcon;
    private TextView tvTitle, tvContent, tvConfirm;
    private Monitor mMonitor;
    private BackMonitor mBackMonitor;

    public IsFinshDialog(Activity context, int type) {
        this(context, type, "1");
    }

    public IsFinshDialog(Activity context, int type, String mode) {
        super(context);
        activity = context;
        mType = type;
        mMode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_is_finish, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        // Width is four fifths of the display width, so 1080 pixels gives 864; the height wraps
        // the content.
        getWindow().setLayout(d.getWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        // Mode "2" marks the button for the PDA's right key; any other mode, including the default
        // "1", shows plain text.
        tvConfirm.setText("2".equals(mMode) ? "确认(右键)" : "确认");
        if (mType == 5) {
            tvTitle.setText("注销账号");
            tvContent.setText("确定注销账号？");
            // Type 5 is the only case in which this code makes the cancel button visible, and a
            // click on it only dismisses.
            tvCancel.setVisibility(View.VISIBLE);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before any callback runs, so a callback that finishes the
                // activity or opens another dialog finds this one already gone.
                dismiss();
                if (mType == 2) {
                    activity.finish();
                } else if (mType == 5) {
                    if (mBackMonitor != null) {
                        mBackMonitor.onClick();
                    }
                } else if (mMonitor != null) {
                    mMonitor.onClick();
                }
            }
        });
    }

    /**
     * show() 之后调用
     */
    public void setvalue(@DrawableRes int icon, String title, String content) {
        // ivIcon and the text views are found in onCreate, which runs on the first show(), so
        // calling this any earlier meets null fields.
        ivIcon.setImageResource(icon);
        ivIcon.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvContent.setText(content);
        // Empty content hides the line, so the title stands alone.
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    /**
     * show() 之后调用；buttonText 为 null 时保留默认按钮文字
     */
    public void setvalue2(String title, CharSequence content, String buttonText) {
        ivIcon.setVisibility(View.GONE);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Null keeps the label that onCreate set according to the mode.
        if (buttonText != null) {
            tvConfirm.setText(buttonText);
        }
    }

    public String getValue() {
        // Before onCreate has run there is no title view, so this returns "".
        return tvTitle == null ? "" : tvTitle.getText().toString();
    }

    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }

    public void setOnClickListener(BackMonitor backMonitor) {
        mBackMonitor = backMonitor;
    }
}
