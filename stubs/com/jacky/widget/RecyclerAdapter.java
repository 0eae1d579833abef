// Stands in for com.jacky.widget.RecyclerAdapter (jacky library, not served by any registry): a RecyclerView adapter
// over a list of items. Subclasses create the item view (onCreateItemView), fill it (onBindItem) and may take
// item clicks (onItemClick; parent is null).
package com.jacky.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    protected List<T> items = new ArrayList<>();

    public abstract View onCreateItemView(ViewGroup parent, int viewType);

    public abstract void onBindItem(RecyclerHolder holder, T item, int position);

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    RecyclerHolder createHolder(View itemView) {
        return new RecyclerHolder(itemView);
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerHolder holder = createHolder(onCreateItemView(parent, viewType));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(null, v, position, getItemId(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        onBindItem(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The item at position, or null past the end (subclasses may count more rows than items). */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The adapter's own list; changes to it show after notifyDataSetChanged. */
    public List<T> getData() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Replaces the items with a copy of list (null clears). */
    public void setData(Collection<? extends T> list) {
        setData(list, false);
    }

    /** Appends list when append is true, else replaces the items with it. */
    public void setData(Collection<? extends T> list, boolean append) {
        if (!append) items = new ArrayList<>();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    public void setData(T[] array) {
        setData(array == null ? null : Arrays.asList(array), false);
    }

    public void addData(Collection<? extends T> list) {
        setData(list, true);
    }

    @SafeVarargs
    public final void addData(T... array) {
        setData(array == null ? null : Arrays.asList(array), true);
    }

    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
