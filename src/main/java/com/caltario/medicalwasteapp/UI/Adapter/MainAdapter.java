/*
 * Renders each MainItemEntity as an item_main row with a title, a message line and an icon.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.MainItemEntity;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class MainAdapter extends BaseQuickAdapter<MainItemEntity,BaseViewHolder> {
    public MainAdapter(List<MainItemEntity> data){
        super(R.layout.item_main, data);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, MainItemEntity item) {
        baseViewHolder.setText(R.id.tv_title,item.getName());
        baseViewHolder.setText(R.id.tv_msg,item.getMessage());
        // getIcon must return a drawable resource id, since the value goes straight to
        // setImageResource.
        baseViewHolder.setImageResource(R.id.iv_icon,item.getIcon());
    }
}
