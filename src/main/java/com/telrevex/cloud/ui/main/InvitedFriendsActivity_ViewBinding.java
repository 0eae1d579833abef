/*
 * Connects InvitedFriendsActivity to its layout. The constructor finds each required view under
 * the source view, stores it in the activity's fields, and attaches click listeners that forward
 * to onCLick. unbind reverses this by nulling the fields and detaching the listeners. A binding
 * can be unbound only once.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InvitedFriendsActivity_ViewBinding implements Unbinder {
  private InvitedFriendsActivity target;

  /**
   * The clickable views are kept so that unbind can remove their listeners.
   */
  private View view2131296649;

  private View view2131296348;

  private View view2131296645;

  @UiThread
  public InvitedFriendsActivity_ViewBinding(InvitedFriendsActivity target) {
    // Searches from the window's decor view, so the layout must already be set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InvitedFriendsActivity_ViewBinding(final InvitedFriendsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has the wrong type. The quoted string names the field
    // in that error.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.tvRewardPoints = Utils.findRequiredViewAsType(source, R.id.tv_reward_points, "field 'tvRewardPoints'", TextView.class);
    target.tvFamiliarNum = Utils.findRequiredViewAsType(source, R.id.tv_familiar_friends_num, "field 'tvFamiliarNum'", TextView.class);
    target.tvKnownFriends = Utils.findRequiredViewAsType(source, R.id.tv_know_friends_num, "field 'tvKnownFriends'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_familiar_friends, "method 'onCLick'");
    view2131296649 = view;
    // The debouncing listener delivers a rapid double tap as one click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "method 'onCLick'");
    view2131296348 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_know_friends, "method 'onCLick'");
    view2131296645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitedFriendsActivity target = this.target;
    // A second unbind throws here instead of touching fields that have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshLayout = null;
    target.tvRewardPoints = null;
    target.tvFamiliarNum = null;
    target.tvKnownFriends = null;

    // Removing the listeners stops them from holding on to the activity through the captured
    // target.
    view2131296649.setOnClickListener(null);
    view2131296649 = null;
    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296645.setOnClickListener(null);
    view2131296645 = null;
  }
}
