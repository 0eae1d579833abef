/*
 * Connects each annotated field of RegisterOrgActivity to its view in the layout. It sends taps on
 * the register button and the email-code countdown view to the activity's onClick, and unbind
 * undoes all of it. The one-argument constructor searches the window's decor view. The
 * two-argument constructor fills the fields one by one, and Utils fails if a required view is
 * missing or has the wrong type. The two clickable views are kept so their listeners can be
 * removed later.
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

public class RegisterOrgActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A second unbind then throws IllegalStateException instead of clearing
   * the fields twice.
   */
  private RegisterOrgActivity target;

  private View view2131296367;

  private View view2131296395;

  @UiThread
  public RegisterOrgActivity_ViewBinding(RegisterOrgActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterOrgActivity_ViewBinding(final RegisterOrgActivity target, View source) {
    this.target = target;

    View view;
    target.etAccountName = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccountName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.et_password_confirm, "field 'etPswConfirm'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.etInvitedCode = Utils.findRequiredViewAsType(source, R.id.et_invite_code, "field 'etInvitedCode'", EditText.class);
    target.tvNotary = Utils.findRequiredViewAsType(source, R.id.tv_notary, "field 'tvNotary'", TextView.class);
    // The same view lookup serves both the btnRegister field and the click listener, so the
    // listener is attached to exactly the bound button.
    view = Utils.findRequiredView(source, R.id.button_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view, R.id.button_register, "field 'btnRegister'", Button.class);
    view2131296367 = view;
    // The DebouncingOnClickListener wraps the forward to onClick for this button. The countdown
    // view below gets the same treatment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_click_1) {
        target.onClick(p_click_1);
      }
    });
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.text_view_agreement, "field 'tvAgreement'", TextView.class);
    target.etEmailCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etEmailCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.countdown_tv_code, "field 'countdownTextView' and method 'onClick'");
    target.countdownTextView = Utils.castView(view, R.id.countdown_tv_code, "field 'countdownTextView'", CountdownTextView.class);
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p_click_1) {
        target.onClick(p_click_1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterOrgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so the guard above catches any later call.
    this.target = null;

    target.etAccountName = null;
    target.etPassword = null;
    target.etPswConfirm = null;
    target.etEmail = null;
    target.etInvitedCode = null;
    target.tvNotary = null;
    target.btnRegister = null;
    target.tvAgreement = null;
    target.etEmailCode = null;
    target.countdownTextView = null;

    // Listeners are removed so the views no longer hold a link back to the activity through
    // onClick.
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
  }
}
