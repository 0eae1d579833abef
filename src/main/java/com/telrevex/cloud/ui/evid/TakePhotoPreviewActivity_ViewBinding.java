/*
 * Binds TakePhotoPreviewActivity's four views from a root view and routes clicks on the delete
 * icon to the activity's onCLick; unbind clears the fields and detaches that listener.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;

public class TakePhotoPreviewActivity_ViewBinding implements Unbinder {
  private TakePhotoPreviewActivity target;

  /**
   * This holds the delete view so that unbind can remove its listener after the activity's field
   * has been set to null.
   */
  private View ivDeleteView;

  @UiThread
  public TakePhotoPreviewActivity_ViewBinding(TakePhotoPreviewActivity target) {
    // The one-argument form searches under the window's decor view, so the layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoPreviewActivity_ViewBinding(final TakePhotoPreviewActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyView'", EmptyHintView.class);
    // The delete icon is both an injected field and a click source, so one lookup serves both.
    target.mIvDelete = Utils.findRequiredView(source, R.id.iv_delete, "field 'mIvDelete' and method 'onCLick'");
    ivDeleteView = target.mIvDelete;
    ivDeleteView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePhotoPreviewActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mViewPager = null;
    target.mEmptyView = null;
    target.mIvDelete = null;

    // The listener captures the activity, so it is removed before the reference is dropped.
    ivDeleteView.setOnClickListener(null);
    ivDeleteView = null;
  }
}
