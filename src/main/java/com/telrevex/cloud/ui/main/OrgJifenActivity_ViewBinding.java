/*
 * Assigns OrgJifenActivity's refresh layout, recycler view and three stat text views from its
 * layout, and clears them on unbind. Each lookup is by id with a type check, and a missing or
 * wrongly typed view fails binding with a message that names the field.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class OrgJifenActivity_ViewBinding implements Unbinder {
    private OrgJifenActivity target;

    @UiThread
    public OrgJifenActivity_ViewBinding(OrgJifenActivity target) {
        // Without an explicit source view, views are searched under the window's decor view, so
        // the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrgJifenActivity_ViewBinding(OrgJifenActivity target, View source) {
        this.target = target;

        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvMyJifen = Utils.findRequiredViewAsType(source, R.id.my_jifen, "field 'mTvMyJifen'", TextView.class);
        target.mTvPartner = Utils.findRequiredViewAsType(source, R.id.tv_parter_number, "field 'mTvPartner'", TextView.class);
        target.mTvChild = Utils.findRequiredViewAsType(source, R.id.tv_child_number, "field 'mTvChild'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrgJifenActivity target = this.target;
        // Unbinding twice throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every bound field so the activity no longer holds references to its views.
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mTvMyJifen = null;
        target.mTvPartner = null;
        target.mTvChild = null;
    }
}
