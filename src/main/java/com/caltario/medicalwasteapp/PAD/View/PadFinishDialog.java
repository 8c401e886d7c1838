/*
 * Shows a confirm/cancel dialog two fifths of the screen wide whose confirm action depends on the
 * type string given to the constructor. Type "1" removes the stored "uid" and calls
 * FinishActivityManager's exitApp. Type "3" reveals a second message line and hands confirmation
 * to the Pass callback. Any other type dismisses and finishes the host activity. The setValue
 * overloads fill the message lines and set the callback after show().
 */
package com.caltario.medicalwasteapp.PAD.View;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.FinishActivityManager;
import com.caltario.medicalwasteapp.Utils.UtilPreferences;

public class PadFinishDialog extends Dialog {

    private TextView tvMsg, tvMsg2;
    private Activity activity;
    /**
     * Must not be null, since onCreate and the confirm handler call equals on it.
     */
    private String mType;
    private Pass mPass;

    public PadFinishDialog(Activity context, String type) {
        super(context);
        activity = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pad_finish, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        dialogWindow.setLayout(x * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvMsg = findViewById(R.id.tv_msg);
        tvMsg2 = findViewById(R.id.tv_msg2);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType.equals("1")) {
                    dismiss();
                    // The "uid" key is removed from preferences before exitApp is called.
                    UtilPreferences.removeKey(getContext(), "uid");
                    FinishActivityManager.getManager().exitApp();
                } else if (mType.equals("3")) {
                    // Type "3" needs a Pass from one of the setValue overloads that take one, or
                    // mPass is null here; the callback runs before the dialog closes.
                    mPass.onGetValue();
                    dismiss();
                } else {
                    dismiss();
                    activity.finish();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only type "3" shows the second line, which setValue(msg1, msg2, pass) fills.
        if (mType.equals("3")) {
            findViewById(R.id.tv_msg2).setVisibility(View.VISIBLE);
        }
    }

    public void setValue(String msg) {
        tvMsg.setText(msg);
    }

    public void setValue(String msg1, String msg2, Pass pass) {
        tvMsg.setText(msg1);
        tvMsg2.setText(msg2);
        mPass = pass;
    }

    public void setValue(String msg, Pass pass) {
        tvMsg.setText(msg);
        mPass = pass;
    }

    public interface Pass {
        void onGetValue();
    }
}
