/*
 * Binds PersonRealNameActivity's two text fields and submit button from its layout, and routes
 * submit clicks to the activity's onClick through a debouncing listener. unbind clears the fields
 * and the listener, and throws if called a second time.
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

public class PersonRealNameActivity_ViewBinding implements Unbinder {
  private PersonRealNameActivity target;

  private View viewBtnSubmit;

  @UiThread
  public PersonRealNameActivity_ViewBinding(PersonRealNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonRealNameActivity_ViewBinding(final PersonRealNameActivity target, View source) {
    this.target = target;

    View view;
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etIdNum = Utils.findRequiredViewAsType(source, R.id.et_id_num, "field 'etIdNum'", EditText.class);
    // The submit button is both a field and a click target, so it is found once, cast for the
    // field and kept in viewBtnSubmit, which unbind uses after clearing the activity's field.
    view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    viewBtnSubmit = view;
    // Ignores a click that arrives before the reset posted by the previous click has run on the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonRealNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etIdNum = null;
    target.btnSubmit = null;

    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
