/*
 * Shows waste-type summary rows with an icon, type name, bag count and weight, plus a v_sign view
 * whose state depends on which constructor built the adapter.
 */
package com.caltario.medicalwasteapp.PAD.Adapter;

import androidx.annotation.Nullable;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.PadWasteBean;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class WasteTypeAdapter extends BaseQuickAdapter<PadWasteBean, BaseViewHolder> {

    /**
     * Set only by the constructor that takes a list and a boolean; false otherwise.
     */
    private boolean isTransfer;
    /**
     * Set only by the constructor that takes a layout id, the one constructor that can use a
     * layout other than item_waste_type.
     */
    private boolean isPop;

    public WasteTypeAdapter(@Nullable List<PadWasteBean> data, boolean isTransfer) {
        super(R.layout.item_waste_type, data);
        this.isTransfer = isTransfer;
    }

    public WasteTypeAdapter(@Nullable List<PadWasteBean> data) {
        super(R.layout.item_waste_type, data);
    }

    public WasteTypeAdapter(int layoutResId, @Nullable List<PadWasteBean> data) {
        super(layoutResId, data);
        isPop = true;
    }

    @Override
    protected void convert(BaseViewHolder helper, PadWasteBean item, int position) {
        helper.setImageResource(R.id.iv_icon, item.getIcon());
        helper.setText(R.id.tv_waste_type, item.getWasteType());
        helper.setText(R.id.tv_quantity, String.valueOf(item.getBag()));
        helper.setText(R.id.tv_weight, item.getWeight());
        // In transfer mode the flag passed to setGone is true for every row except position 4;
        // otherwise it is false. In pop mode the next call overrides it, passing true for every
        // row except positions 2 and 4.
        helper.setGone(R.id.v_sign, isTransfer && position !=4);
        if(isPop){
            helper.setGone(R.id.v_sign, !(position==4||position==2));
        }
    }
}
