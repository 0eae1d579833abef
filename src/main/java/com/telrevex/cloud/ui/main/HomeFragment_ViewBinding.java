/*
 * Binds HomeFragment's views after inflation: finds the list, pager and message text in the source
 * view, with Utils throwing if one is missing or has the wrong type, and routes taps on the
 * message text and close icon to HomeFragment.onclick. unbind reverses this, clearing the fields
 * and listeners; it may run only once, and a second call throws IllegalStateException.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.LoopViewPager;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Held only so unbind can detach the listener from the same view.
   */
  private View viewTvMessageInfo;

  private View viewIvMessageClose;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", LoopViewPager.class);
    view = Utils.findRequiredView(source, R.id.tvMessageInfo, "field 'mTvMessage' and method 'onclick'");
    target.mTvMessage = Utils.castView(view, R.id.tvMessageInfo, "field 'mTvMessage'", TextView.class);
    viewTvMessageInfo = view;
    // ButterKnife's debouncing listener drops a rapid second tap, so onclick does not run twice
    // for one tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMessageClose, "method 'onclick'");
    viewIvMessageClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onclick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind fails the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mViewPager = null;
    target.mTvMessage = null;

    viewTvMessageInfo.setOnClickListener(null);
    viewTvMessageInfo = null;
    viewIvMessageClose.setOnClickListener(null);
    viewIvMessageClose = null;
  }
}
