/*
 * Binds MainActivity's tab buttons. The home and evid buttons are stored in fields and given click
 * listeners. The web and mine buttons only get listeners. Every listener forwards to onClick.
 * unbind clears the two fields and all four listeners, and it may run only once.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view2131296336;

  private View view2131296355;

  private View view2131296338;

  private View view2131296332;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so the content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener. castView then checks that the view
    // is a RadioButton.
    view = Utils.findRequiredView(source, R.id.btn_home, "field 'mHome' and method 'onClick'");
    target.mHome = Utils.castView(view, R.id.btn_home, "field 'mHome'", RadioButton.class);
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_evid, "field 'mEvid' and method 'onClick'");
    target.mEvid = Utils.castView(view, R.id.btn_evid, "field 'mEvid'", RadioButton.class);
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The web and mine buttons are not stored in fields, so only their listeners are bound and
    // later cleared.
    view = Utils.findRequiredView(source, R.id.btn_web, "method 'onClick'");
    view2131296338 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mine, "method 'onClick'");
    view2131296332 = view;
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
    MainActivity target = this.target;
    // Calling unbind a second time throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHome = null;
    target.mEvid = null;

    // Each stored button has its listener removed, so none can still reach the activity.
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296338.setOnClickListener(null);
    view2131296338 = null;
    view2131296332.setOnClickListener(null);
    view2131296332 = null;
  }
}
