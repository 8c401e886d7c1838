/*
 * Feeds an ExpandableListView from a list of TransferEntity groups, each holding an mw_list of
 * SonTransfer children. Group rows show the type name, bag count and total weight. Child rows show
 * the parent group's type name, a 1-based serial number, the item code and its weight. Inflated
 * rows are reused through holder objects stored as view tags, so findViewById runs only once per
 * row view. The list is kept as the reference passed in.
 */
package com.caltario.medicalwasteapp.UI.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Entity.SonTransfer;
import com.caltario.medicalwasteapp.Entity.TransferEntity;
import com.caltario.medicalwasteapp.R;

import java.util.List;

/**
 * 转运列表：组为医废类型(TransferEntity)，子项为该类型的医废袋(SonTransfer)
 */
public class ExtendableListViewAdapter extends BaseExpandableListAdapter {

    List<TransferEntity> mList;

    public ExtendableListViewAdapter(List<TransferEntity> mList) {
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        // Each TransferEntity in the list is one group, in list order.
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<SonTransfer> sons = mList.get(groupPosition).getMw_list();
        // A null mw_list counts as no children. The list then requests no child positions for that
        // group, so getChild and getChildView do not read the null list.
        return sons == null ? 0 : sons.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // This has no null check and relies on the list asking only for positions below
        // getChildrenCount.
        return mList.get(groupPosition).getMw_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group IDs are just the positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are positions within their group, so the same ID appears in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder mGroupViewHolder;
        // When convertView is null, a row is inflated and its holder attached. Otherwise the
        // holder from the earlier inflation is reused and only the texts are rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_father, null);
            mGroupViewHolder = new GroupViewHolder();
            mGroupViewHolder.tv_bag = convertView.findViewById(R.id.tv_bag);
            mGroupViewHolder.tv_weight = convertView.findViewById(R.id.tv_weight);
            mGroupViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            mGroupViewHolder.iv_indicator = convertView.findViewById(R.id.iv_indicator);
            // 箭头由 TransferActivity 的旋转动画指示展开状态
            mGroupViewHolder.iv_indicator.setImageResource(R.drawable.ic_right_2);
            convertView.setTag(mGroupViewHolder);
        } else {
            mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        TransferEntity entity = mList.get(groupPosition);
        mGroupViewHolder.tv_name.setText(entity.getTf_type_name());
        // A group with tf_num_sum 12 and tf_weight_sum 35.5 shows "12袋" and "35.5kg".
        mGroupViewHolder.tv_bag.setText(String.format("%s袋", entity.getTf_num_sum()));
        mGroupViewHolder.tv_weight.setText(String.format("%skg", entity.getTf_weight_sum()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder mChildViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_son, null);
            mChildViewHolder = new ChildViewHolder();
            mChildViewHolder.tv_uid = convertView.findViewById(R.id.tv_uid);
            mChildViewHolder.tv_weight = convertView.findViewById(R.id.tv_weight);
            mChildViewHolder.tv_serial = convertView.findViewById(R.id.tv_serial);
            mChildViewHolder.tv_office = convertView.findViewById(R.id.tv_office);
            convertView.setTag(mChildViewHolder);
        } else {
            mChildViewHolder = (ChildViewHolder) convertView.getTag();
        }
        SonTransfer son = mList.get(groupPosition).getMw_list().get(childPosition);
        // The office column shows the parent group's type name, so every child in a group shows
        // the same text.
        mChildViewHolder.tv_office.setText(mList.get(groupPosition).getTf_type_name());
        // The serial is 1-based, so childPosition 0 shows "1".
        mChildViewHolder.tv_serial.setText(String.valueOf(childPosition + 1));
        mChildViewHolder.tv_uid.setText(son.getMw_code());
        mChildViewHolder.tv_weight.setText(String.format("%skg", son.getMw_weight()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        TextView tv_uid, tv_weight, tv_serial, tv_office;
    }

    /**
     * This holder and its iv_indicator are public, unlike ChildViewHolder. Code outside the
     * adapter can therefore reach the arrow through a group row's tag.
     */
    public static class GroupViewHolder {
        public ImageView iv_indicator;
        TextView tv_bag, tv_weight, tv_name;
    }
}
