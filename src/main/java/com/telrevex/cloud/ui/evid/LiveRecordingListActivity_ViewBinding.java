/*
 * Binds the views of a LiveRecordingListActivity to its fields and sends clicks on the help-tips
 * and live-recording areas to the activity's onClick(View). The constructor fills the target's
 * fields from a root view. unbind() reverses this by clearing those fields and removing both click
 * listeners. After unbind() the target is dropped, so a second call fails.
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
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class LiveRecordingListActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind(). Null here marks that bindings have already been
   * cleared.
   */
  private LiveRecordingListActivity target;

  /**
   * Kept separately from the target's field so unbind() can still detach its listener after the
   * target's fields are nulled.
   */
  private View viewLayoutLiveRecording;

  private View viewLayoutHelpTips;

  @UiThread
  public LiveRecordingListActivity_ViewBinding(LiveRecordingListActivity target) {
    // With no explicit root, the lookup searches the activity's whole window through its decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordingListActivity_ViewBinding(final LiveRecordingListActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the id is absent or, for the typed variants, if
    // the view has a different class. The description string names the field in that error.
    target.layoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'layoutTips'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyHintView = Utils.findRequiredView(source, R.id.empty_hint_view, "field 'emptyHintView'");
    // This view fills a field and also receives the click handler, so it is stored in
    // viewLayoutHelpTips as well.
    view = Utils.findRequiredView(source, R.id.layout_help_tips, "field 'layoutHelpTips' and method 'onClick'");
    target.layoutHelpTips = view;
    viewLayoutHelpTips = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so a double tap calls target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.switch_status, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.evidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'evidApplyNotary'", EvidApplyNotary.class);
    view = Utils.findRequiredView(source, R.id.layout_live_recording, "field 'layoutLiveRecording' and method 'onClick'");
    target.layoutLiveRecording = view;
    viewLayoutLiveRecording = view;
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
    LiveRecordingListActivity target = this.target;
    // Reading the field into a local and nulling it first makes any later unbind() call throw here
    // rather than touch stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutTips = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.emptyHintView = null;
    target.layoutHelpTips = null;
    target.mStatusSwitch = null;
    target.evidApplyNotary = null;
    target.layoutLiveRecording = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // no longer keep it reachable.
    viewLayoutHelpTips.setOnClickListener(null);
    viewLayoutHelpTips = null;
    viewLayoutLiveRecording.setOnClickListener(null);
    viewLayoutLiveRecording = null;
  }
}
