/*
 * Binds the evidence detail layout's views onto the activity's fields and sends clicks on seven of
 * those views to the activity's single onCLick handler. The constructor looks up each id in the
 * source view tree, casts it where the field has a narrower type, and keeps its own references to
 * the clickable views. unbind relies on those references to detach the listeners. unbind may run
 * once after construction: it nulls the target's fields, clears every listener, and a second call
 * throws.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class EvidDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; unbind sets it to null, and that null is how a repeated
     * unbind is detected.
     */
    private EvidDetailActivity target;

    /**
     * Clickable views are held here as well as on the activity, because unbind has to reach all of
     * them to clear listeners, including three (btn_apply, remark_layout, receipt_layout) that
     * have no field on the activity.
     */
    private View mIvPicView;
    private View mLocationView;
    private View mTvTermNearEndView;
    private View ivPlayPauseView;
    private View btnApplyView;
    private View remarkLayoutView;
    private View receiptLayoutView;

    @UiThread
    public EvidDetailActivity_ViewBinding(EvidDetailActivity target) {
        // Without an explicit source, views are searched under the window's decor view, so the
        // activity's layout must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EvidDetailActivity_ViewBinding(final EvidDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing; the description text names the field and
        // method so that error points at what needed the view.
        view = Utils.findRequiredView(source, R.id.image_view_pic, "field 'mIvPic' and method 'onCLick'");
        // castView checks that the found view really is an ImageView and throws a descriptive
        // error otherwise.
        target.mIvPic = Utils.castView(view, R.id.image_view_pic, "field 'mIvPic'", ImageView.class);
        mIvPicView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so one gesture reaches onCLick once;
        // the handler is expected to tell the seven sources apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        target.mEvidName = Utils.findRequiredViewAsType(source, R.id.evid_name, "field 'mEvidName'", TextView.class);
        target.mOrgName = Utils.findRequiredViewAsType(source, R.id.org_name, "field 'mOrgName'", TextView.class);
        target.mSaveTime = Utils.findRequiredViewAsType(source, R.id.save_time, "field 'mSaveTime'", TextView.class);
        target.mRemark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemark'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_location, "field 'mLocation' and method 'onCLick'");
        // The location button is kept as a plain View, so no cast is needed.
        target.mLocation = view;
        mLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_content_tips, "field 'mTvTips'", TextView.class);

        target.mTvDurationName = Utils.findRequiredViewAsType(source, R.id.evid_duration_name, "field 'mTvDurationName'", TextView.class);
        target.mTvDurationValue = Utils.findRequiredViewAsType(source, R.id.evid_duration_value, "field 'mTvDurationValue'", TextView.class);

        view = Utils.findRequiredView(source, R.id.save_term_near_end, "field 'mTvTermNearEnd' and method 'onCLick'");
        target.mTvTermNearEnd = Utils.castView(view, R.id.save_term_near_end, "field 'mTvTermNearEnd'", TextView.class);
        mTvTermNearEndView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        target.mTvSaveTerm = Utils.findRequiredViewAsType(source, R.id.save_term, "field 'mTvSaveTerm'", TextView.class);

        // The three call-record containers are bound as plain Views with no type check, so any
        // view type in the layout is accepted.
        target.layoutCallRecord = Utils.findRequiredView(source, R.id.layoutCallRecord, "field 'layoutCallRecord'");
        target.layoutCall = Utils.findRequiredView(source, R.id.layoutCall, "field 'layoutCall'");
        target.layoutCalled = Utils.findRequiredView(source, R.id.layoutCalled, "field 'layoutCalled'");
        target.tvCallPhone = Utils.findRequiredViewAsType(source, R.id.call_phone, "field 'tvCallPhone'", TextView.class);
        target.tvCalledPhone = Utils.findRequiredViewAsType(source, R.id.called_phone, "field 'tvCalledPhone'", TextView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tvEnd, "field 'tvEnd'", TextView.class);

        view = Utils.findRequiredView(source, R.id.ivPlayPause, "field 'ivPlayPause' and method 'onCLick'");
        target.ivPlayPause = Utils.castView(view, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
        ivPlayPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);

        target.tvStorageNo = Utils.findRequiredViewAsType(source, R.id.evid_no, "field 'tvStorageNo'", TextView.class);

        // This id is bound only for its click; the activity has no field for it, so this object
        // holds the sole reference used later in unbind.
        btnApplyView = Utils.findRequiredView(source, R.id.btn_apply, "method 'onCLick'");
        btnApplyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        remarkLayoutView = Utils.findRequiredView(source, R.id.remark_layout, "method 'onCLick'");
        remarkLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });

        receiptLayoutView = Utils.findRequiredView(source, R.id.receipt_layout, "method 'onCLick'");
        receiptLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCLick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is read into a local and the field is cleared before any other work, so a
        // second unbind hits the null check instead of clearing twice.
        EvidDetailActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the activity's view fields drops its references to the view tree; code that
        // touches these fields after unbind will find null.
        target.mIvPic = null;
        target.mEvidName = null;
        target.mOrgName = null;
        target.mSaveTime = null;
        target.mRemark = null;
        target.mLocation = null;
        target.mTvTips = null;

        target.mTvDurationName = null;
        target.mTvDurationValue = null;

        target.mTvTermNearEnd = null;
        target.mTvSaveTerm = null;

        target.layoutCallRecord = null;
        target.layoutCall = null;
        target.layoutCalled = null;
        target.tvCallPhone = null;
        target.tvCalledPhone = null;
        target.tvDuration = null;
        target.tvEnd = null;

        target.ivPlayPause = null;
        target.seekBar = null;

        target.tvStorageNo = null;

        // Removing each listener stops the view from holding an anonymous listener that refers
        // back to the activity; the local reference is then dropped too.
        mIvPicView.setOnClickListener(null);
        mIvPicView = null;

        mLocationView.setOnClickListener(null);
        mLocationView = null;

        mTvTermNearEndView.setOnClickListener(null);
        mTvTermNearEndView = null;

        ivPlayPauseView.setOnClickListener(null);
        ivPlayPauseView = null;

        btnApplyView.setOnClickListener(null);
        btnApplyView = null;

        remarkLayoutView.setOnClickListener(null);
        remarkLayoutView = null;
        receiptLayoutView.setOnClickListener(null);
        receiptLayoutView = null;
    }
}
