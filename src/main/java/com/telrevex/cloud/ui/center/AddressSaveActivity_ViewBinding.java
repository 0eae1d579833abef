/*
 * Implements ButterKnife's Unbinder for AddressSaveActivity. It fills the four text fields, the
 * agreement image and the save button. It also routes clicks on the image, the save button and the
 * area row to the activity's onClick. unbind nulls every field and removes the three click
 * listeners, so the views no longer reference the activity.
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

public class AddressSaveActivity_ViewBinding implements Unbinder {
  private AddressSaveActivity target;

  private View viewAgree;

  private View viewSaveAddress;

  private View viewArea;

  @UiThread
  public AddressSaveActivity_ViewBinding(AddressSaveActivity target) {
    // Uses the decor view as the lookup root, so the activity's layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressSaveActivity_ViewBinding(final AddressSaveActivity target, View source) {
    this.target = target;

    View view;
    target.etReceiptName = Utils.findRequiredViewAsType(source, R.id.etReceiptName, "field 'etReceiptName'", EditText.class);
    target.etReceiptNum = Utils.findRequiredViewAsType(source, R.id.etReceiptNum, "field 'etReceiptNum'", EditText.class);
    target.tvReceiptArea = Utils.findRequiredViewAsType(source, R.id.tvReceiptArea, "field 'tvReceiptArea'", TextView.class);
    target.etReceiptAddress = Utils.findRequiredViewAsType(source, R.id.etReceiptAddress, "field 'etReceiptAddress'", EditText.class);
    // ivAgree and btnSaveAddress are both fields and click sources, so each is found once, cast to
    // its type, and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.ivAgree, "field 'ivAgree' and method 'onClick'");
    target.ivAgree = Utils.castView(view, R.id.ivAgree, "field 'ivAgree'", ImageView.class);
    viewAgree = view;
    // DebouncingOnClickListener ignores further clicks until its queued re-enable runs on the main
    // thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSaveAddress, "field 'btnSaveAddress' and method 'onClick'");
    target.btnSaveAddress = Utils.castView(view, R.id.btnSaveAddress, "field 'btnSaveAddress'", Button.class);
    viewSaveAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The area row has no field, only a click handler, so just the view is kept.
    view = Utils.findRequiredView(source, R.id.layoutArea, "method 'onClick'");
    viewArea = view;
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
    AddressSaveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etReceiptName = null;
    target.etReceiptNum = null;
    target.tvReceiptArea = null;
    target.etReceiptAddress = null;
    target.ivAgree = null;
    target.btnSaveAddress = null;

    // Clearing the listeners drops the anonymous listeners' reference to the activity.
    viewAgree.setOnClickListener(null);
    viewAgree = null;
    viewSaveAddress.setOnClickListener(null);
    viewSaveAddress = null;
    viewArea.setOnClickListener(null);
    viewArea = null;
  }
}
