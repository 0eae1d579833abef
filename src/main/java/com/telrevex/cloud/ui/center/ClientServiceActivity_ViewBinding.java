/*
 * Connects ClientServiceActivity's two contact text views and its help click to views in the
 * layout. The one-argument constructor uses the window's decor view as the root. The two-argument
 * constructor looks up the views by id and routes taps on tv_help through a debouncing listener to
 * target.onClick. unbind clears the fields and listener, and a second call throws
 * IllegalStateException.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class ClientServiceActivity_ViewBinding implements Unbinder {
  private ClientServiceActivity target;

  /**
   * Keeps the help view so unbind can remove its click listener.
   */
  private View view2131296968;

  @UiThread
  public ClientServiceActivity_ViewBinding(ClientServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClientServiceActivity_ViewBinding(final ClientServiceActivity target, View source) {
    this.target = target;

    View view;
    target.tvNotaryContact = Utils.findRequiredViewAsType(source, R.id.tv_notary_contact, "field 'tvNotaryContact'", TextView.class);
    target.tvCompanyContact = Utils.findRequiredViewAsType(source, R.id.tv_company_contact, "field 'tvCompanyContact'", TextView.class);
    // tv_help is bound only for its click; no field in the activity holds it.
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'onClick'");
    view2131296968 = view;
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
    ClientServiceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // target is cleared first, so a repeated unbind hits the check above.
    this.target = null;

    target.tvNotaryContact = null;
    target.tvCompanyContact = null;

    view2131296968.setOnClickListener(null);
    view2131296968 = null;
  }
}
