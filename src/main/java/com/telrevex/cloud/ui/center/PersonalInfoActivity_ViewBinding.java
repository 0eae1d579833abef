/*
 * Binds PersonalInfoActivity's form views to its fields and routes clicks from five views to the
 * activity's one onClick(View): the type text and arrow, the area text and arrow, and the save
 * button. Views that are both fields and click targets are found once, cast for the field and also
 * kept here. unbind can then remove their listeners after it has nulled the activity's fields.
 * iv_area has no activity field and is held only by this binding. A second unbind throws because
 * the first already cleared target.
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

public class PersonalInfoActivity_ViewBinding implements Unbinder {
  private PersonalInfoActivity target;

  private View viewTvIdType;

  private View viewTvArea;

  private View viewIvIdType;

  private View viewBtnSave;

  private View viewIvArea;

  @UiThread
  public PersonalInfoActivity_ViewBinding(PersonalInfoActivity target) {
    // Searches the whole window hierarchy from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonalInfoActivity_ViewBinding(final PersonalInfoActivity target, View source) {
    this.target = target;

    View view;
    // A lookup fails with an error quoting the description when the id is missing or the view has
    // the wrong type.
    target.etPersonalName = Utils.findRequiredViewAsType(source, R.id.et_personal_name, "field 'etPersonalName'", EditText.class);
    target.etIdNum = Utils.findRequiredViewAsType(source, R.id.et_id_num, "field 'etIdNum'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_id_type, "field 'tvIdType' and method 'onClick'");
    target.tvIdType = Utils.castView(view, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    viewTvIdType = view;
    // Each debouncing listener ignores a click that arrives before the reset posted by the
    // previous click has run on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_area, "field 'tvArea' and method 'onClick'");
    target.tvArea = Utils.castView(view, R.id.tv_area, "field 'tvArea'", TextView.class);
    viewTvArea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_id_type, "field 'ivIdType' and method 'onClick'");
    target.ivIdType = Utils.castView(view, R.id.iv_id_type, "field 'ivIdType'", ImageView.class);
    viewIvIdType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivSignature = Utils.findRequiredViewAsType(source, R.id.ivSignature, "field 'ivSignature'", ImageView.class);
    // Only a click target, so this reference is the one unbind needs to remove its listener.
    view = Utils.findRequiredView(source, R.id.iv_area, "method 'onClick'");
    viewIvArea = view;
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
    PersonalInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the binding stops holding the activity and any later unbind throws.
    this.target = null;

    target.etPersonalName = null;
    target.etIdNum = null;
    target.etAddress = null;
    target.tvIdType = null;
    target.tvArea = null;
    target.ivIdType = null;
    target.btnSave = null;
    target.ivSignature = null;

    // Uses the binding's own view references, because the activity's fields are already null at
    // this point.
    viewTvIdType.setOnClickListener(null);
    viewTvIdType = null;
    viewTvArea.setOnClickListener(null);
    viewTvArea = null;
    viewIvIdType.setOnClickListener(null);
    viewIvIdType = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewIvArea.setOnClickListener(null);
    viewIvArea = null;
  }
}
