/*
 * Shows WasteTypeBean choices as item_select_wastetype rows. Checked rows get a visible tick view
 * (iv_type) and blue bold text, while unchecked rows get normal-weight dark grey text.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.WasteTypeBean;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class SelectWasteAdapter extends BaseQuickAdapter<WasteTypeBean, BaseViewHolder> {

    public SelectWasteAdapter(List<WasteTypeBean> data) {
        super(R.layout.item_select_wastetype, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, WasteTypeBean bean) {
        // The adapter only reads isChecked, so changing the selection means updating the beans and
        // then notifying the adapter.
        TextView view=baseViewHolder.getView(R.id.tv_typename);
        view.setText(bean.getName());
        baseViewHolder.setVisible(R.id.iv_type, bean.isChecked());
        // Typeface and colour are set in both branches so that a reused row does not stay bold or
        // blue.
        if (bean.isChecked()) {
            view.setTextColor(Color.parseColor("#3E71F7"));
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            view.setTextColor(Color.parseColor("#333333"));
        }
    }

}
