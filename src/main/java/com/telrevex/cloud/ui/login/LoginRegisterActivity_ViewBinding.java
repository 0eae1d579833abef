/*
 * Wires LoginRegisterActivity. Only the overlay becomes a field, while the overlay and four
 * buttons each get a debounced listener that calls onClick. Views without a field are still kept
 * here so unbind can detach their listeners. unbind clears the one field and all five listeners,
 * and throws if bindings were already cleared.
 */
package com.telrevex.cloud.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class LoginRegisterActivity_ViewBinding implements Unbinder {
  private LoginRegisterActivity target;
  private View layoutView;
  private View loginView;
  private View registerView;
  private View personRegisterView;
  private View orgRegisterView;

  @UiThread
  public LoginRegisterActivity_ViewBinding(LoginRegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginRegisterActivity_ViewBinding(final LoginRegisterActivity target, View source) {
    this.target = target;

    View view;
    // The overlay is both a field and a click target, so a tap on its background reaches the
    // register_layout case and hides it.
    view = Utils.findRequiredView(source, R.id.register_layout, "field 'mLayout' and method 'onClick'");
    target.mLayout = view;
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are bound for clicks only. findRequiredView still throws if an id is missing
    // from the layout; the register button that initViews may hide still exists, so binding it
    // works.
    view = Utils.findRequiredView(source, R.id.button_login, "method 'onClick'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_register, "method 'onClick'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_register_person, "method 'onClick'");
    personRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_view_register_organization, "method 'onClick'");
    orgRegisterView = view;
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
    LoginRegisterActivity target = this.target;
    // target is the "still bound" flag and is cleared right away, so a repeated unbind throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mLayout is the only field this binding assigned, so it is the only one to clear.
    target.mLayout = null;

    // Each of the five saved views has its listener removed and its reference dropped.
    layoutView.setOnClickListener(null);
    layoutView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    personRegisterView.setOnClickListener(null);
    personRegisterView = null;
    orgRegisterView.setOnClickListener(null);
    orgRegisterView = null;
  }
}
