/*
 * Connects ForgetPswOrgActivity's annotated fields to views found by id under a root view, and
 * attaches click listeners that forward to its onClick; unbind undoes all of this. The
 * one-argument constructor uses the activity window's decor view as the root. The binding holds
 * the activity until unbind clears it, and unbind may run only once.
 */
package com.telrevex.cloud.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class ForgetPswOrgActivity_ViewBinding implements Unbinder {
  private ForgetPswOrgActivity target;

  /**
   * Holds the finish view so unbind can detach its listener.
   */
  private View view2131296363;

  /**
   * Holds the countdown view for the same reason.
   */
  private View view2131296951;

  @UiThread
  public ForgetPswOrgActivity_ViewBinding(ForgetPswOrgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswOrgActivity_ViewBinding(final ForgetPswOrgActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the layout lacks the id or the view has another type, so the
    // layout and these fields must stay in step.
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_org, "field 'etAccount'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etCode'", EditText.class);
    target.etNewPsw = Utils.findRequiredViewAsType(source, R.id.edit_text_psw, "field 'etNewPsw'", EditText.class);
    target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.edit_text_confirm_psw, "field 'etPswConfirm'", EditText.class);
    // This view is both a field and a click source, so it is looked up plainly here and cast
    // afterwards.
    view = Utils.findRequiredView(source, R.id.tv_countdown, "field 'btnSendCode' and method 'onClick'");
    target.btnSendCode = Utils.castView(view, R.id.tv_countdown, "field 'btnSendCode'", CountdownTextView.class);
    view2131296951 = view;
    // Butter Knife's debouncing listener ignores clicks that arrive before the main thread has
    // cycled after the previous one, so a rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finish, "field 'btnForgetPsw' and method 'onClick'");
    target.btnForgetPsw = Utils.castView(view, R.id.button_finish, "field 'btnForgetPsw'", Button.class);
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPswOrgActivity target = this.target;
    // A second unbind fails here instead of writing through a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views even if the activity object lives on.
    target.etAccount = null;
    target.etPhone = null;
    target.etCode = null;
    target.etNewPsw = null;
    target.etPswConfirm = null;
    target.btnSendCode = null;
    target.btnForgetPsw = null;
    target.imageCodeView = null;

    view2131296951.setOnClickListener(null);
    view2131296951 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
  }
}
