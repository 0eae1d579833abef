/*
 * Looks up each of the activity's views by id, failing fast on a missing view, and assigns it to
 * the matching field. It also wires a debounced click on the clear button to onClick. unbind
 * undoes this by nulling every field and detaching the listener, and a second call throws.
 */
package com.telrevex.cloud.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SideBar;

public class NotarySelectActivity_ViewBinding implements Unbinder {
  private NotarySelectActivity target;

  private View ivClearSearchView;

  @UiThread
  public NotarySelectActivity_ViewBinding(NotarySelectActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotarySelectActivity_ViewBinding(final NotarySelectActivity target, View source) {
    this.target = target;

    View view;
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.recyclerViewSearch = Utils.findRequiredViewAsType(source, R.id.recycler_view_search, "field 'recyclerViewSearch'", RecyclerView.class);
    target.tvLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvLetter'", TextView.class);
    target.sideBarLetter = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBarLetter'", SideBar.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
    target.ivClearSearch = Utils.castView(view, R.id.iv_clear_search, "field 'ivClearSearch'", ImageView.class);
    // Kept so unbind can remove the click listener.
    ivClearSearchView = view;
    // Drops rapid repeat taps before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotarySelectActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.recyclerViewSearch = null;
    target.tvLetter = null;
    target.sideBarLetter = null;
    target.ivClearSearch = null;
    target.tvEmpty = null;

    // Detaching the listener stops later clicks from reaching the released activity.
    ivClearSearchView.setOnClickListener(null);
    ivClearSearchView = null;
  }
}
