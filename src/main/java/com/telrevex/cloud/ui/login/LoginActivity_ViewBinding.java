/*
 * Connects LoginActivity's bound fields to views in its layout and routes clicks on five of them
 * to the activity's onClick, through listeners that ignore rapid repeat clicks. Binding must
 * happen after the layout is set, because findRequiredView throws when an id is not found. unbind
 * reverses everything exactly once. Each view with a listener is also kept in a field of this
 * class, so the listener can still be detached after the activity's fields are nulled.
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;
  private View personView;
  private View businessView;
  private View loginButtonView;
  private View codeView;
  private View forgetView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout_person, "field 'mBtnPerson' and method 'onClick'");
    target.mBtnPerson = view;
    personView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_business, "field 'mBtnBusiness' and method 'onClick'");
    target.mBtnBusiness = view;
    businessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.edit_text_account, "field 'mEtAccount'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_pwd, "field 'mEtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_login, "field 'mBtnLogin' and method 'onClick'");
    // The login button is looked up as a plain View for the listener and cast to Button for the
    // field; castView throws with the id and field name if the layout holds another type there.
    target.mBtnLogin = Utils.castView(view, R.id.button_login, "field 'mBtnLogin'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_msg_check_login, "field 'mCodeView' and method 'onClick'");
    target.mCodeView = view;
    codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_view_forget_pwd, "field 'mForgetView' and method 'onClick'");
    target.mForgetView = view;
    forgetView = view;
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
    LoginActivity target = this.target;
    // target doubles as the "still bound" flag: it is cleared next, so a second unbind throws
    // instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPerson = null;
    target.mBtnBusiness = null;
    target.mEtAccount = null;
    target.mEtPassword = null;
    target.mBtnLogin = null;
    target.mCodeView = null;
    target.mForgetView = null;

    // Listeners are removed through the references saved here, since the activity's fields were
    // already cleared above.
    personView.setOnClickListener(null);
    personView = null;
    businessView.setOnClickListener(null);
    businessView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    codeView.setOnClickListener(null);
    codeView = null;
    forgetView.setOnClickListener(null);
    forgetView = null;
  }
}
