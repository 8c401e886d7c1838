/*
 * Binds each PadTransferBean to an item_pad_transfer row, showing its department name, total
 * weight with a "kg" suffix and bag count with a "袋" suffix, and picks the row icon from the
 * isExternal value.
 */
package com.caltario.medicalwasteapp.PAD.Adapter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.PadTransferBean;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class OfficeDataAdapter extends BaseQuickAdapter<PadTransferBean, BaseViewHolder> {
    public OfficeDataAdapter(@Nullable List<PadTransferBean> data) {
        super(R.layout.item_pad_transfer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PadTransferBean item, int position) {
        helper.setText(R.id.tv_office, item.getDept_name());
        helper.setText(R.id.tv_weight, item.getTf_weight_sum()+"kg");
        helper.setText(R.id.tv_bag,item.getTf_num_sum()+"袋");
        // Only the exact string "2" selects ic_waibu, and null, empty or any other value falls to
        // ic_benyuan. The isEmpty check keeps equals from running on a null value.
        if(!TextUtils.isEmpty(item.getIsExternal())&&item.getIsExternal().equals("2")){ //非本院
            helper.setImageResource(R.id.iv_icon,R.drawable.ic_waibu);
        }else { //本院
            helper.setImageResource(R.id.iv_icon,R.drawable.ic_benyuan);
        }
    }
}
