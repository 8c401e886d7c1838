/*
 * Feeds an ExpandableListView from a list of BucketEntity: each bucket is a group row, and each
 * entry in its getMw_list() is a child row under it. Group and child rows are inflated once, with
 * their subviews cached in a holder stored as the view's tag, and recycled rows are refilled from
 * the list on every bind. The list is held by reference, so changes to it appear once the host
 * calls notifyDataSetChanged.
 */
package com.caltario.medicalwasteapp.PAD.Adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltario.medicalwasteapp.Entity.BucketEntity;
import com.caltario.medicalwasteapp.R;
import com.caltario.medicalwasteapp.Utils.MyUtils;

import java.util.List;

public class PadExtendableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Every method below reads this list. It must not be null, and each bucket's getMw_list() must
     * return a non-null list, since counts and child lookups call size() and get() on it directly.
     */
    List<BucketEntity> mList;

    public PadExtendableListViewAdapter(List<BucketEntity> mList) {
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getMw_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getMw_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder mGroupViewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are looked up once; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_father, null);
            mGroupViewHolder = new GroupViewHolder();
            mGroupViewHolder.tv_bag = convertView.findViewById(R.id.tv_bag);
            mGroupViewHolder.tv_weight = convertView.findViewById(R.id.tv_weight);
            mGroupViewHolder.tv_name = convertView.findViewById(R.id.tv_name);
            mGroupViewHolder.iv_indicator = convertView.findViewById(R.id.iv_indicator);
            mGroupViewHolder.ll_line = convertView.findViewById(R.id.ll_line);
            convertView.setTag(mGroupViewHolder);
        } else {
            mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The title is the display name for the bucket's type code plus a 1-based box number, so
        // group 0 gets the type name followed by "箱1". With no type code it falls back to "医废箱"
        // plus the same number.
        if(!TextUtils.isEmpty(mList.get(groupPosition).getReg_type_code())) {
            mGroupViewHolder.tv_name.setText(String.format("%s箱%s", MyUtils.getTypeName(mList.get(groupPosition).getReg_type_code()), groupPosition + 1));
        }else {
            mGroupViewHolder.tv_name.setText(String.format("医废箱%s",groupPosition + 1));
        }
        mGroupViewHolder.tv_bag.setText(String.format("%s袋", mList.get(groupPosition).getIn_total_num()));
        mGroupViewHolder.tv_weight.setText(String.format("%skg", mList.get(groupPosition).getIn_total_w()));
        // The divider strip is grey (#C4C6CF) when isCompile() is true and white otherwise. It is
        // set on every bind, so a recycled row never keeps an earlier bucket's colour.
        mGroupViewHolder.ll_line.setBackgroundColor(Color.parseColor(mList.get(groupPosition).isCompile()?"#C4C6CF":"#ffffff"));
        // Both branches set an image, so a recycled row always follows the current expanded state.
        if (!isExpanded) {
            mGroupViewHolder.iv_indicator.setImageResource(R.drawable.ic_right_2);
        } else {
            mGroupViewHolder.iv_indicator.setImageResource(R.drawable.ic_bottom);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder mChildererViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_son, null);
            mChildererViewHolder = new ChildViewHolder();
            mChildererViewHolder.tv_uid = convertView.findViewById(R.id.tv_uid);
            mChildererViewHolder.tv_weight = convertView.findViewById(R.id.tv_weight);
            mChildererViewHolder.tv_serial = convertView.findViewById(R.id.tv_serial);
            mChildererViewHolder.tv_office = convertView.findViewById(R.id.tv_office);
            convertView.setTag(mChildererViewHolder);
        } else {
            mChildererViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Child rows show the waste type name, a serial that is 1-based within its own bucket
        // (child 0 shows "1"), the waste code and the in-stock weight with a "kg" suffix.
        mChildererViewHolder.tv_office.setText(mList.get(groupPosition).getMw_list().get(childPosition).getType_name());
        mChildererViewHolder.tv_serial.setText(String.valueOf(childPosition + 1));
        mChildererViewHolder.tv_uid.setText(mList.get(groupPosition).getMw_list().get(childPosition).getMw_code());
        mChildererViewHolder.tv_weight.setText(String.format("%skg", mList.get(groupPosition).getMw_list().get(childPosition).getInstock_weight()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        TextView tv_uid, tv_weight, tv_serial, tv_office;
    }

    public static class GroupViewHolder {
        public ImageView iv_indicator;
        TextView tv_bag, tv_weight, tv_name;
        LinearLayout ll_line;
    }
}
