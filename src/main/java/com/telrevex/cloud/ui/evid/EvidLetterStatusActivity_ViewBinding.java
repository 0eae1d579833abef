/*
 * Connects EvidLetterStatusActivity's annotated fields and click handler to its views. The
 * constructor looks up each required view under the given root and assigns it to the matching
 * activity field. For tvShowVoucher, btnRetry and btnContinue it also attaches a debouncing
 * listener that forwards to onClick. Those three clickable views are kept in this object's own
 * fields, so unbind can detach their listeners after it nulls every activity field. unbind may run
 * only once per binding.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.ScaleImageView;

public class EvidLetterStatusActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already cleared.
   */
  private EvidLetterStatusActivity target;

  /**
   * These hold the tvShowVoucher, btnRetry and btnContinue views only so that unbind can remove
   * their listeners.
   */
  private View view2131296911;

  private View view2131296310;

  private View view2131296315;

  @UiThread
  public EvidLetterStatusActivity_ViewBinding(EvidLetterStatusActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidLetterStatusActivity_ViewBinding(final EvidLetterStatusActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the id is
    // absent or of the wrong type, so every id bound here must exist in the layout.
    target.tvStatusTips = Utils.findRequiredViewAsType(source, R.id.tvStatusTips, "field 'tvStatusTips'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvOrderInfo = Utils.findRequiredViewAsType(source, R.id.tvOrderInfo, "field 'tvOrderInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvShowVoucher, "field 'tvShowVoucher' and method 'onClick'");
    target.tvShowVoucher = Utils.castView(view, R.id.tvShowVoucher, "field 'tvShowVoucher'", TextView.class);
    view2131296911 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvRefuseContent = Utils.findRequiredViewAsType(source, R.id.tvRefuseContent, "field 'tvRefuseContent'", TextView.class);
    target.tvLetterTips = Utils.findRequiredViewAsType(source, R.id.tvLetterTips, "field 'tvLetterTips'", TextView.class);
    target.ivLetterStatus = Utils.findRequiredViewAsType(source, R.id.ivLetterStatus, "field 'ivLetterStatus'", ImageView.class);
    target.ivLetter = Utils.findRequiredViewAsType(source, R.id.ivLetter, "field 'ivLetter'", ScaleImageView.class);
    view = Utils.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onClick'");
    target.btnRetry = Utils.castView(view, R.id.btnRetry, "field 'btnRetry'", Button.class);
    view2131296310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContinue, "field 'btnContinue' and method 'onClick'");
    target.btnContinue = Utils.castView(view, R.id.btnContinue, "field 'btnContinue'", Button.class);
    view2131296315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The layouts are bound as plain Views with no cast, since the activity only toggles their
    // visibility.
    target.layoutRefuse = Utils.findRequiredView(source, R.id.layoutRefuse, "field 'layoutRefuse'");
    target.layoutWaiting = Utils.findRequiredView(source, R.id.layoutWaiting, "field 'layoutWaiting'");
    target.layoutPass = Utils.findRequiredView(source, R.id.layoutPass, "field 'layoutPass'");
    target.layoutStatus = Utils.findRequiredView(source, R.id.layoutStatus, "field 'layoutStatus'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EvidLetterStatusActivity target = this.target;
    // A second unbind call throws instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStatusTips = null;
    target.tvAddress = null;
    target.tvOrderInfo = null;
    target.tvShowVoucher = null;
    target.tvRefuseContent = null;
    target.tvLetterTips = null;
    target.ivLetterStatus = null;
    target.ivLetter = null;
    target.btnRetry = null;
    target.btnContinue = null;
    target.layoutRefuse = null;
    target.layoutWaiting = null;
    target.layoutPass = null;
    target.layoutStatus = null;

    // Detaching the listeners drops the anonymous classes' references back to the activity held by
    // each view.
    view2131296911.setOnClickListener(null);
    view2131296911 = null;
    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
  }
}
