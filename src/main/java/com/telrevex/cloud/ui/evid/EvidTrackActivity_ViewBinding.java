/*
 * Connects EvidTrackActivity's nine annotated view fields to views found by id, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view; the
 * two-argument one takes any root view. Each lookup uses the required variant, which throws if the
 * id is missing or has the wrong type, and the description string names the field in that error.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.telrevex.cloud.R;

public class EvidTrackActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    private EvidTrackActivity target;

    @UiThread
    public EvidTrackActivity_ViewBinding(EvidTrackActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidTrackActivity_ViewBinding(EvidTrackActivity target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", MapView.class);
        target.mFlStart = Utils.findRequiredView(source, R.id.fl_start, "field 'mFlStart'");
        target.mTvStartTips = Utils.findRequiredViewAsType(source, R.id.tv_start_tips, "field 'mTvStartTips'", TextView.class);
        target.mTvStartLatlng = Utils.findRequiredViewAsType(source, R.id.tv_start_latLng, "field 'mTvStartLatlng'", TextView.class);
        target.mTvStartAddress = Utils.findRequiredViewAsType(source, R.id.tv_start_address, "field 'mTvStartAddress'", TextView.class);
        target.mFlEnd = Utils.findRequiredView(source, R.id.fl_end, "field 'mFlEnd'");
        target.mTvEndTips = Utils.findRequiredViewAsType(source, R.id.tv_end_tips, "field 'mTvEndTips'", TextView.class);
        target.mTvEndLatlng = Utils.findRequiredViewAsType(source, R.id.tv_end_latLng, "field 'mTvEndLatlng'", TextView.class);
        target.mTvEndAddress = Utils.findRequiredViewAsType(source, R.id.tv_end_address, "field 'mTvEndAddress'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EvidTrackActivity target = this.target;
        // Unbinding twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views.
        target.mMapView = null;
        target.mFlStart = null;
        target.mTvStartTips = null;
        target.mTvStartLatlng = null;
        target.mTvStartAddress = null;
        target.mFlEnd = null;
        target.mTvEndTips = null;
        target.mTvEndLatlng = null;
        target.mTvEndAddress = null;
    }
}
