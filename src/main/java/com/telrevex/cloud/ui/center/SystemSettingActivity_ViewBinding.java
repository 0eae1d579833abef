/*
 * Binds the settings screen's views to the activity. The constructor looks up each view by id in
 * the given root, fills the two annotated fields and gives seven views a debouncing click listener
 * that passes the clicked view to the activity's single onClick. Those seven views are held in
 * fields so that unbind can detach their listeners later. Unbind also clears the activity's fields
 * and the target, and it may run only once per binding; a second call throws.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SystemSettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind, so null here means the bindings are already
     * cleared.
     */
    private SystemSettingActivity target;

    /**
     * Kept only so unbind can remove each view's click listener.
     */
    private View viewIvMessage;
    private View viewChangePsw;
    private View viewSwitchNotary;
    private View viewMessage;
    private View viewClearCache;
    private View viewAboutUs;
    private View viewExitLogin;

    @UiThread
    public SystemSettingActivity_ViewBinding(SystemSettingActivity target) {
        // Searches from the window's decor view, so the activity's content must already be set
        // when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SystemSettingActivity_ViewBinding(final SystemSettingActivity target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent from the root; the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_message, "field 'ivMessage' and method 'onClick'");
        target.ivMessage = Utils.castView(view, R.id.iv_message, "field 'ivMessage'", ImageView.class);
        viewIvMessage = view;
        // Repeated rapid clicks are suppressed before reaching onClick, which switches on the id
        // of the view it is given.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The notary label is looked up and type-checked but gets no click listener.
        target.tvNotary = Utils.findRequiredViewAsType(source, R.id.tv_notary, "field 'tvNotary'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_change_psw, "method 'onClick'");
        viewChangePsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_switch_notary, "method 'onClick'");
        viewSwitchNotary = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_message, "method 'onClick'");
        viewMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_clear_cache, "method 'onClick'");
        viewClearCache = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_about_us, "method 'onClick'");
        viewAboutUs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_exit_login, "method 'onClick'");
        viewExitLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SystemSettingActivity target = this.target;
        // Guards against a second unbind; the target is cleared first, so any later call hits this
        // check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivMessage = null;
        target.tvNotary = null;

        // Each listener is detached before its view reference is dropped, so that view no longer
        // calls into the activity.
        viewIvMessage.setOnClickListener(null);
        viewIvMessage = null;
        viewChangePsw.setOnClickListener(null);
        viewChangePsw = null;
        viewSwitchNotary.setOnClickListener(null);
        viewSwitchNotary = null;
        viewMessage.setOnClickListener(null);
        viewMessage = null;
        viewClearCache.setOnClickListener(null);
        viewClearCache = null;
        viewAboutUs.setOnClickListener(null);
        viewAboutUs = null;
        viewExitLogin.setOnClickListener(null);
        viewExitLogin = null;
    }
}
