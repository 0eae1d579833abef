/*
 * Binds CenterFragment's views through ButterKnife. The constructor finds each required view by id
 * in the source view and assigns it to the fragment's field, and it attaches debouncing click
 * listeners that forward to the fragment's onClick. Each clickable view is kept, including the
 * three that have no field, so unbind can remove its listener. unbind nulls the fragment's fields
 * and the listeners, and a second call throws.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CenterFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and unbind checks that to reject a second call.
     */
    private CenterFragment target;

    /**
     * Held separately because text_view_recharge, text_view_bill and fl_money have no field on the
     * fragment, yet their listeners still need clearing.
     */
    private View viewImageViewAvtar;
    private View viewQrCode;
    private View viewLayoutJifen;
    private View viewTextViewRecharge;
    private View viewTextViewBill;
    private View viewFlMoney;

    @UiThread
    public CenterFragment_ViewBinding(final CenterFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
        // quoted text names the field in that error.
        target.mRefreshLayout = Utils.findRequiredViewAsType(
                source, R.id.refresh_layout, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
        target.mTopView = Utils.findRequiredViewAsType(source, R.id.top_background, "field 'mTopView'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTvMoney = Utils.findRequiredViewAsType(source, R.id.text_view_money, "field 'mTvMoney'", TextView.class);
        target.tvGiven = Utils.findRequiredViewAsType(source, R.id.tvGiven, "field 'tvGiven'", TextView.class);
        // One lookup serves both the field assignment and the click listener.
        view = Utils.findRequiredView(source, R.id.image_view_avtar, "field 'mIvAvtar' and method 'onClick'");
        target.mIvAvtar = Utils.castView(view, R.id.image_view_avtar, "field 'mIvAvtar'", ImageView.class);
        viewImageViewAvtar = view;
        // A debouncing listener ignores taps that follow too quickly after an earlier one, so a
        // double tap does not open a screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'mTvAccount'", TextView.class);
        target.mInviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code, "field 'mInviteCode'", TextView.class);
        view = Utils.findRequiredView(source, R.id.qr_code, "field 'mQrcodeView' and method 'onClick'");
        target.mQrcodeView = Utils.castView(view, R.id.qr_code, "field 'mQrcodeView'", ImageView.class);
        viewQrCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_jifen, "field 'mJIfenLayout' and method 'onClick'");
        target.mJIfenLayout = view;
        viewLayoutJifen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mTvJifen = Utils.findRequiredViewAsType(source, R.id.tv_jifen, "field 'mTvJifen'", TextView.class);
        // This view is only clickable and is not stored on the fragment.
        view = Utils.findRequiredView(source, R.id.text_view_recharge, "method 'onClick'");
        viewTextViewRecharge = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_view_bill, "method 'onClick'");
        viewTextViewBill = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_money, "method 'onClick'");
        viewFlMoney = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CenterFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields so that any later unbind call hits the exception
        // above.
        this.target = null;

        // Nulling the fields lets fragment code such as showAccountInfo detect that its views are
        // gone.
        target.mRefreshLayout = null;
        target.mTopView = null;
        target.mRecyclerView = null;
        target.mTvMoney = null;
        target.tvGiven = null;
        target.mIvAvtar = null;
        target.mTvAccount = null;
        target.mInviteCode = null;
        target.mQrcodeView = null;
        target.mJIfenLayout = null;
        target.mTvJifen = null;

        // Removing the listeners means the views no longer hold a reference back to the fragment.
        viewImageViewAvtar.setOnClickListener(null);
        viewImageViewAvtar = null;
        viewQrCode.setOnClickListener(null);
        viewQrCode = null;
        viewLayoutJifen.setOnClickListener(null);
        viewLayoutJifen = null;
        viewTextViewRecharge.setOnClickListener(null);
        viewTextViewRecharge = null;
        viewTextViewBill.setOnClickListener(null);
        viewTextViewBill = null;
        viewFlMoney.setOnClickListener(null);
        viewFlMoney = null;
    }
}
