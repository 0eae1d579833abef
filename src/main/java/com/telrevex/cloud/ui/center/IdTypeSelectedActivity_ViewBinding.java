/*
 * Finds the required RecyclerView in IdTypeSelectedActivity's layout and assigns it to the
 * activity's field. unbind clears that field and refuses to run a second time.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class IdTypeSelectedActivity_ViewBinding implements Unbinder {
  private IdTypeSelectedActivity target;

  @UiThread
  public IdTypeSelectedActivity_ViewBinding(IdTypeSelectedActivity target) {
    // With no source given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdTypeSelectedActivity_ViewBinding(IdTypeSelectedActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_id_type, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IdTypeSelectedActivity target = this.target;
    // Throws on a second unbind, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
