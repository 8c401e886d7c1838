/*
 * Bottom-anchored dialog that lists waste entries in a RecyclerView, picking one of two adapters
 * by the type string and hiding the confirm button when the mode string is "2". Callers pass data
 * with setNewData or setNewData2 and a Monitor with setOnItemClickListener before showing it,
 * because onCreate builds the adapter from whichever list field is set at that moment. Afterwards
 * the notify methods ask the existing adapter to redraw. Confirm calls the Monitor and then
 * dismisses, while the collapse button only dismisses.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.medicalwasteapp.Entity.BottomEntity;
import com.caltario.medicalwasteapp.Entity.BottomEntity2;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.Bottom2Adapter;
import com.caltario.medicalwasteapp.UI.Adapter.BottomAdapter;

import java.util.List;

public class WasteBottomDialog extends Dialog {

    private Context mContext;
    private TextView tvHint;
    private String mType;
    private String modes;
    private TextView tvShouqi;
    private TextView tvConfirm;
    private RecyclerView rvWasteinformation;
    private List<BottomEntity> list;
    private List<BottomEntity2> list2;
    private BottomAdapter adapter;
    private Bottom2Adapter adapter2;

    private Monitor mMonitor;

    /**
     * mType and mode must not be null, since onCreate calls equals on both; only the values "1"
     * and "2" are ever compared.
     */
    public WasteBottomDialog(Context context, String mType, String mode) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        this.mType = mType;
        this.modes = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, R.layout.dialog_bottom_wasteinformation, null);
        setContentView(view);

        Window window = getWindow();
        //在底部显示
        window.setGravity(Gravity.BOTTOM);
        //设置dialog的动画效果
        window.setWindowAnimations(R.style.main_menu_animStyle);
        //对话框的大小适配
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取到控件对象
        rvWasteinformation = view.findViewById(R.id.rv_wasteinformation);
        // The dialog's own findViewById searches the content view set above, so these lookups rely
        // on setContentView having run first.
        tvShouqi = findViewById(R.id.tv_shouqi);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvHint = findViewById(R.id.tv_hint);

        //给列表设置适配器
        if (mType.equals("1")) {
            // The adapter receives the list field as it is right now; if setNewData was not called
            // before the first show, it is constructed with null.
            adapter = new BottomAdapter(list);
            rvWasteinformation.setAdapter(adapter);
        }else {
            tvHint.setText("扫描【医废溯源码】\n修改医废重量");
            adapter2 = new Bottom2Adapter(list2);
            rvWasteinformation.setAdapter(adapter2);
        }

        //如果mode==2 则隐藏确认按钮
        if (modes.equals("2")){
            // In mode "2" this replaces any hint set above, so the final hint depends on both the
            // type and the mode.
            if (mType.equals("1")){
                tvHint.setText("可扫描【医废溯源码】修改本袋医废信息");
            }else {
                tvHint.setText("扫描【医废溯源码】修改医废重量");
            }

            findViewById(R.id.tv_confirm).setVisibility(View.GONE);
        }




        //创建一个LinearLayoutManager对象
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        //设置LinearLayoutManager对象
        rvWasteinformation.setLayoutManager(linearLayoutManager);

        tvShouqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm forwards to the Monitor before dismissing, so setOnItemClickListener must have
        // been called or mMonitor is null here.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonitor.onClick();
                dismiss();
            }
        });


    }

    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }

    /**
     * Null is ignored and the previous list kept; replacing the field after onCreate does not pass
     * the new list to the adapter built there.
     */
    public void setNewData(List<BottomEntity> list) {
        if (list != null) {
            this.list = list;
        }
    }

    public void setNewData2(List<BottomEntity2> list2) {
        if (list2 != null) {
            this.list2 = list2;
        }
    }


    /**
     * Only the type "1" adapter is notified; before onCreate, or when the other type was chosen,
     * adapter is null and nothing happens.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as above for the second adapter, which is used for every type other than "1".
     */
    public void notifyDataSetChanged2() {
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
    }
}
