/*
 * Connects CallingNumberListActivity's annotated fields and click handler to views in its layout.
 * The one-argument constructor uses the window's decor view as the root. The two-argument
 * constructor looks up recycler_view and line, and routes clicks on layout_add_calling_number
 * through a debouncing listener to target.onClick. unbind clears the fields and detaches that
 * listener, and a second call throws IllegalStateException.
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

public class CallingNumberListActivity_ViewBinding implements Unbinder {
  private CallingNumberListActivity target;

  /**
   * Keeps the add-number row so unbind can remove its click listener.
   */
  private View view2131296624;

  @UiThread
  public CallingNumberListActivity_ViewBinding(CallingNumberListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallingNumberListActivity_ViewBinding(final CallingNumberListActivity target,
      View source) {
    this.target = target;

    View view;
    // These lookups fail when the layout lacks the id or the view has a different type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    view = Utils.findRequiredView(source, R.id.layout_add_calling_number, "method 'onClick'");
    view2131296624 = view;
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
    CallingNumberListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared first, so any later unbind call hits the check above.
    this.target = null;

    target.recyclerView = null;
    target.line = null;

    view2131296624.setOnClickListener(null);
    view2131296624 = null;
  }
}
