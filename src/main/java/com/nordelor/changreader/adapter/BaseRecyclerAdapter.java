/*
 * Keeps its own list of items and tells RecyclerView about each change: setData and clear refresh
 * every row, while addAll and remove report only the rows they touch. Holders come from the
 * subclass's createItemHolder. onCreateViewHolder gives each holder one click listener that reads
 * the holder's position at tap time, so the listener stays correct as rows are recycled or
 * removed. onBindViewHolder then passes the item at that position to the holder's setData.
 */
package com.nordelor.changreader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses create the row holders; a tap on a row goes
 * to the OnItemClickListener with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    protected Context context;
    /**
     * setData and addAll copy the given elements into this list, so later changes to the caller's
     * list are not shown until it is passed in again.
     */
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder createItemHolder(ViewGroup parent, int viewType);

    @Override
    @SuppressWarnings("unchecked")
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder<T> holder = createItemHolder(parent, viewType);
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes back as NO_POSITION while the row is being removed or its
                // change is not yet laid out, and taps in that state are dropped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.setData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with list.
     */
    public void setData(List<T> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends list after the current items.
     */
    public void addAll(List<T> list) {
        int start = data.size();
        data.addAll(list);
        // Only the new range is announced: five items added after ten give start 10 and count 5.
        notifyItemRangeInserted(start, list.size());
    }

    public void remove(T item) {
        // indexOf matches by equals and finds the first equal item, and an item not in the list
        // changes nothing.
        int position = data.indexOf(item);
        if (position >= 0) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
