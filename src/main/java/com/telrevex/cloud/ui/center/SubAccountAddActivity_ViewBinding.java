/*
 * Binds the add-account screen's views into the activity's fields and routes clicks on the
 * delete-state icon and the save button to the activity's onClick. The constructor looks up each
 * required view under a root view, casts it and stores it on the target. It also keeps the two
 * clickable views so unbind can detach their listeners. unbind may be called only once, and
 * afterwards the target's view fields are null.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SubAccountAddActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private SubAccountAddActivity target;

  private View viewDeleteState;

  private View viewSave;

  @UiThread
  public SubAccountAddActivity_ViewBinding(SubAccountAddActivity target) {
    // The decor view is the window's root, so every id in the activity's content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountAddActivity_ViewBinding(final SubAccountAddActivity target, View source) {
    this.target = target;

    View view;
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'etAccount'", EditText.class);
    target.tvPrimaryAccount = Utils.findRequiredViewAsType(source, R.id.tvPrimaryAccount, "field 'tvPrimaryAccount'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
    // The view is held in a local first because it is both cast into the field and given the
    // listener below.
    view = Utils.findRequiredView(source, R.id.ivDeleteState, "field 'ivDeleteState' and method 'onClick'");
    target.ivDeleteState = Utils.castView(view, R.id.ivDeleteState, "field 'ivDeleteState'", ImageView.class);
    viewDeleteState = view;
    // The anonymous listener captures target, so it keeps the activity reachable until unbind
    // removes it; rapid repeat clicks are debounced.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewSave = view;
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
    SubAccountAddActivity target = this.target;
    // Clearing target before the clean-up makes a second unbind throw instead of running on
    // already nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etAccount = null;
    target.tvPrimaryAccount = null;
    target.etName = null;
    target.etNum = null;
    target.ivDeleteState = null;
    target.btnSave = null;

    viewDeleteState.setOnClickListener(null);
    viewDeleteState = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
  }
}
