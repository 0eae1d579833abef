/*
 * Wires the views of WebListActivity to its fields and routes clicks on three buttons to its
 * onClick. The constructor looks up each view by id from the given root and assigns it. It
 * attaches debouncing listeners to the scan, input and guide views and keeps those views so unbind
 * can detach them. unbind must be called once, after which the activity's fields are null.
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

public class WebListActivity_ViewBinding implements Unbinder {
  private WebListActivity target;

  private View viewBtnWebScan;

  private View viewBtnWebInput;

  private View viewGuideWeb;

  @UiThread
  public WebListActivity_ViewBinding(WebListActivity target) {
    // With no root given, lookups start from the window's decor view, so the activity's content
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebListActivity_ViewBinding(final WebListActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails when the id is missing, or when the view has another type, and
    // the quoted text names the field in the error.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyView'", EmptyHintView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'", EvidApplyNotary.class);
    target.mLayoutBtn = Utils.findRequiredView(source, R.id.layoutBtn, "field 'mLayoutBtn'");
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.evid_status_switch, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.mLayoutTips = Utils.findRequiredView(source, R.id.layout_tips, "field 'mLayoutTips'");
    // All three clickable views forward to the same onClick, which tells them apart by the view
    // passed in.
    view = Utils.findRequiredView(source, R.id.btn_web_scan, "method 'onClick'");
    viewBtnWebScan = view;
    // The debouncing listener drops further clicks that arrive before the current click is
    // handled, so a double tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_web_input, "method 'onClick'");
    viewBtnWebInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_web, "method 'onClick'");
    viewGuideWeb = view;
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
    WebListActivity target = this.target;
    // A second unbind call throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEvidApplyNotary = null;
    target.mLayoutBtn = null;
    target.mStatusSwitch = null;
    target.mLayoutTips = null;

    // Listeners are removed so the views no longer hold the target through the anonymous click
    // handlers.
    viewBtnWebScan.setOnClickListener(null);
    viewBtnWebScan = null;
    viewBtnWebInput.setOnClickListener(null);
    viewBtnWebInput = null;
    viewGuideWeb.setOnClickListener(null);
    viewGuideWeb = null;
  }
}
