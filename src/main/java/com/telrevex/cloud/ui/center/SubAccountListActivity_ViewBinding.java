/*
 * Binds the list screen's refresh layout, list and empty hint into the activity and routes clicks
 * on the add button to its onClick. The add button is not stored on the activity; only this
 * binding keeps it, so that unbind can detach its listener. unbind may run only once.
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

public class SubAccountListActivity_ViewBinding implements Unbinder {
  private SubAccountListActivity target;

  private View viewAdd;

  @UiThread
  public SubAccountListActivity_ViewBinding(SubAccountListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountListActivity_ViewBinding(final SubAccountListActivity target, View source) {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_sub, "field 'recyclerView'", RecyclerView.class);
    target.emptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'emptyHintView'", EmptyHintView.class);
    // The description mentions only the method because no field receives this view.
    view = Utils.findRequiredView(source, R.id.button_add, "method 'onClick'");
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubAccountListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.emptyHintView = null;

    // Detaching the listener releases the activity, which the anonymous listener had captured.
    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
