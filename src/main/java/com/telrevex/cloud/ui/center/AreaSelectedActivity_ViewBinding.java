/*
 * Butter Knife binding for AreaSelectedActivity: the constructors look up R.id.recycler_view in
 * the given view and assign it to the activity's recyclerView field, and unbind clears that field
 * once.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class AreaSelectedActivity_ViewBinding implements Unbinder 
{
  private AreaSelectedActivity target;

  @UiThread
  public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target) 
  {
    // Without an explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaSelectedActivity_ViewBinding(AreaSelectedActivity target, View source) 
  {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() 
  {
    AreaSelectedActivity target = this.target;
    if (target == null) 
    {
    	// A second unbind finds target already null and fails here.
    	throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.recyclerView = null;
  }
}
