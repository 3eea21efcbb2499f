/*
 * Provides the list-backed parts of a RecyclerView adapter: the item count comes from the list,
 * the item id is the position, and a click listener is wired on each bind before the subclass
 * binds its views.
 */
package com.brivetor.media.base;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivetor.media.bean.BaseBean;

import java.util.List;

/**
 * 子类实现 onCreateViewHolder 和 bindItem；点击条目时回调 OnItemClickListener
 */
public abstract class BaseRecyclerAdapter<T extends BaseBean> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> list;
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item and position are captured when the row is bound; if the list changes without a
        // rebind, a click reports the old values.
        final T item = list.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClickListener(item, position);
                }
            }
        });
        bindItem(holder, item, position);
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are inserted or removed.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * The item arrives typed as BaseBean, so receivers cast it back to the adapter's item
         * type.
         */
        void onItemClickListener(BaseBean baseBean, int position);
    }
}
