/*
 * Connects RechargeActivity's annotated fields and click handler to views under a root view. The
 * constructor finds each required view by id, casts it where a type is needed and stores it in the
 * target's field. The balance text and the recharge button also get debounced click listeners that
 * call target.onClick. unbind reverses this: it clears the fields and both listeners.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class RechargeActivity_ViewBinding implements Unbinder {
    private RechargeActivity target;

    private View tvBalanceView;
    private View btnRechargeView;

    @UiThread
    public RechargeActivity_ViewBinding(RechargeActivity target) {
        // Uses the window's decor view as the search root, so the activity's layout must already
        // be set; every lookup is required.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RechargeActivity_ViewBinding(final RechargeActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_balance, "field 'tvBalance' and method 'onClick'");
        target.tvBalance = Utils.castView(view, R.id.tv_balance, "field 'tvBalance'", TextView.class);
        // These two views are kept so unbind can remove their click listeners.
        tvBalanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tvEmptyTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvEmptyTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_add_money, "field 'btnRecharge' and method 'onClick'");
        target.btnRecharge = Utils.castView(view, R.id.button_add_money, "field 'btnRecharge'", Button.class);
        btnRechargeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.layoutData = Utils.findRequiredView(source, R.id.layout_data, "field 'layoutData'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_recharge, "field 'recyclerView'", RecyclerView.class);
        target.layoutButton = Utils.findRequiredView(source, R.id.layout_button, "field 'layoutButton'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before anything else, so a second unbind call hits the check above and
        // throws.
        this.target = null;

        target.tvBalance = null;
        target.tvEmptyTips = null;
        target.btnRecharge = null;
        target.layoutData = null;
        target.recyclerView = null;
        target.layoutButton = null;

        tvBalanceView.setOnClickListener(null);
        tvBalanceView = null;
        btnRechargeView.setOnClickListener(null);
        btnRechargeView = null;
    }
}
