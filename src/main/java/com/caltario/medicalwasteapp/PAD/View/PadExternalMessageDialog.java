/*
 * Shows a transfer summary dialog eight tenths of the screen wide: the department name, total bag
 * count, total weight and a three-column grid of per-type bags and weights. onCreate fills the
 * backing list with five zeroed type entries before binding the adapter. setValue then writes each
 * transfer entry's figures into the slot chosen by MyUtils.getTypeIndex and refreshes the grid.
 * The confirm button calls the Pass callback before dismissing; the close icon only dismisses.
 */
package com.caltario.medicalwasteapp.PAD.View;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.medicalwasteapp.Entity.PadWasteBean;
import com.caltario.medicalwasteapp.Entity.TransferBean;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.PAD.Adapter.WasteTypeAdapter;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class PadExternalMessageDialog extends Dialog implements View.OnClickListener {
    private TextView tvUnit, tvBag, tvWeight;
    private RecyclerView rvList;
    private WasteTypeAdapter adapter;
    /**
     * Backing list shared with the adapter, so edits here show after notifyDataSetChanged; its
     * order must match the indexes MyUtils.getTypeIndex returns.
     */
    private List<PadWasteBean> list = new ArrayList<>();
    private Pass mPass;

    public PadExternalMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_external_message, null, false);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        Window dialogWindow = getWindow();
        Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        int x = d.getWidth();
        int y = d.getHeight();
        dialogWindow.setLayout(x * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.iv_close).setOnClickListener(this);
        tvUnit = findViewById(R.id.tv_unit);
        tvBag = findViewById(R.id.tv_bag);
        tvWeight = findViewById(R.id.tv_weight);
        rvList = findViewById(R.id.rv_list);
        findViewById(R.id.btn_connect).setOnClickListener(this);

        // Fills the list before the adapter is created so the grid starts with all five types at
        // zero.
        getData();
        adapter = new WasteTypeAdapter(R.layout.item_external, list);
        rvList.setAdapter(adapter);
        // With three columns, the five types lay out as a row of three and a row of two.
        rvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
    }

    private void getData() {
        list.add(new PadWasteBean(R.drawable.ic_ganran, "感染性", 0, "0"));
        list.add(new PadWasteBean(R.drawable.ic_bingli, "病理性", 0, "0"));
        list.add(new PadWasteBean(R.drawable.ic_yaowu, "药物性", 0, "0"));
        list.add(new PadWasteBean(R.drawable.ic_sunshang, "损伤性", 0, "0"));
        list.add(new PadWasteBean(R.drawable.ic_huaxue, "化学性", 0, "0"));
    }

    /**
     * Must run after show(), since the views and adapter are created in onCreate. Types absent
     * from tf_list keep their current values rather than being reset. tf_num_sum must parse as an
     * int or Integer.parseInt throws NumberFormatException.
     */
    public void setValue(TransferBean bean) {
        tvUnit.setText(bean.getDataJson().getDept_name());
        tvBag.setText(bean.getDataJson().getTf_num_sum() + "袋");
        tvWeight.setText(bean.getDataJson().getTf_weight_sum() + "kg");
        for (TransferEntity entity : bean.getDataJson().getTf_list()) {
            // The type code picks the list slot; the index must fall within the five entries or
            // list.get throws.
            list.get(MyUtils.getTypeIndex(entity.getTf_type_code())).setBag(Integer.parseInt(entity.getTf_num_sum()));
            list.get(MyUtils.getTypeIndex(entity.getTf_type_code())).setWeight(entity.getTf_weight_sum());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the close icon, here the confirm button, is passed on; setOnPass
        // must have been called or mPass is null.
        if (v.getId() != R.id.iv_close) {
            mPass.onGetValue();
        }
        // Both buttons dismiss after their handling.
        dismiss();
    }

    public void setOnPass(Pass pass) {
        mPass = pass;
    }

    public interface Pass {
        void onGetValue();
    }
}
