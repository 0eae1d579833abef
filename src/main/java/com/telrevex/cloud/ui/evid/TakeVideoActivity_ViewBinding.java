/*
 * Binds TakeVideoActivity's views: the constructor finds the surface, time label and start/stop
 * button in a source view, sets them on the activity, and sends button clicks through a debouncing
 * listener to onClick. unbind clears them and may run only once.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class TakeVideoActivity_ViewBinding implements Unbinder {
  private TakeVideoActivity target;

  private View viewStartAndStop;

  @UiThread
  public TakeVideoActivity_ViewBinding(TakeVideoActivity target) {
    // By default the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TakeVideoActivity_ViewBinding(final TakeVideoActivity target, View source) {
    this.target = target;

    View view;
    target.surfaceview = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceview'", SurfaceView.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'textViewTime'", TextView.class);
    // findRequiredView throws, naming the field and method, if the button id is missing.
    view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'btnStartOrStop' and method 'onClick'");
    target.btnStartOrStop = Utils.castView(view, R.id.button_start_and_stop, "field 'btnStartOrStop'", ImageView.class);
    viewStartAndStop = view;
    // Debouncing ignores repeat clicks until the listener re-enables, so one tap reaches onClick
    // once.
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
    TakeVideoActivity target = this.target;
    // Calling unbind again throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceview = null;
    target.textViewTime = null;
    target.btnStartOrStop = null;

    // Removing the listener releases the view's hold on the activity.
    viewStartAndStop.setOnClickListener(null);
    viewStartAndStop = null;
  }
}
