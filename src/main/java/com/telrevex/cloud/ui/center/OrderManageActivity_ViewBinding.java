/*
 * Connects OrderManageActivity's annotated fields and its onCheckChange handler to the views in
 * its layout, and undoes that link on unbind. The constructor looks up each view by id and casts
 * it into the activity field. It keeps the three radio buttons so their listeners can be removed
 * later, and forwards every check change to onCheckChange. unbind can succeed only once per
 * instance.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SearchLayout;

public class OrderManageActivity_ViewBinding implements Unbinder {
  private OrderManageActivity target;

  private View btnGzsView;
  private View btnBgzsView;
  private View btnBghView;

  @UiThread
  public OrderManageActivity_ViewBinding(OrderManageActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderManageActivity_ViewBinding(final OrderManageActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent, findRequiredView fails with the quoted text, which names the field and
    // method that needed the view.
    view = Utils.findRequiredView(source, R.id.btn_gzs, "field 'btnGzs' and method 'onCheckChange'");
    target.btnGzs = Utils.castView(view, R.id.btn_gzs, "field 'btnGzs'", RadioButton.class);
    btnGzsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // All three buttons forward to the same handler, which tells them apart by view id.
        target.onCheckChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bgzs, "field 'btnBgzs' and method 'onCheckChange'");
    target.btnBgzs = Utils.castView(view, R.id.btn_bgzs, "field 'btnBgzs'", RadioButton.class);
    btnBgzsView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckChange(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bgh, "field 'btnBgh' and method 'onCheckChange'");
    target.btnBgh = Utils.castView(view, R.id.btn_bgh, "field 'btnBgh'", RadioButton.class);
    btnBghView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckChange(p0, p1);
      }
    });
    target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchLayout'", SearchLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderManageActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields and the listeners drops every reference between this binding
    // and the activity.
    target.btnGzs = null;
    target.btnBgzs = null;
    target.btnBgh = null;
    target.mSearchLayout = null;

    ((CompoundButton) btnGzsView).setOnCheckedChangeListener(null);
    btnGzsView = null;
    ((CompoundButton) btnBgzsView).setOnCheckedChangeListener(null);
    btnBgzsView = null;
    ((CompoundButton) btnBghView).setOnCheckedChangeListener(null);
    btnBghView = null;
  }
}
