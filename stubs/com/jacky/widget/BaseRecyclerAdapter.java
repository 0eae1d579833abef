// Stands in for com.jacky.widget.BaseRecyclerAdapter (jacky library, not served by any registry): RecyclerAdapter
// whose items are bound through a RecyclerViewHolder.
package com.jacky.widget;

import android.view.View;

public abstract class BaseRecyclerAdapter<T> extends RecyclerAdapter<T> {

    public abstract void onBindItem(RecyclerViewHolder holder, T item, int position);

    @Override
    public final void onBindItem(RecyclerHolder holder, T item, int position) {
        onBindItem((RecyclerViewHolder) holder, item, position);
    }

    @Override
    RecyclerHolder createHolder(View itemView) {
        return new RecyclerViewHolder(itemView);
    }
}
