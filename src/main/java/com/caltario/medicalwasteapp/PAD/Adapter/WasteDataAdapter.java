/*
 * Lists registered waste items in item_register_waste rows. Each row shows a 1-based serial, its
 * code, the type name looked up from its type code, its weight and a delete control.
 */
package com.caltario.medicalwasteapp.PAD.Adapter;

import androidx.annotation.Nullable;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.MwCodeEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.List;

public class WasteDataAdapter extends BaseQuickAdapter<MwCodeEntity, BaseViewHolder> {
    public WasteDataAdapter(@Nullable List<MwCodeEntity> data) {
        super(R.layout.item_register_waste, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MwCodeEntity item, int position) {
        helper.setText(R.id.tv_serial, String.valueOf(position + 1));
        helper.setText(R.id.tv_code, item.getMw_code());
        helper.setText(R.id.tv_type, MyUtils.getTypeName(item.getReg_type_code()));
        // The delete view's click is registered on the helper that setText returns, so taps on
        // tv_delete are reported through the adapter's child-click listener and are not handled
        // here.
        helper.setText(R.id.tv_weight, item.getReg_weight()).addOnClickListener(R.id.tv_delete);
    }
}
