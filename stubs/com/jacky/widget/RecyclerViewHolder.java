// Stands in for com.jacky.widget.RecyclerViewHolder (jacky library, not served by any registry): the item holder of
// BaseRecyclerAdapter; same lookups as RecyclerHolder.
package com.jacky.widget;

import android.view.View;

public class RecyclerViewHolder extends RecyclerHolder {
    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
