/*
 * Connects RelationshipAddActivity's annotated fields and click handler to the views of its
 * layout. The constructor looks up each view by id, assigns the seven fields and sets five click
 * listeners that all forward to target.onClick, which then branches on the view id. unbind
 * reverses this by clearing the fields and listeners, and can succeed only once per instance.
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

public class RelationshipAddActivity_ViewBinding implements Unbinder {
  private RelationshipAddActivity target;

  /**
   * Kept only so unbind can detach the listeners; the two icon views have no field in the
   * activity.
   */
  private View viewTvIdType;

  private View viewTvArea;

  private View viewButtonSave;

  private View viewIvIdType;

  private View viewIvArea;

  @UiThread
  public RelationshipAddActivity_ViewBinding(RelationshipAddActivity target) {
    // Uses the window's decor view as the root, so it must run after the activity has set its
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RelationshipAddActivity_ViewBinding(final RelationshipAddActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing or the view has the wrong type, naming the field
    // in the message.
    target.etPersonalName = Utils.findRequiredViewAsType(source, R.id.et_personal_name, "field 'etPersonalName'", EditText.class);
    target.etRelation = Utils.findRequiredViewAsType(source, R.id.et_relation, "field 'etRelation'", EditText.class);
    target.etIdNum = Utils.findRequiredViewAsType(source, R.id.et_id_num, "field 'etIdNum'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_id_type, "field 'tvIdType' and method 'onClick'");
    target.tvIdType = Utils.castView(view, R.id.tv_id_type, "field 'tvIdType'", TextView.class);
    viewTvIdType = view;
    // A debouncing listener ignores a click that arrives before the previous one has been handled,
    // which limits double submissions from fast taps.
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
    view = Utils.findRequiredView(source, R.id.button_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.button_save, "field 'btnSave'", Button.class);
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The icon beside the ID type label opens the same picker as the label, since onClick treats
    // both ids alike.
    view = Utils.findRequiredView(source, R.id.iv_id_type, "method 'onClick'");
    viewIvIdType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    RelationshipAddActivity target = this.target;
    // A second unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after unbinding; any later use of
    // them in the activity fails with a null reference.
    target.etPersonalName = null;
    target.etRelation = null;
    target.etIdNum = null;
    target.etAddress = null;
    target.tvIdType = null;
    target.tvArea = null;
    target.btnSave = null;

    // Listeners are removed so the views stop referencing the activity through the forwarding
    // callbacks.
    viewTvIdType.setOnClickListener(null);
    viewTvIdType = null;
    viewTvArea.setOnClickListener(null);
    viewTvArea = null;
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
    viewIvIdType.setOnClickListener(null);
    viewIvIdType = null;
    viewIvArea.setOnClickListener(null);
    viewIvArea = null;
  }
}
