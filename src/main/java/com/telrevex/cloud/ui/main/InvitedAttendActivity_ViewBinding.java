/*
 * Binds InvitedAttendActivity's code field, error tip, partner notice and confirm button, and
 * routes taps on the notice and the button through ButterKnife debouncing listeners to the
 * activity's onClick. The one-argument constructor binds against the window's decor view, so the
 * content layout must already be set. unbind clears the four fields and both listeners, and throws
 * IllegalStateException if called twice.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class InvitedAttendActivity_ViewBinding implements Unbinder {
  private InvitedAttendActivity target;

  /**
   * Held only so unbind can remove the listener from this view.
   */
  private View viewNoParterTips;

  private View viewButtonSure;

  @UiThread
  public InvitedAttendActivity_ViewBinding(InvitedAttendActivity target) {
    // Searches the whole window's view tree, so views anywhere in the content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitedAttendActivity_ViewBinding(final InvitedAttendActivity target, View source) {
    this.target = target;

    View view;
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_invited_code, "field 'etCode'", EditText.class);
    target.tvErrorTips = Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'tvErrorTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.no_parter_tips, "field 'noPartView' and method 'onClick'");
    target.noPartView = Utils.castView(view, R.id.no_parter_tips, "field 'noPartView'", TextView.class);
    viewNoParterTips = view;
    // Both bound views share the activity's single onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_sure, "field 'btnSure' and method 'onClick'");
    target.btnSure = Utils.castView(view, R.id.button_sure, "field 'btnSure'", Button.class);
    viewButtonSure = view;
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
    InvitedAttendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind fails the check above instead of touching
    // views already released.
    this.target = null;

    target.etCode = null;
    target.tvErrorTips = null;
    target.noPartView = null;
    target.btnSure = null;

    viewNoParterTips.setOnClickListener(null);
    viewNoParterTips = null;
    viewButtonSure.setOnClickListener(null);
    viewButtonSure = null;
  }
}
