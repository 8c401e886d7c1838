/*
 * Lists OutmwList records in item_outstorage rows, showing the outbound bucket count with its
 * weight and the record's type name, which the entity already provides as text.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.OutmwList;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class OutStoragAdapter extends BaseQuickAdapter<OutmwList, BaseViewHolder> {

    public OutStoragAdapter(List<OutmwList> data) {
        super(R.layout.item_outstorage, data);
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, OutmwList item) {
        // For example, 2 buckets weighing 15 render as "2桶(15kg)".
        baseViewHolder.setText(R.id.tv_bag,String.format("%s桶(%skg)",item.getOut_bucket_sum(),item.getOut_bucket_w()));
        baseViewHolder.setText(R.id.tv_type,item.getReg_type_name());
    }
}
