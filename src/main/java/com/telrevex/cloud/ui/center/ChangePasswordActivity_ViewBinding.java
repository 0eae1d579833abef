/*
 * Connects ChangePasswordActivity's three password fields and its submit button to views in the
 * layout. The button view is found once, stored as btnChangePsw after a Button type check, and
 * given a debouncing click listener that calls target.onClick. The one-argument constructor uses
 * the window's decor view as the root. unbind clears all four fields and removes the listener, and
 * a second call throws IllegalStateException.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Keeps the button view so unbind can remove its click listener.
   */
  private View view2131296328;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.etCurrentPsw = Utils.findRequiredViewAsType(source, R.id.et_current_psw, "field 'etCurrentPsw'", EditText.class);
    target.etNewPsw = Utils.findRequiredViewAsType(source, R.id.et_new_psw, "field 'etNewPsw'", EditText.class);
    target.etConfirmPsw = Utils.findRequiredViewAsType(source, R.id.et_confirm_psw, "field 'etConfirmPsw'", EditText.class);
    // A single lookup serves both the btnChangePsw field and the onClick wiring.
    view = Utils.findRequiredView(source, R.id.btn_change_psw, "field 'btnChangePsw' and method 'onClick'");
    // castView checks that the view found is a Button before assigning it.
    target.btnChangePsw = Utils.castView(view, R.id.btn_change_psw, "field 'btnChangePsw'", Button.class);
    view2131296328 = view;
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
    ChangePasswordActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.etCurrentPsw = null;
    target.etNewPsw = null;
    target.etConfirmPsw = null;
    target.btnChangePsw = null;

    // Removing the listener stops the button from calling into the activity after unbinding.
    view2131296328.setOnClickListener(null);
    view2131296328 = null;
  }
}
