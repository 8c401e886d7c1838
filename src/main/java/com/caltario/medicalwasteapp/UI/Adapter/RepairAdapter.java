/*
 * Draws each BucketEntity as a bucket card with three parts. The label comes from its type code.
 * The bag line shows a count and weight, or a scan prompt when the bucket is empty. The colours
 * and a green or yellow bucket icon follow isCompile. Every branch writes the same view
 * properties, so a recycled row never keeps the previous bucket's look.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.List;

public class RepairAdapter extends BaseQuickAdapter<BucketEntity, BaseViewHolder> {


    public RepairAdapter( List<BucketEntity> data) {
        super(R.layout.item_repair, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BucketEntity item) {
        // A non-empty type code becomes its type name followed by "桶"; a null or empty code falls
        // back to the generic "医废桶" label.
        if (!TextUtils.isEmpty(item.getReg_type_code())){
            baseViewHolder.setText(R.id.tv_bucket, String.format("%s桶",MyUtils.getTypeName(item.getReg_type_code())));
        }else {
            baseViewHolder.setText(R.id.tv_bucket,"医废桶");
        }
        TextView bagTextView = baseViewHolder.getView(R.id.tv_bag);
        // Zero bags shows the grey "请扫描添加" prompt instead of a count; for example, 4 bags weighing
        // 3.2 show "4袋(3.2kg)" in dark grey.
        if (item.getIn_total_num() !=0){
            bagTextView.setText(String.format("%s袋(%skg)",item.getIn_total_num(),item.getIn_total_w()));
            bagTextView.setTextColor(Color.parseColor("#4B4B4B"));
        }else {
            bagTextView.setText("请扫描添加");
            bagTextView.setTextColor(Color.parseColor("#8D8D8D"));
        }
        // Compiled buckets get a light blue background and the green icon; all others are reset to
        // a white background and the yellow icon.
        if (item.isCompile()){
            baseViewHolder.getView(R.id.ll_pockets).setBackgroundColor(Color.parseColor("#E3F2FD"));
            baseViewHolder.setImageResource(R.id.iv_bucke, R.drawable.ic_greenbucket);
        }else {
            baseViewHolder.setImageResource(R.id.iv_bucke, R.drawable.ic_yellowbucket);
            baseViewHolder.getView(R.id.ll_pockets).setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }
}
