/*
 * Wires the detail screen's views into the activity's fields and sends clicks on five views to the
 * activity's single onClick, which tells them apart by id. The five views are the delete-state
 * icon, the save button and the three state options. Every lookup is required, so a layout missing
 * any of these ids fails when binding rather than later. The clickable views are kept in fields so
 * that unbind can remove their listeners after nulling the activity's view references. unbind
 * works once and throws if it is repeated.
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

public class SubAccountDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks bindings that were already released.
   */
  private SubAccountDetailActivity target;

  private View viewDeleteState;

  private View viewSave;

  private View viewDisable;

  private View viewEnabled;

  private View viewFreeze;

  @UiThread
  public SubAccountDetailActivity_ViewBinding(SubAccountDetailActivity target) {
    // Using the decor view makes the whole window the search root for the ids below.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubAccountDetailActivity_ViewBinding(final SubAccountDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", EditText.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
    // The description names both the field and the method, so a missing view reports what it was
    // needed for.
    view = Utils.findRequiredView(source, R.id.ivDeleteState, "field 'ivDeleteState' and method 'onClick'");
    target.ivDeleteState = Utils.castView(view, R.id.ivDeleteState, "field 'ivDeleteState'", ImageView.class);
    viewDeleteState = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.ivEnabled = Utils.findRequiredViewAsType(source, R.id.iv_enabled, "field 'ivEnabled'", ImageView.class);
    target.ivUnEnabled = Utils.findRequiredViewAsType(source, R.id.iv_un_enabled, "field 'ivUnEnabled'", ImageView.class);
    target.ivDisable = Utils.findRequiredViewAsType(source, R.id.iv_disable, "field 'ivDisable'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The state section and the three option layouts are plain Views, so they need no cast; the
    // section itself gets no click listener.
    target.layoutAccountState = Utils.findRequiredView(source, R.id.layout_account_state, "field 'layoutAccountState'");
    view = Utils.findRequiredView(source, R.id.layout_disable, "field 'layoutDisable' and method 'onClick'");
    target.layoutDisable = view;
    viewDisable = view;
    // Each listener captures target and goes through a debouncing listener, so a quick repeat tap
    // is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_enabled, "field 'layoutEnable' and method 'onClick'");
    target.layoutEnable = view;
    viewEnabled = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_un_enabled, "field 'layoutFreeze' and method 'onClick'");
    target.layoutFreeze = view;
    viewFreeze = view;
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
    SubAccountDetailActivity target = this.target;
    // Nulling target before the clean-up makes any second call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccount = null;
    target.etName = null;
    target.etNum = null;
    target.ivDeleteState = null;
    target.ivEnabled = null;
    target.ivUnEnabled = null;
    target.ivDisable = null;
    target.btnSave = null;
    target.layoutAccountState = null;
    target.layoutDisable = null;
    target.layoutEnable = null;
    target.layoutFreeze = null;

    // Removing the listeners drops the references the anonymous listeners hold to the activity.
    viewDeleteState.setOnClickListener(null);
    viewDeleteState = null;
    viewSave.setOnClickListener(null);
    viewSave = null;
    viewDisable.setOnClickListener(null);
    viewDisable = null;
    viewEnabled.setOnClickListener(null);
    viewEnabled = null;
    viewFreeze.setOnClickListener(null);
    viewFreeze = null;
  }
}
