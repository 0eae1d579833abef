/*
 * Butter Knife binding for BillActivity: the constructor assigns the refresh layout, recycler view
 * and tips view to the activity's fields, and sends clicks on the tips view to its onClick. unbind
 * clears those fields and removes the click listener, and fails if called a second time.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class BillActivity_ViewBinding implements Unbinder 
{
  private BillActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's field is cleared.
   */
  private View tvTipsView;

  @UiThread
  public BillActivity_ViewBinding(BillActivity target) 
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BillActivity_ViewBinding(final BillActivity target, View source) 
  {
    this.target = target;

    View view;
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", TwinklingRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the tvTips field and the click binding.
    view = Utils.findRequiredView(source, R.id.tv_tips, "field 'tvTips' and method 'onClick'");
    target.tvTips = Utils.castView(view, R.id.tv_tips, "field 'tvTips'", TextView.class);
    tvTipsView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() 
    {
      @Override
      public void doClick(View clickedView)
      {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() 
  {
    BillActivity target = this.target;
    if (target == null) 
    {
    	throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.tvTips = null;

    // Removing the listener stops it from holding the activity after unbind.
    tvTipsView.setOnClickListener(null);
    tvTipsView = null;
  }
}
