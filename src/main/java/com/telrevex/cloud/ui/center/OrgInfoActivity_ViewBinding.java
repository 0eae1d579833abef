/*
 * Binds the views of OrgInfoActivity's layout to the activity's fields and routes clicks from four
 * views to the activity's single onClick(View), then undoes both in unbind. The constructor looks
 * up each view by resource id and casts it where a typed field needs one. It keeps its own
 * references to the clickable views so unbind can remove their listeners after the activity's
 * fields are cleared. Each binding can be unbound once: a second unbind finds target already null
 * and throws.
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

public class OrgInfoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is also how a repeated unbind
   * is detected.
   */
  private OrgInfoActivity target;

  /**
   * Clickable views are held here rather than read back from the activity, because
   * layout_portrait, layout_area and tv_change_contact have no activity field, and unbind nulls
   * btnSave before it removes listeners.
   */
  private View viewBtnSave;

  private View viewLayoutPortrait;

  private View viewLayoutArea;

  private View viewTvChangeContact;

  @UiThread
  public OrgInfoActivity_ViewBinding(OrgInfoActivity target) {
    // Searches from the window's decor view, so any view in the activity's whole hierarchy can be
    // found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgInfoActivity_ViewBinding(final OrgInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error quoting the description string when the id is
    // absent from the layout or the view has a different type.
    target.ivPortrait = Utils.findRequiredViewAsType(source, R.id.iv_portrait, "field 'ivPortrait'", ImageView.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgName'", TextView.class);
    target.tvIdNum = Utils.findRequiredViewAsType(source, R.id.tv_id_num, "field 'tvIdNum'", TextView.class);
    target.tvIdType = Utils.findRequiredViewAsType(source, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvArea = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tvArea'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    // button_save is both a field and a click target, so it is found once as a plain View, cast
    // for the field, and also kept in viewBtnSave.
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    // The debouncing listener ignores a click that arrives before the reset posted by the previous
    // click has run on the main thread; all four listeners call the same activity method, which
    // must branch on v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutEmail = Utils.findRequiredView(source, R.id.layout_email, "field 'layoutEmail'");
    target.ivSignature = Utils.findRequiredViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    // These three views are only click targets, so no activity field is set and the reference kept
    // here is the only handle unbind has on them.
    view = Utils.findRequiredView(source, R.id.layout_portrait, "method 'onClick'");
    viewLayoutPortrait = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_area, "method 'onClick'");
    viewLayoutArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_contact, "method 'onClick'");
    viewTvChangeContact = view;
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
    OrgInfoActivity target = this.target;
    // A second unbind lands here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPortrait = null;
    target.tvAccount = null;
    target.tvOrgName = null;
    target.tvIdNum = null;
    target.tvIdType = null;
    target.tvEmail = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvArea = null;
    target.etAddress = null;
    target.btnSave = null;
    target.layoutEmail = null;
    target.ivSignature = null;

    // Listeners are removed through the binding's own references, since the activity's btnSave was
    // nulled above and the other three views were never stored on the activity.
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewLayoutPortrait.setOnClickListener(null);
    viewLayoutPortrait = null;
    viewLayoutArea.setOnClickListener(null);
    viewLayoutArea = null;
    viewTvChangeContact.setOnClickListener(null);
    viewTvChangeContact = null;
  }
}
