/*
 * Shows a bottom dialog that lists Bluetooth devices and lets the user pick one. Each
 * WasteTypeBean holds the device name as its name and the address as its type. setvalue appends
 * named devices and checks the one whose address matches mAddress, which setvalue2 sets. setvalue2
 * also rechecks the whole list and sets the title for the device kind. A row tap marks the
 * selection, notifies the Monitor and closes the dialog, after which getvalue returns the checked
 * entry.
 */
package com.caltario.medicalwasteapp.View;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.WasteTypeBean;
import com.caltario.medicalwasteapp.Interface.Monitor;
import com.caltario.medicalwasteapp.R;

import java.util.ArrayList;
import java.util.List;

public class GetBluetoothAddressDialog extends Dialog {
    private Context mContext;
    /**
     * The adapter and the setter methods share this list, so an entry added here appears once the
     * adapter is notified.
     */
    private List<WasteTypeBean> list =new ArrayList<>();
    private BaseQuickAdapter adapter;
    private RecyclerView rvBluetoothAddress;
    private TextView tvShouqi;
    /**
     * Starts empty, so no device is pre-checked until setvalue2 supplies an address.
     */
    private String mAddress="";
    private Monitor mMonitor;

    public GetBluetoothAddressDialog(Context context) {
        super(context, R.style.DialogTheme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialog = View.inflate(mContext, R.layout.dialog_bluetooth_address, null);
        setContentView(dialog);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rvBluetoothAddress = findViewById(R.id.rv_bluetooth_address);
        tvShouqi = findViewById(R.id.tv_shouqi);
        adapter = new BaseQuickAdapter<WasteTypeBean, BaseViewHolder>(R.layout.item_bluetooth, list) {
            @Override
            protected void convert(BaseViewHolder helper, WasteTypeBean item) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_address, item.getType());
                helper.setVisible(R.id.iv_gou, item.isChecked());
            }
        };
        rvBluetoothAddress.setAdapter(adapter);
        rvBluetoothAddress.setLayoutManager(new LinearLayoutManager(mContext));
        // Clearing every check before marking the tapped row leaves exactly one entry checked.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (WasteTypeBean entity : list) {
                    entity.setChecked(false);
                }
                list.get(position).setChecked(true);
                adapter.notifyDataSetChanged();
                // The Monitor runs before dismiss, so it can call getvalue to read the entry just
                // tapped.
                mMonitor.onClick();
                dismiss();
            }
        });
    }
    public void setOnItemClickListener(Monitor monitor) {
        mMonitor = monitor;
    }

    /**
     * Devices with a null or empty name are skipped. There is no duplicate check, so a device
     * reported twice is listed twice. The adapter is created in onCreate, so the dialog must have
     * been shown first.
     */
    public void setvalue(BluetoothDevice value) {
        if(!TextUtils.isEmpty(value.getName())){
            if (mAddress.equals(value.getAddress())) {
                list.add(new WasteTypeBean(value.getName(), value.getAddress(), true));
            } else {
                list.add(new WasteTypeBean(value.getName(), value.getAddress(), false));
            }
            adapter.notifyDataSetChanged();
        }
    }
    public void setvalue2(String value ,int type) {
        mAddress = value;
        for (WasteTypeBean entity : list) {
            if(entity.getType().equals(value)){
                entity.setChecked(true);
            }else {
                entity.setChecked(false);
            }
        }
        // Type 2 and type 3 get their own titles; any other value falls back to the printer title.
        if (type == 2) {
            tvShouqi.setText("请选择【蓝牙挂(吊)秤】地址");
        } else if (type == 3) {
            tvShouqi.setText("请选择【蓝牙地磅秤】地址");
        } else {
            tvShouqi.setText("请选择【蓝牙打印机】地址");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first checked entry, or null when nothing is checked, for example before any tap
     * or when no listed address matches.
     */
    public WasteTypeBean getvalue() {
        for (WasteTypeBean entity : list) {
            if (entity.isChecked()) {
                return entity;
            }
        }
        return null;
    }
}
