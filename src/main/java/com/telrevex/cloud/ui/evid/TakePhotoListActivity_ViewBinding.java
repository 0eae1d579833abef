/*
 * Binds the views of TakePhotoListActivity from a root view and attaches click listeners to five
 * of them, each forwarding to the activity's single onClick(View). The constructor fills the
 * activity's fields, and unbind undoes every step. The private View fields hold each clickable
 * view so that unbind can still detach its listener after the activity's fields have been set to
 * null.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class TakePhotoListActivity_ViewBinding implements Unbinder {
  /**
   * This stays non-null until unbind runs, and unbind uses a null value here to detect a second
   * call.
   */
  private TakePhotoListActivity target;

  /**
   * Each of these View fields keeps a clickable view apart from the activity's fields, so its
   * listener can be removed during unbind.
   */
  private View takePhotoView;

  private View btnBatchUploadView;

  private View tvTimeFilterView;

  private View ivClearSearchView;

  private View ivSearchView;

  @UiThread
  public TakePhotoListActivity_ViewBinding(TakePhotoListActivity target) {
    // This constructor looks the views up under the window's decor view, so the activity's content
    // view must already be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakePhotoListActivity_ViewBinding(final TakePhotoListActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class makes the lookup fail, and the quoted text names
    // the field in the error.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLLBatchUpload = Utils.findRequiredView(source, R.id.ll_batch_upload, "field 'mLLBatchUpload'");
    target.mTvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_selected_count, "field 'mTvSelectCount'", TextView.class);
    target.mTakePhoto = Utils.findRequiredView(source, R.id.take_photo, "field 'mTakePhoto' and method 'onClick'");
    takePhotoView = target.mTakePhoto;
    // Butter Knife's debouncing listener drops rapid repeat clicks before it calls doClick, so a
    // double tap reaches onClick only once.
    takePhotoView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEmptyHintView = Utils.findRequiredViewAsType(source, R.id.empty_hint_view, "field 'mEmptyHintView'", EmptyHintView.class);
    // The view is looked up untyped first: the typed cast fills the activity's Button field, and
    // the raw reference keeps the listener.
    view = Utils.findRequiredView(source, R.id.btn_batch_upload, "field 'btnBatchUpload' and method 'onClick'");
    target.btnBatchUpload = Utils.castView(view, R.id.btn_batch_upload, "field 'btnBatchUpload'", Button.class);
    btnBatchUploadView = view;
    btnBatchUploadView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mStatusSwitch = Utils.findRequiredViewAsType(source, R.id.switch_status, "field 'mStatusSwitch'", EvidStatusSwitch.class);
    target.mViewTips = Utils.findRequiredView(source, R.id.tv_tips, "field 'mViewTips'");
    target.mEvidApplyNotary = Utils.findRequiredViewAsType(source, R.id.evidApplyNotary, "field 'mEvidApplyNotary'", EvidApplyNotary.class);
    view = Utils.findRequiredView(source, R.id.tvTimeFilter, "field 'tvTimeFilter' and method 'onClick'");
    target.tvTimeFilter = Utils.castView(view, R.id.tvTimeFilter, "field 'tvTimeFilter'", TextView.class);
    tvTimeFilterView = view;
    tvTimeFilterView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivClearSearch = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onClick'");
    ivClearSearchView = target.ivClearSearch;
    ivClearSearchView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // iv_search has no field on the activity, so ivSearchView holds the only reference to it.
    ivSearchView = Utils.findRequiredView(source, R.id.iv_search, "method 'onClick'");
    ivSearchView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TakePhotoListActivity target = this.target;
    // A second unbind on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLLBatchUpload = null;
    target.mTvSelectCount = null;
    target.mTakePhoto = null;
    target.mEmptyHintView = null;
    target.btnBatchUpload = null;
    target.mStatusSwitch = null;
    target.mViewTips = null;
    target.mEvidApplyNotary = null;
    target.tvTimeFilter = null;
    target.ivClearSearch = null;

    // Each listener captures the activity, so it is detached before its view reference is dropped.
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    btnBatchUploadView.setOnClickListener(null);
    btnBatchUploadView = null;
    tvTimeFilterView.setOnClickListener(null);
    tvTimeFilterView = null;
    ivClearSearchView.setOnClickListener(null);
    ivClearSearchView = null;
    ivSearchView.setOnClickListener(null);
    ivSearchView = null;
  }
}
