/*
 * Wires the views of ActivationAccountActivity to its fields and routes clicks to its onClick. The
 * constructor looks up each field by id from the given root. The code-countdown button and the
 * activate button are both stored as fields and given debouncing click listeners, and those two
 * views are also kept here. unbind nulls the activity's fields and detaches both listeners, and it
 * may be called only once.
 */
package com.telrevex.cloud.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

public class ActivationAccountActivity_ViewBinding implements Unbinder {
  private ActivationAccountActivity target;

  private View viewCountdownPhoneCode;

  private View viewButtonActivate;

  @UiThread
  public ActivationAccountActivity_ViewBinding(ActivationAccountActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivationAccountActivity_ViewBinding(final ActivationAccountActivity target, View source) {
    this.target = target;

    View view;
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.text_view_hint, "field 'tvHint'", TextView.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etCode'", TextView.class);
    // This view serves both as a field and as a click target; the lookup finds it once, and
    // castView then checks that it is a CountdownTextView.
    view = Utils.findRequiredView(source, R.id.countdown_phone_code, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.countdown_phone_code, "field 'btnCode'", CountdownTextView.class);
    viewCountdownPhoneCode = view;
    // The debouncing listener ignores clicks that arrive before the current click is handled, so a
    // double tap does not send two SMS requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.etPswNew = Utils.findRequiredViewAsType(source, R.id.edit_text_psw_new, "field 'etPswNew'", TextView.class);
    target.etPswConfirm = Utils.findRequiredViewAsType(source, R.id.edit_text_psw_confirm, "field 'etPswConfirm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_activate, "field 'btnActivate' and method 'onClick'");
    target.btnActivate = Utils.castView(view, R.id.button_activate, "field 'btnActivate'", Button.class);
    viewButtonActivate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivationAccountActivity target = this.target;
    // Clearing target on the first call makes a repeated unbind throw instead of silently running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.etCode = null;
    target.btnCode = null;
    target.etPswNew = null;
    target.etPswConfirm = null;
    target.btnActivate = null;
    target.imageCodeView = null;

    // Removing the listeners breaks the reference from the views back to the activity held by the
    // anonymous handlers.
    viewCountdownPhoneCode.setOnClickListener(null);
    viewCountdownPhoneCode = null;
    viewButtonActivate.setOnClickListener(null);
    viewButtonActivate = null;
  }
}
