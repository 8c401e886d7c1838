/*
 * Binds a list to a RecyclerView, one layout per row, through the convert hooks a subclass
 * overrides. When an empty view is set and the list is empty, the adapter reports a single row of
 * its own view type and places that view into a full-size FrameLayout. Row holders keep a pointer
 * back to the adapter. Through it, the item click set up here and the child clicks set up by
 * BaseViewHolder.addOnClickListener both reach this adapter's listeners with the row's current
 * position.
 */
package com.caltario.baselibrary.base.adapter.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：持有调用方的 List 引用（不复制）；数据为空且设置了 emptyView 时只显示 emptyView
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * View type of the empty row; every data row uses type 0.
     */
    private static final int EMPTY_VIEW = 0x10000555;
    private final int layoutResId;
    private List<T> data;
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes a new empty one, so data is never null. A given list is kept by
        // reference, so the caller's later changes show only after a notify call.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected void convert(K helper, T item) {
    }

    /**
     * The position form is what onBindViewHolder calls; by default it forwards to the two-argument
     * form, so a subclass overrides either one.
     */
    protected void convert(K helper, T item, int position) {
        convert(helper, item);
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Refreshes because the row count can switch, for example from 0 to the single empty row.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    private boolean showEmpty() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        // With an empty view set, an empty list gives 1 row; without one it gives 0, and a list of
        // 3 gives 3 either way.
        return showEmpty() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showEmpty() ? EMPTY_VIEW : 0;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return (K) new BaseViewHolder(box);
        }
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // adds the item view itself.
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when clicked, not when bound, so the listener gets the row's current
                // position; NO_POSITION, as during removal, is ignored.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        // The holders made here are plain BaseViewHolder, so the cast holds only when K is
        // BaseViewHolder itself.
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (getItemViewType(position) != EMPTY_VIEW) {
            convert(holder, data.get(position), position);
        } else if (emptyView.getParent() != holder.itemView) {
            // a later setEmptyView replaces the view held by a reused holder
            if (emptyView.getParent() != null) {
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            // The view was detached from any earlier parent just above, because addView throws
            // while a child still has one; the box is emptied so it holds only the current empty
            // view.
            FrameLayout box = (FrameLayout) holder.itemView;
            box.removeAllViews();
            box.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called only for data rows, with position as the index into getData.
     */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
