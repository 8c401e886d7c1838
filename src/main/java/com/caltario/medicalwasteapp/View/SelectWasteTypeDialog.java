/*
 * Offers the five waste types as a single-choice list in a sheet that slides in from the bottom,
 * and reports the chosen type code. The entries are built once in the constructor, and the adapter
 * is created over that same list in onCreate. Both the click handler and setData change the
 * checked flags in place and then refresh the adapter. A tap closes the sheet before the listener
 * receives the code.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.medicalwasteapp.Entity.WasteTypeBean;
import com.caltario.medicalwasteapp.Interface.BackValueMonitor;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.UI.Adapter.SelectWasteAdapter;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的医废类型选择，点选后回传类型编码
 */
public class SelectWasteTypeDialog extends Dialog {
    private Context mContext;
    private List<WasteTypeBean> list = new ArrayList<>();
    private SelectWasteAdapter adapter;
    private BackValueMonitor mMonitor;

    public SelectWasteTypeDialog(Context context) {
        super(context, R.style.DialogTheme);
        mContext = context;
        // Codes run from 01 to 05 in order, so position p holds code "0" followed by p+1. The
        // names come from MyUtils.getTypeName, and setData matches on those names.
        for (String code : new String[]{"01", "02", "03", "04", "05"}) {
            list.add(new WasteTypeBean(MyUtils.getTypeName(code), code, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialog = View.inflate(mContext, R.layout.dialog_select_waste_type, null);
        setContentView(dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_shouqi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView rvWasteType = findViewById(R.id.rv_waste_type);
        adapter = new SelectWasteAdapter(list);
        rvWasteType.setLayoutManager(new LinearLayoutManager(mContext));
        rvWasteType.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter parameter here hides the field of the same name. Clearing every flag
                // before setting one keeps exactly one entry checked.
                for (WasteTypeBean entity : list) {
                    entity.setChecked(false);
                }
                list.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
                dismiss();
                if (mMonitor != null) {
                    // For example, a tap on position 3 passes "04".
                    mMonitor.onClick(list.get(position).getType());
                }
            }
        });
    }

    public void setOnItemClickListener(BackValueMonitor monitor) {
        mMonitor = monitor;
    }

    /**
     * 勾选名称与当前类型名相同的一项，show() 之后调用
     */
    public void setData(String typeName) {
        // A name that matches no entry leaves all five unchecked. adapter stays null until
        // onCreate runs on the first show().
        for (WasteTypeBean entity : list) {
            entity.setChecked(entity.getName().equals(typeName));
        }
        adapter.notifyDataSetChanged();
    }
}
