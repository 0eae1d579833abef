/*
 * Connects RelationshipActivity's empty-hint view, list and refresh layout to views found under a
 * root view. It also gives the add button a debounced click listener that calls target.onClick.
 * unbind clears those fields and the listener, and throws if called a second time.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class RelationshipActivity_ViewBinding implements Unbinder {
    private RelationshipActivity target;

    private View addButtonView;

    @UiThread
    public RelationshipActivity_ViewBinding(RelationshipActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RelationshipActivity_ViewBinding(final RelationshipActivity target, View source) {
        this.target = target;

        View view;
        target.emptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
        // The add button has no field on the activity; it is held only here so unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.btn_relationship_add, "method 'onClick'");
        addButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RelationshipActivity target = this.target;
        // A null target means unbind already ran, so calling it again fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emptyHintView = null;
        target.recyclerView = null;
        target.refreshLayout = null;

        addButtonView.setOnClickListener(null);
        addButtonView = null;
    }
}
