/*
 * Binds the lengthen screen's eight view fields to their views in the layout and sends clicks on
 * three views (balance text, lengthen button, choose-years layout) to the activity's onClick,
 * which branches on view id. The constructor keeps its own references to the clickable views so
 * unbind can clear their listeners. unbind may run once; a second call throws.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidLengthenLifeActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; the null is how a repeated unbind is detected.
     */
    private EvidLengthenLifeActivity target;

    /**
     * The click sources are kept here so their listeners can be removed; layoutChooseYears has no
     * field on the activity, so this is its only reference.
     */
    private View tvBalanceView;
    private View btnLengthenView;
    private View layoutChooseYearsView;

    @UiThread
    public EvidLengthenLifeActivity_ViewBinding(EvidLengthenLifeActivity target) {
        // Views are searched under the window's decor view, so the layout must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidLengthenLifeActivity_ViewBinding(final EvidLengthenLifeActivity target, View source) {
        this.target = target;

        View view;

        // Each lookup throws if the id is missing or the view is of a different type.
        target.ivEvidence = Utils.findRequiredViewAsType(source, R.id.ivEvidence, "field 'ivEvidence'", ImageView.class);
        target.tvEvidInfo = Utils.findRequiredViewAsType(source, R.id.tvEvidInfo, "field 'tvEvidInfo'", TextView.class);
        target.tvSaveStatus = Utils.findRequiredViewAsType(source, R.id.tvSaveStatus, "field 'tvSaveStatus'", TextView.class);
        target.tvSaveTermNearEnd = Utils.findRequiredViewAsType(source, R.id.tvSaveTermNearEnd, "field 'tvSaveTermNearEnd'", TextView.class);
        target.tvLengthenYear = Utils.findRequiredViewAsType(source, R.id.tvLengthenYear, "field 'tvLengthenYear'", TextView.class);

        view = Utils.findRequiredView(source, R.id.tvBalance, "field 'tvBalance' and method 'onClick'");
        target.tvBalance = Utils.castView(view, R.id.tvBalance, "field 'tvBalance'", TextView.class);
        tvBalanceView = view;
        // Tapping the balance text reloads the balance; the debouncing listener drops rapid repeat
        // taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tvTotalPrice, "field 'tvTotalPrice'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btnLengthen, "field 'btnLengthen' and method 'onClick'");
        target.btnLengthen = Utils.castView(view, R.id.btnLengthen, "field 'btnLengthen'", Button.class);
        btnLengthenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Bound only for its click; opening the year chooser needs no field on the activity.
        layoutChooseYearsView = Utils.findRequiredView(source, R.id.layoutChooseYears, "method 'onClick'");
        layoutChooseYearsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidLengthenLifeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is cleared before anything else, so any later unbind fails the check above.
        this.target = null;

        target.ivEvidence = null;
        target.tvEvidInfo = null;
        target.tvSaveStatus = null;
        target.tvSaveTermNearEnd = null;
        target.tvLengthenYear = null;
        target.tvBalance = null;
        target.tvTotalPrice = null;
        target.btnLengthen = null;

        // Removing the listeners stops these views from holding callbacks into the released
        // activity.
        tvBalanceView.setOnClickListener(null);
        tvBalanceView = null;
        btnLengthenView.setOnClickListener(null);
        btnLengthenView = null;
        layoutChooseYearsView.setOnClickListener(null);
        layoutChooseYearsView = null;
    }
}
