/*
 * Fills each item_bottom_waste row from a BottomEntity with a bag-count and weight summary and
 * with the type name from MyUtils.getTypeName, and hides the row's ll_line section when the bag
 * count is zero.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.view.View;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.BottomEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.List;

public class BottomAdapter extends BaseQuickAdapter<BottomEntity, BaseViewHolder> {

    public BottomAdapter( List<BottomEntity> data) {
        super(R.layout.item_bottom_waste, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BottomEntity item) {
        // Both branches set visibility explicitly because a recycled holder keeps whatever state
        // the previous item left on it.
        if (item.getBag()==0) {
            baseViewHolder.getView(R.id.ll_line).setVisibility(View.GONE);
        } else {
            baseViewHolder.getView(R.id.ll_line).setVisibility(View.VISIBLE);
        }
        // For example, 3 bags weighing 1.2 render as "3袋(1.2kg)"; the text is written even when
        // the section is hidden.
        baseViewHolder.setText(R.id.tv_bag,String.format("%s袋(%skg)",item.getBag(),item.getWeight()));
        baseViewHolder.setText(R.id.tv_type, MyUtils.getTypeName(item.getType()));
    }
}
