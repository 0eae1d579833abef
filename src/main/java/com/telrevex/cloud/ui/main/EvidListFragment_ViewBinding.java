/*
 * Looks up the fragment's four required views by id in the inflated root and writes them into its
 * fields. unbind later clears those fields and the target, so each binding is cleared once and a
 * second unbind is rejected.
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
import com.telrevex.cloud.widget.EvidFilterView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidListFragment_ViewBinding implements Unbinder {
  private EvidListFragment target;

  @UiThread
  public EvidListFragment_ViewBinding(EvidListFragment target, View source) {
    this.target = target;

    // Each lookup is required: the quoted field name goes into the error raised when the id is
    // missing or the view has another type.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.evid_filter, "field 'mFilterView'", EvidFilterView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidListFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mFilterView = null;
  }
}
