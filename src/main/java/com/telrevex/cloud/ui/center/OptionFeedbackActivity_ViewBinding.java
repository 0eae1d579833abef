/*
 * Connects OptionFeedbackActivity's feedback field and submit button to views in its layout, and
 * routes the button's clicks through a debouncing listener to target.onClick. unbind reverses this
 * and may be called only once.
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

public class OptionFeedbackActivity_ViewBinding implements Unbinder {
  private OptionFeedbackActivity target;

  private View viewSubmit;

  @UiThread
  public OptionFeedbackActivity_ViewBinding(OptionFeedbackActivity target) {
    // With no source given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OptionFeedbackActivity_ViewBinding(final OptionFeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.etOption = Utils.findRequiredViewAsType(source, R.id.et_option, "field 'etOption'", EditText.class);
    // The submit button is both a field and a click source. It is found once, cast to Button for
    // btnSubmit, and kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.button_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.button_submit, "field 'btnSubmit'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OptionFeedbackActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOption = null;
    target.btnSubmit = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
