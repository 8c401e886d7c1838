/*
 * Shows a dialog for reviewing and editing one waste record's type code and weight. The caller
 * hands in an MwCodeEntity through setValue, then pushes new readings through setValueweigth and
 * setValuetype. Those two methods compare each reading against the original values and show or
 * hide the "changed" markers. getvalue writes the shown type tag and weight back into the same
 * entity. The confirm button forwards to the Monitor, while the back, select and gain buttons
 * report the codes "1", "2" and "3" to the BackValueMonitor.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.Interface.BackValueMonitor;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

public class ChangeInformationDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Both values are compared against "1" and "2" in onCreate, so neither may be null.
     */
    private String mType,modes;
    private TextView tvConfirm,tvHint,tvType,changed,changed2;
    private Monitor mMonitor;
    private MwCodeEntity mwCodeEntity;
    private LinearLayout llWasteType;
    private EditText tvWeight;
    /**
     * Baseline weight that setValueweigth compares against to decide whether changed2 is shown.
     */
    private String sWeight;
    private BackValueMonitor backMonitor;


    public ChangeInformationDialog(Context context, String mType, String modes) {
        super(context);
        mContext = context;
        this.mType = mType;
        this.modes = modes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_change_information, null, false));
        setCanceledOnTouchOutside(false);
        // Integer math makes the width 13/14 of the display; for example, a 1080 px display gives
        // 14040 / 14 = 1002 px.
        getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 13 / 14, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvType = findViewById(R.id.tv_type);
        tvWeight = findViewById(R.id.tv_weight);
        tvHint = findViewById(R.id.tv_hint);
        tvConfirm = findViewById(R.id.tv_confirm);
        changed = findViewById(R.id.changed);
        llWasteType = findViewById(R.id.ll_waste_type);
        changed2 = findViewById(R.id.changed2);
        findViewById(R.id.tv_select).setOnClickListener(this);
        findViewById(R.id.tv_gain).setOnClickListener(this);
        TextView tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        // Only when modes is "1" do the select and gain buttons stay visible; mType "2" hides the
        // waste type row in either mode.
        if (modes.equals("1")){
            if (mType.equals("2")) {
                llWasteType.setVisibility(View.GONE);
                tvHint.setText("可重新称重");
                tvConfirm.setText("确定");
            } else {
                tvConfirm.setText("打印");
            }
        }else {
            findViewById(R.id.tv_select).setVisibility(View.GONE);
            findViewById(R.id.tv_gain).setVisibility(View.GONE);
            if (mType.equals("2")) {
                llWasteType.setVisibility(View.GONE);
                tvHint.setText("可重新称重");
                tvConfirm.setText("确定(右键)");
            } else {
                tvHint.setText("可扫类型码、重新称重修改信息");
                tvConfirm.setText("打印(右键)");
            }
            tv_back.setText("取消(返回键)");
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mMonitor) {
                    mMonitor.onClick();
                }
            }
        });
    }

    /**
     * The views are looked up in onCreate, so call this only after the dialog has been shown. The
     * raw type code goes into the tag, and getvalue reads it back from there.
     */
    public void setValue(MwCodeEntity value) {
        this.mwCodeEntity = value;
        tvType.setText(MyUtils.getTypeName(value.getReg_type_code()));
        tvType.setTag(value.getReg_type_code());
        tvWeight.setText(value.getReg_weight());
        sWeight = value.getReg_weight();
        changed2.setVisibility(View.GONE);
    }
    /**
     * Resets the baseline weight as well as the display, so a later setValueweigth with the same
     * string hides changed2.
     */
    public void setValue(String value) {
        sWeight = value;
        tvWeight.setText(value);
    }
    /**
     * The comparison is a plain string match, so "12.5" against a baseline of "12.50" still shows
     * the marker. sWeight must already be set by one of the setValue overloads.
     */
    public void setValueweigth(String value) {
        tvWeight.setText(value);
        if (sWeight.equals(value)){
            changed2.setVisibility(View.GONE);
        }else {
            changed2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Needs mwCodeEntity from setValue(MwCodeEntity). The marker is only ever shown here and is
     * never hidden, and the confirm button is enabled whether or not the code changed.
     */
    public void setValuetype(String value) {
        tvType.setText(MyUtils.getTypeName(value));
        tvType.setTag(value);
        if (!mwCodeEntity.getReg_type_code().equals(value)){
            changed.setVisibility(View.VISIBLE);
        }
            tvConfirm.setBackground(mContext.getResources().getDrawable(R.drawable.selctor_btn));
            tvConfirm.setEnabled(true);
    }
    /**
     * Changes the stored entity in place and returns that same object.
     */
    public MwCodeEntity getvalue() {
        mwCodeEntity.setReg_type_code((String) tvType.getTag());
        mwCodeEntity.setReg_weight(tvWeight.getText().toString());
        return mwCodeEntity;
    }
    /**
     * Returns the displayed type name, not the code kept in the tag.
     */
    public String getvalue2() {
        return tvType.getText().toString();
    }
    public String getweight() {
        return tvWeight.getText().toString();
    }

    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }
    public void setOnClickListener(BackValueMonitor monitor) {
        backMonitor = monitor;
    }
    /**
     * Back calls this before reporting "1", so reopening the dialog starts with both markers
     * hidden.
     */
    public void setStstus() {
        changed.setVisibility(View.GONE);
        changed2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                setStstus();
                backMonitor.onClick("1");
                break;
            case R.id.tv_select:
                backMonitor.onClick("2");
                break;
            case R.id.tv_gain:
                backMonitor.onClick("3");
                break;
        }
    }
}
