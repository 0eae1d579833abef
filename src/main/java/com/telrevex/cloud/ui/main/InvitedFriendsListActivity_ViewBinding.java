/*
 * Binds InvitedFriendsListActivity's refresh layout and recycler view from the source view into
 * its fields. unbind clears both fields. The second unbind call throws, because the target
 * reference is nulled on the first call.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InvitedFriendsListActivity_ViewBinding implements Unbinder {
  private InvitedFriendsListActivity target;

  @UiThread
  public InvitedFriendsListActivity_ViewBinding(InvitedFriendsListActivity target) {
    // Looks views up under the window's decor view, so the activity's layout must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitedFriendsListActivity_ViewBinding(InvitedFriendsListActivity target, View source) {
    this.target = target;

    // Throws if either id is missing or the view found there has a different type.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitedFriendsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
