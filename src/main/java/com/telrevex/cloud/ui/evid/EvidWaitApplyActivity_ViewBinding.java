/*
 * Binds the activity's views and click handlers. The constructor looks up each view by id in the
 * source view, stores it in the matching activity field, and routes clicks on the select-all,
 * batch and wait-apply views to the activity's onClick. References to those three views are kept
 * so unbind can detach their listeners after nulling every bound field.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EvidFilterView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class EvidWaitApplyActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; cleared by unbind so a second unbind can be detected.
   */
  private EvidWaitApplyActivity target;

  /**
   * The three clickable views are held only so unbind can remove their listeners.
   */
  private View selectAllView;
  private View batchView;
  private View waitApplyView;

  @UiThread
  public EvidWaitApplyActivity_ViewBinding(EvidWaitApplyActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target,target.getWindow().getDecorView());

  }

  @UiThread
  public EvidWaitApplyActivity_ViewBinding(final EvidWaitApplyActivity target,
      View source) {
    this.target = target;


    // Fails with an exception naming the field if no view with this id exists or it has the wrong
    // type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source,R.id.recycler_view,"field 'mRecyclerView'",RecyclerView.class);

    target.mRefreshLayout = Utils.findRequiredViewAsType(source,R.id.refresh_layout,"field 'mRefreshLayout'",TwinklingRefreshLayout.class);

    android.view.View view;
    // One lookup serves both the field and the click listener; castView checks the type
    // afterwards.
    view = Utils.findRequiredView(source,R.id.btn_select_all,"field 'mSelectAll' and method 'onClick'");
    target.mSelectAll = Utils.castView(view,R.id.btn_select_all,"field 'mSelectAll'",CheckBox.class);

    selectAllView = view;

    // The debouncing listener suppresses rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mSelectNum = Utils.findRequiredViewAsType(source,R.id.select_num,"field 'mSelectNum'",TextView.class);

    view = Utils.findRequiredView(source,R.id.btn_batch,"field 'mBtnBatch' and method 'onClick'");
    target.mBtnBatch = Utils.castView(view,R.id.btn_batch,"field 'mBtnBatch'",TextView.class);

    batchView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mBtnGroup = Utils.findRequiredViewAsType(source,R.id.btn_group,"field 'mBtnGroup'",TextView.class);

    view = Utils.findRequiredView(source,R.id.btn_wait_apply,"field 'mBtnWaitApply' and method 'onClick'");
    target.mBtnWaitApply = Utils.castView(view,R.id.btn_wait_apply,"field 'mBtnWaitApply'",TextView.class);

    waitApplyView = view;

    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source,R.id.empty_view,"field 'mEmptyView'",TextView.class);

    target.mFilterView = Utils.findRequiredViewAsType(source,R.id.evid_filter,"field 'mFilterView'",EvidFilterView.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target was cleared by the first.
    EvidWaitApplyActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbinding.
    target.mRecyclerView = null;

    target.mRefreshLayout = null;

    target.mSelectAll = null;

    target.mSelectNum = null;

    target.mBtnBatch = null;

    target.mBtnGroup = null;

    target.mBtnWaitApply = null;

    target.mEmptyView = null;

    target.mFilterView = null;

    // Removing the listeners drops the views' references back to the activity.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    batchView.setOnClickListener(null);
    batchView = null;
    waitApplyView.setOnClickListener(null);
    waitApplyView = null;
  }
}
