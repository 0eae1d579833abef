/*
 * Connects a RegisterOrgInfoActivity's fields to the views in its layout and routes clicks from
 * two of those views back to the activity, as a ButterKnife Unbinder. The constructor looks up
 * every view by id and assigns it to the matching field on the activity. It also attaches
 * debounced click listeners to the phone-code countdown and the complete-register button. unbind()
 * undoes this: it clears the target, nulls every field it set and detaches both listeners, so it
 * may be called only once.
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

public class RegisterOrgInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. It is set to null in unbind(), and that null is how a second
   * unbind() call is detected and rejected.
   */
  private RegisterOrgInfoActivity target;

  /**
   * Kept apart from the typed field so unbind() can remove the click listener it was given.
   */
  private View viewPhoneCode;

  private View viewCompleteRegister;

  @UiThread
  public RegisterOrgInfoActivity_ViewBinding(RegisterOrgInfoActivity target) {
    // Uses the activity's window decor view as the root that every id lookup searches under.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterOrgInfoActivity_ViewBinding(final RegisterOrgInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent from the layout or the view is not of the
    // given class. The quoted description is used only in that failure message.
    target.tvOrgInfoTips = Utils.findRequiredViewAsType(source, R.id.text_view_info, "field 'tvOrgInfoTips'", TextView.class);
    target.tvOrgNameTips = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgNameTips'", TextView.class);
    target.tvOrgContactTips = Utils.findRequiredViewAsType(source, R.id.text_view_contact, "field 'tvOrgContactTips'", TextView.class);
    target.etOrgName = Utils.findRequiredViewAsType(source, R.id.et_org_name, "field 'etOrgName'", EditText.class);
    target.etOrgNum = Utils.findRequiredViewAsType(source, R.id.edit_text_org_num, "field 'etOrgNum'", EditText.class);
    target.etContactName = Utils.findRequiredViewAsType(source, R.id.edit_text_name, "field 'etContactName'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.edit_text_num, "field 'etPhone'", EditText.class);
    target.etPhoneCode = Utils.findRequiredViewAsType(source, R.id.edit_text_phonecode, "field 'etPhoneCode'", EditText.class);
    // Fetched as a plain View first because it needs both a typed field and a click listener;
    // castView then checks its type.
    view = Utils.findRequiredView(source, R.id.countdown_tv_phone_code, "field 'tvGetPhoneCode' and method 'onClick'");
    target.tvGetPhoneCode = Utils.castView(view, R.id.countdown_tv_phone_code, "field 'tvGetPhoneCode'", CountdownTextView.class);
    viewPhoneCode = view;
    // The debouncing listener swallows rapid repeat taps and forwards the first one to the
    // activity's onClick with the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {

        target.onClick(clickedView);
      }
    });

    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.text_view_email, "field 'tvEmail'", TextView.class);
    target.etEmailCode = Utils.findRequiredViewAsType(source, R.id.et_email_code, "field 'etEmailCode'", EditText.class);

    // Same pattern as the phone-code view: typed field, saved raw view, and a listener that
    // forwards to the same onClick.
    view = Utils.findRequiredView(source, R.id.button_complete_register, "field 'btnRegister' and method 'onClick'");
    target.btnRegister = Utils.castView(view,  R.id.button_complete_register, "field 'btnRegister'",  Button.class); viewCompleteRegister = view;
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
    RegisterOrgInfoActivity target = this.target;
    // Guards against double unbinding, since after the first call the stored target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even if the activity object outlives its
    // layout.
    target.tvOrgInfoTips = null;
    target.tvOrgNameTips = null;
    target.tvOrgContactTips = null;
    target.etOrgName = null;
    target.etOrgNum = null;
    target.etContactName = null;
    target.etPhone = null;
    target.etPhoneCode = null;
    target.tvGetPhoneCode = null;
    target.tvEmail = null;
    target.etEmailCode = null;
    target.btnRegister = null;

    // Removing the listener breaks the link from the view back to this binding and, through it, to
    // the activity.
    viewPhoneCode.setOnClickListener(null);
    viewPhoneCode = null;

    viewCompleteRegister.setOnClickListener(null);
    viewCompleteRegister = null;

  }
}
