/*
 * Connects ForgetPswPersonActivity's annotated fields to views found by id under a root view (the
 * window's decor view by default). Click listeners on the get-code and finish views forward to
 * onClick. unbind clears the fields and listeners and may be called only once.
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

public class ForgetPswPersonActivity_ViewBinding implements Unbinder {
  private ForgetPswPersonActivity target;

  /**
   * Holds the get-code view so unbind can detach its listener.
   */
  private View view2131296365;

  /**
   * Holds the finish view for the same reason.
   */
  private View view2131296363;

  @UiThread
  public ForgetPswPersonActivity_ViewBinding(ForgetPswPersonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPswPersonActivity_ViewBinding(final ForgetPswPersonActivity target, View source) {
    this.target = target;

    View view;
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
    // Looked up plainly first because this view is both a field and a click source, then cast to
    // CountdownTextView.
    view = Utils.findRequiredView(source, R.id.button_get_check_code, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.button_get_check_code, "field 'btnCode'", CountdownTextView.class);
    view2131296365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_finish, "field 'btnFinish' and method 'onClick'");
    target.btnFinish = Utils.castView(view, R.id.button_finish, "field 'btnFinish'", Button.class);
    view2131296363 = view;
    // Both listeners go to the same onClick, which tells the views apart by id.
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
    ForgetPswPersonActivity target = this.target;
    // A second unbind fails here instead of writing through a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etPhoneCode = null;
    target.btnCode = null;
    target.btnFinish = null;
    target.imageCodeView = null;

    // Detaching the listeners drops their references to the activity.
    view2131296365.setOnClickListener(null);
    view2131296365 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
  }
}
