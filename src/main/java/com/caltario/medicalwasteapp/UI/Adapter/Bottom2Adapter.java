/*
 * Binds each BottomEntity2 to one item_reglist row: a 1-based serial number on a green badge, the
 * item's uid, its type name looked up through MyUtils.getTypeName, and its weight with a kg
 * suffix.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.BottomEntity2;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.List;

public class Bottom2Adapter extends BaseQuickAdapter<BottomEntity2, BaseViewHolder> {

    public Bottom2Adapter(List<BottomEntity2> data) {
        super(R.layout.item_reglist, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BottomEntity2 item, int position) {
        // This uses the position-aware convert overload, so the serial is the adapter position
        // plus one; the first row (position 0) reads "1".
        baseViewHolder.setText(R.id.tv_serial, String.valueOf(position+1));
        baseViewHolder.setBackgroundRes(R.id.tv_serial,R.drawable.sys_index_green);
        baseViewHolder.setText(R.id.tv_uid,item.getUid());
        baseViewHolder.setText(R.id.tv_type, MyUtils.getTypeName(item.getType()));
        // For example, a weight of 2.5 renders as "2.5kg".
        baseViewHolder.setText(R.id.tv_weight, String.format("%skg",item.getWeight()));
    }
}
