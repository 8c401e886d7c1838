/*
 * Shows each DetailsEntity as a left and a right text column plus an optional phone-number view,
 * which is also registered as a clickable child.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.text.TextUtils;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.DetailsEntity;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class HistoryDetailsAdapter extends BaseQuickAdapter<DetailsEntity, BaseViewHolder> {

    /**
     * Unlike the other adapters here, the row layout is chosen by the caller rather than fixed in
     * the constructor.
     */
    public HistoryDetailsAdapter(int layoutResId, List<DetailsEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DetailsEntity bean) {
        // Registering tv_Phone_number lets the owner of the adapter receive taps on that child
        // view separately from taps on the whole row.
        baseViewHolder.setText(R.id.tv_type, bean.getLeftData()).addOnClickListener(R.id.tv_Phone_number);
        baseViewHolder.setText(R.id.tv_bag, bean.getRightData());
        baseViewHolder.setText(R.id.tv_Phone_number, TextUtils.isEmpty(bean.getPhoneNumber())?"":bean.getPhoneNumber());
        // The flag passed here is true only when the entity has a phone number, so the view's
        // state follows whether there is a number to show.
        baseViewHolder.setGone(R.id.tv_Phone_number, !TextUtils.isEmpty(bean.getPhoneNumber()));
    }
}
