/*
 * Binds EvidRemarkActivity's remark EditText and change button, routing button clicks through a
 * debouncing listener to the activity's onClick. unbind clears both fields and the listener, and
 * it may run only once.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidRemarkActivity_ViewBinding implements Unbinder {
  private EvidRemarkActivity target;

  /**
   * Holds the btnChange view so that unbind can remove its listener.
   */
  private View view2131296309;

  @UiThread
  public EvidRemarkActivity_ViewBinding(EvidRemarkActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EvidRemarkActivity_ViewBinding(final EvidRemarkActivity target, View source) {
    this.target = target;

    View view;
    target.mEtRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'mEtRemark'", EditText.class);
    // mBtnChange is typed as View, so the found view is assigned without a cast.
    view = Utils.findRequiredView(source, R.id.btnChange, "field 'mBtnChange' and method 'onClick'");
    target.mBtnChange = view;
    view2131296309 = view;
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
    EvidRemarkActivity target = this.target;
    // A second unbind call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtRemark = null;
    target.mBtnChange = null;

    view2131296309.setOnClickListener(null);
    view2131296309 = null;
  }
}
