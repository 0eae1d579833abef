/*
 * Connects LiveRecordingActivity's annotated fields to their views and routes clicks on the record
 * layout to its onClick. The constructor looks up each view under the given root and assigns it to
 * the activity. unbind reverses this by clearing the fields and the listener, and it can run only
 * once.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class LiveRecordingActivity_ViewBinding implements Unbinder {
    private LiveRecordingActivity target;

    private View clickView;

    @UiThread
    public LiveRecordingActivity_ViewBinding(LiveRecordingActivity target) {
        // Uses the window's decor view as the lookup root, so every view in the activity's layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LiveRecordingActivity_ViewBinding(final LiveRecordingActivity target, View source) {
        this.target = target;

        target.ivMicro = Utils.findRequiredViewAsType(source, R.id.ivMicro, "field 'ivMicro'", ImageView.class);
        target.tvTimeCount = Utils.findRequiredViewAsType(source, R.id.tvTimeCount, "field 'tvTimeCount'", TextView.class);
        // This field is bound to the tvRecordTips id and is typed as a plain View.
        target.layoutRecordTips = Utils.findRequiredView(source, R.id.tvRecordTips, "field 'layoutRecordTips'");
        target.tvRecord = Utils.findRequiredViewAsType(source, R.id.tvRecord, "field 'tvRecord'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.layoutRecord, "field 'layoutRecord' and method 'onClick'");
        target.layoutRecord = view;
        clickView = view;
        // DebouncingOnClickListener drops rapid repeat taps before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        LiveRecordingActivity target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.ivMicro = null;
        target.tvTimeCount = null;
        target.layoutRecordTips = null;
        target.tvRecord = null;
        target.layoutRecord = null;

        // Removing the listener leaves the view with no reference to the activity.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
