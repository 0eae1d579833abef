/*
 * Connects OrgContactChangeActivity's annotated fields and its onClick handler to the views in its
 * layout, and reverses that link on unbind. Text fields and the image code view are looked up by
 * id and cast in one step. The countdown and save buttons are also kept here so their click
 * listeners can be removed later. Both buttons send clicks through debouncing listeners into the
 * same onClick.
 */
package com.telrevex.cloud.ui.center;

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

public class OrgContactChangeActivity_ViewBinding implements Unbinder {
  private OrgContactChangeActivity target;

  private View btnCodeView;
  private View btnSaveView;

  @UiThread
  public OrgContactChangeActivity_ViewBinding(OrgContactChangeActivity target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgContactChangeActivity_ViewBinding(final OrgContactChangeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing or the view has a different
    // type, rather than failing later on first use.
    target.tvAccountTips = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccountTips'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.edit_view_password, "field 'etPassword'", EditText.class);
    target.etContact = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'etContact'", EditText.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etNum'", EditText.class);
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.countdown_phone_code, "field 'btnCode' and method 'onClick'");
    target.btnCode = Utils.castView(view, R.id.countdown_phone_code, "field 'btnCode'", CountdownTextView.class);
    btnCodeView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // doesn't run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imageCodeView = Utils.findRequiredViewAsType(source, R.id.imageCodeView, "field 'imageCodeView'", ImageCodeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgContactChangeActivity target = this.target;
    // Throws on a second call, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccountTips = null;
    target.etPassword = null;
    target.etContact = null;
    target.etNum = null;
    target.etPhoneCode = null;
    target.btnCode = null;
    target.btnSave = null;
    target.imageCodeView = null;

    // The listeners are removed from the kept button views so they no longer reference the
    // activity.
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
