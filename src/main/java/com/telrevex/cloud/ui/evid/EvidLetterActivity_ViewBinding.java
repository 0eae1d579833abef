/*
 * Wires EvidLetterActivity's annotated fields and its click handler to the layout in the Butter
 * Knife style. The constructor looks up each view by id in the given root, casts it to the field's
 * type and stores it in the activity. Five of these views get a debouncing listener that forwards
 * to the activity's onClick. Those five are also kept here so unbind can detach their listeners
 * and clear every field, after which a second unbind is refused.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidLetterActivity_ViewBinding implements Unbinder {
  private EvidLetterActivity target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View viewTvAddress;

  private View viewIvReduce;

  private View viewIvAdd;

  private View viewBtnApply;

  private View viewLayoutPerson;

  /**
   * Binds against the activity's decor view, so the content view must already be set.
   */
  @UiThread
  public EvidLetterActivity_ViewBinding(EvidLetterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidLetterActivity_ViewBinding(final EvidLetterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description names the field and the
    // method in that message.
    view = Utils.findRequiredView(source, R.id.tvAddress, "field 'tvAddress' and method 'onClick'");
    target.tvAddress = Utils.castView(view, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    viewTvAddress = view;
    // DebouncingOnClickListener lets one click through and drops further clicks until its posted
    // reset runs on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivLetter = Utils.findRequiredViewAsType(source, R.id.ivLetter, "field 'ivLetter'", ImageView.class);
    target.tvUnitPrice = Utils.findRequiredViewAsType(source, R.id.tvUnitPrice, "field 'tvUnitPrice'", TextView.class);
    target.tvCostNum = Utils.findRequiredViewAsType(source, R.id.tvCostNum, "field 'tvCostNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivReduce, "field 'ivReduce' and method 'onClick'");
    target.ivReduce = Utils.castView(view, R.id.ivReduce, "field 'ivReduce'", ImageView.class);
    viewIvReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAdd, "field 'ivAdd' and method 'onClick'");
    target.ivAdd = Utils.castView(view, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    viewIvAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvTotalPrice, "field 'tvTotalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnApply, "field 'btnApply' and method 'onClick'");
    target.btnApply = Utils.castView(view, R.id.btnApply, "field 'btnApply'", Button.class);
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvBuyLetterTips = Utils.findRequiredViewAsType(source, R.id.tvBuyLetterTips, "field 'tvBuyLetterTips'", TextView.class);
    target.tvPerson = Utils.findRequiredViewAsType(source, R.id.tvPerson, "field 'tvPerson'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layoutPerson, "field 'layoutPerson' and method 'onClick'");
    // layoutPerson is declared as a plain View, so it needs no cast.
    target.layoutPerson = view;
    viewLayoutPerson = view;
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
    EvidLetterActivity target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddress = null;
    target.ivLetter = null;
    target.tvUnitPrice = null;
    target.tvCostNum = null;
    target.ivReduce = null;
    target.ivAdd = null;
    target.tvTotalPrice = null;
    target.btnApply = null;
    target.tvBuyLetterTips = null;
    target.tvPerson = null;
    target.layoutPerson = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    viewTvAddress.setOnClickListener(null);
    viewTvAddress = null;
    viewIvReduce.setOnClickListener(null);
    viewIvReduce = null;
    viewIvAdd.setOnClickListener(null);
    viewIvAdd = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
    viewLayoutPerson.setOnClickListener(null);
    viewLayoutPerson = null;
  }
}
