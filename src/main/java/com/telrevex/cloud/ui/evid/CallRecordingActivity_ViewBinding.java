/*
 * Connects CallRecordingActivity to its layout. It looks up six views into the activity's fields
 * and forwards clicks from four views to onClick. It also forwards touches on the delete view to
 * onTouch. It keeps those five views so unbind can detach their listeners. unbind may run only
 * once; a second call throws.
 */
package com.telrevex.cloud.ui.evid;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CallRecordingActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the bindings as released.
   */
  private CallRecordingActivity target;

  private View view2131296700;

  private View view2131296387;

  private View view2131296372;

  private View view2131296351;

  private View view2131296572;

  @UiThread
  public CallRecordingActivity_ViewBinding(CallRecordingActivity target) {
    // Uses the window's decor view, so every id is searched across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CallRecordingActivity_ViewBinding(final CallRecordingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, if the id is missing or has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mKeyView = Utils.findRequiredViewAsType(source, R.id.recycler_view_key, "field 'mKeyView'", RecyclerView.class);
    target.mNumberView = Utils.findRequiredViewAsType(source, R.id.input_number, "field 'mNumberView'", EditText.class);
    target.mKeyLayout = Utils.findRequiredView(source, R.id.key_layout, "field 'mKeyLayout'");
    target.mCallMobile = Utils.findRequiredViewAsType(source, R.id.main_call_mobile, "field 'mCallMobile'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.open_layout, "method 'onClick'");
    view2131296700 = view;
    // DebouncingOnClickListener ignores a second click in quick succession, so a double tap runs
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close_key, "method 'onClick'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_layout, "method 'onClick'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_switch_phone, "method 'onClick'");
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onTouch'");
    view2131296572 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The activity's result decides whether the touch is consumed; onTouch returns true in all
        // cases, so the delete view receives the whole gesture, UP included.
        return target.onTouch(p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallRecordingActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mKeyView = null;
    target.mNumberView = null;
    target.mKeyLayout = null;
    target.mCallMobile = null;
    target.mRefreshLayout = null;

    // Removing the listeners drops their references to the activity.
    view2131296700.setOnClickListener(null);
    view2131296700 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
    view2131296572.setOnTouchListener(null);
    view2131296572 = null;
  }
}
