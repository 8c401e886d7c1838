/*
 * Lists SingleDataBean offices with a 1-based index and a weight, using one of two layouts picked
 * by the type passed to the constructor. Type 2 shows the expected weight in parentheses, a gain
 * button on rows marked compiled, and the weighed amount or a "请称重" prompt. Any other type hides
 * the expected weight and shows the item's weight in the weighed-amount slot.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.caltario.baselibrary.base.adapter.recyclerview.BaseQuickAdapter;
import com.caltario.baselibrary.base.adapter.recyclerview.BaseViewHolder;
import com.caltario.medicalwasteapp.Entity.SingleDataBean;
import com.caltario.medicalwasteapp.R;

import java.util.List;

public class StockAdapter extends BaseQuickAdapter<SingleDataBean, BaseViewHolder> {
    /**
     * This is fixed at construction; only the value 2 selects the weighing layout, and every other
     * value selects the plain one.
     */
    private int mType;
    public StockAdapter(List<SingleDataBean> data,int type) {
        super(R.layout.item_stock, data);
        mType=type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SingleDataBean item, int position) {
        // tv_gain is registered as a clickable child on every row, including rows where it is not
        // shown.
        baseViewHolder.setText(R.id.tv_index, String.valueOf(position+1)).addOnClickListener(R.id.tv_gain);
        baseViewHolder.setText(R.id.tv_office_name,item.getOffice());
        if (mType==2){
            baseViewHolder.setText(R.id.tv_weight,String.format("(%skg)",item.getWeight()));
            TextView gainTextView=baseViewHolder.getView(R.id.tv_gain);
            if (item.isCompile()) {
                gainTextView.setVisibility(View.VISIBLE);
            }else {
                gainTextView.setVisibility(View.GONE);
            }
            TextView alreadyTextview = baseViewHolder.getView(R.id.tv_already_weight);
            // Only null, empty or exactly "0.00" counts as not yet weighed; for example, "1.50"
            // shows a bold "1.50kg", while "0" or "0.0" would still be shown as a weight.
            if (!TextUtils.isEmpty(item.getAlreadyWeight()) && !item.getAlreadyWeight().equals("0.00")){
                alreadyTextview.setText(String.format("%skg",item.getAlreadyWeight()));
                alreadyTextview.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                alreadyTextview.setTextColor(Color.parseColor("#3A3A3A"));
            }else {
                alreadyTextview.setText("请称重");
                alreadyTextview.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                alreadyTextview.setTextColor(Color.parseColor("#94A2AF"));
            }
        }else {
            // Outside type 2, the item's weight goes into tv_already_weight rather than tv_weight.
            baseViewHolder.setVisible(R.id.tv_weight,false);
            baseViewHolder.setText(R.id.tv_already_weight,String.format("%skg",item.getWeight()));
        }
    }
}
