/*
 * Binds RegisterPersonActivity's annotated fields to views in its layout and sends taps on its two
 * buttons to the activity's onClick, as a ButterKnife Unbinder. The constructor assigns each field
 * from a required lookup under the given root. For the get-code and register buttons it also keeps
 * the raw view and attaches a debounced listener. unbind() must be called once: it clears the
 * target, nulls the ten fields and removes both listeners.
 */
package com.telrevex.cloud.ui.login;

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
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class RegisterPersonActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind(), and a null value here marks the bindings as already released.
   */
  private RegisterPersonActivity target;

  /**
   * Raw view of the get-code button, kept so unbind() can detach its listener.
   */
  private View viewGetCheckCode;

  private View viewRegister;

  @UiThread
  public RegisterPersonActivity_ViewBinding(RegisterPersonActivity target) {
    // Searches for views from the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterPersonActivity_ViewBinding(final RegisterPersonActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails when the id isn't in the layout or the view has another class,
    // naming the field in the message.
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.text_view_agreement, "field 'tvAgreement'", TextView.class);
    target.tvNotarySelect = Utils.findRequiredViewAsType(source, R.id.text_view_notary_select, "field 'tvNotarySelect'", TextView.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_phone, "field 'etPhone'", EditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_view_check_code, "field 'etCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'etPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password2, "field 'etConfirmPassword'", EditText.class);
    target.etInvitedCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etInvitedCode'", EditText.class);

    // The get-code button is looked up untyped because it also gets a listener. castView then
    // checks that it is a CountdownTextView.
    view = Utils.findRequiredView(source, R.id.button_get_check_code, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.button_get_check_code, "field 'btnCode'", CountdownTextView.class);
    viewGetCheckCode = view;
    // The debouncing wrapper drops repeat taps that arrive in quick succession. The activity's
    // onClick tells the two buttons apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {

        target.onClick(clickedView);
      }
    });

    view = Utils.findRequiredView(source, R.id.button_register, "field 'btnRegister' and method 'onClick'");
    // Same pattern for the register button, stored raw in viewRegister for unbinding.
    target.btnRegister = Utils.castView(view,  R.id.button_register, "field 'btnRegister'",  Button.class); viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {

        target.onClick(clickedView);
      }
    });

    // Bound last. It has no listener, so unbind() only nulls its field.
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterPersonActivity target = this.target;
    // A second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the field references lets the view tree be released.
    target.tvAgreement = null;
    target.tvNotarySelect = null;
    target.etPhone = null;
    target.etCode = null;
    target.etPassword = null;
    target.etConfirmPassword = null;
    target.etInvitedCode = null;
    target.btnCode = null;
    target.btnRegister = null;
    target.imageCodeView = null;

    // Listeners are removed so the buttons no longer refer back to this binding or the activity.
    viewGetCheckCode.setOnClickListener(null);
    viewGetCheckCode = null;

    viewRegister.setOnClickListener(null);
    viewRegister = null;

  }
}
