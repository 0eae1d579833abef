/*
 * Binds VideoListActivity's fields to views by id, failing with a message that names the field
 * when a required view is missing. Clicks on take_video go through a DebouncingOnClickListener to
 * target.onClick. unbind clears every bound field and that click listener.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class VideoListActivity_ViewBinding implements Unbinder {
  private VideoListActivity target;

  /**
   * Holds the take_video view so unbind can remove its click listener.
   */
  private View view2131296821;

  @UiThread
  public VideoListActivity_ViewBinding(VideoListActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoListActivity_ViewBinding(final VideoListActivity target, View source) {
    this.target = target;

    View view;
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.take_video, "field 'mTakeVideo' and method 'onClick'");
    target.mTakeVideo = view;
    view2131296821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.evid_status_switch, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'", EvidApplyNotary.class);
    target.mLayoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'mLayoutTips'");
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoListActivity target = this.target;
    // The first unbind sets target to null, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTakeVideo = null;
    target.mEmptyHintView = null;
    target.mStatusSwitch = null;
    target.mEvidApplyNotary = null;
    target.mLayoutTips = null;

    view2131296821.setOnClickListener(null);
    view2131296821 = null;
  }
}
