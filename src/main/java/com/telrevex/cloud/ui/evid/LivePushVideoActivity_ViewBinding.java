/*
 * Connects LivePushVideoActivity to its layout. The constructor looks up each required view in a
 * source view and assigns it to the activity's fields. It also attaches debounced click listeners
 * that all forward to the activity's single onClick(View), which must tell the clicks apart by
 * view id. Views that get a listener are also kept in this object's own fields, so unbind() can
 * detach the listeners after it nulls the activity's view fields. unbind() may run only once per
 * binding.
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
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LivePushVideoActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets this to null, and a null here is how a second unbind()
   * call is detected.
   */
  private LivePushVideoActivity target;

  /**
   * Clickable views are held here, apart from the activity's fields, because unbind() needs them
   * to remove listeners after the activity's references are cleared. The back button has no
   * activity field, so viewBack is its only reference.
   */
  private View viewBitrate720p;

  private View viewBitrate360p;

  private View viewCameraSwitch;

  private View viewFlashLight;

  private View viewStartAndStop;

  private View viewBitrate;

  private View viewBack;

  /**
   * Binds against the window's decor view, so the activity's layout must already be attached;
   * otherwise the required lookups throw.
   */
  @UiThread
  public LivePushVideoActivity_ViewBinding(LivePushVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LivePushVideoActivity_ViewBinding(final LivePushVideoActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup is required. ButterKnife's Utils throws IllegalStateException, naming the field
    // given in the description string, when the id is absent or the view has another type.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", TXCloudVideoView.class);
    target.mWifiView = Utils.findRequiredView(source, R.id.imageView_wifi, "field 'mWifiView'");
    target.mMobileView = Utils.findRequiredViewAsType(source, R.id.tv_net_tip, "field 'mMobileView'", TextView.class);
    target.mBitratePopupView = Utils.findRequiredView(source, R.id.layout_bitrate_select, "field 'mBitratePopupView'");
    // The same View is stored three ways: as the activity field, as viewBitrate360p for unbind(),
    // and as the click source. mBitrateStandard is typed View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.tv_bitrate_360p, "field 'mBitrateStandard' and method 'onClick'");
    target.mBitrateStandard = view;
    viewBitrate360p = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run its queued re-enable step, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bitrate_720p, "field 'mBitrateHigh' and method 'onClick'");
    target.mBitrateHigh = view;
    viewBitrate720p = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bitrate, "field 'mTvBitrate' and method 'onClick'");
    // tv_bitrate is found untyped first because the listener only needs a View. It is then cast to
    // TextView for the field; a view of another type throws here.
    target.mTvBitrate = Utils.castView(view, R.id.tv_bitrate, "field 'mTvBitrate'", TextView.class);
    viewBitrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRecordTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'mRecordTime'", TextView.class);
    target.mLayoutCountDown = Utils.findRequiredView(source, R.id.layout_count_down, "field 'mLayoutCountDown'");
    target.mTvCountDown = Utils.findRequiredViewAsType(source, R.id.text_view_count_down, "field 'mTvCountDown'", TextView.class);
    target.mCountDownTips = Utils.findRequiredViewAsType(source, R.id.count_down_tips, "field 'mCountDownTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageView_flash_light, "field 'mIvFlashLight' and method 'onClick'");
    // The flash light image is cast to ImageView for the field, while the listener and
    // viewFlashLight keep the plain View.
    target.mIvFlashLight = Utils.castView(view, R.id.imageView_flash_light, "field 'mIvFlashLight'", ImageView.class);
    viewFlashLight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageview_carema_switch, "field 'mIvSwitchCamera' and method 'onClick'");
    target.mIvSwitchCamera = view;
    viewCameraSwitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start_and_stop, "field 'mBtnRecord' and method 'onClick'");
    target.mBtnRecord = view;
    viewStartAndStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvRecord = Utils.findRequiredViewAsType(source, R.id.tv_video, "field 'mTvRecord'", TextView.class);
    target.mIvTimePoint = Utils.findRequiredView(source, R.id.iv_time_point, "field 'mIvTimePoint'");
    // ivBack is bound only for its click, so the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears target before anything else, so a repeated call throws IllegalStateException instead of
   * running the clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    LivePushVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field of the activity; code in the activity that touches these views after
    // unbind() sees null.
    target.mVideoView = null;
    target.mWifiView = null;
    target.mMobileView = null;
    target.mBitratePopupView = null;
    target.mBitrateStandard = null;
    target.mBitrateHigh = null;
    target.mTvBitrate = null;
    target.mRecordTime = null;
    target.mLayoutCountDown = null;
    target.mTvCountDown = null;
    target.mCountDownTips = null;
    target.mIvFlashLight = null;
    target.mIvSwitchCamera = null;
    target.mBtnRecord = null;
    target.mTvRecord = null;
    target.mIvTimePoint = null;

    // Listeners are removed through the private copies because the activity fields were just
    // cleared.
    viewBitrate360p.setOnClickListener(null);
    viewBitrate360p = null;
    viewBitrate720p.setOnClickListener(null);
    viewBitrate720p = null;
    viewBitrate.setOnClickListener(null);
    viewBitrate = null;
    viewFlashLight.setOnClickListener(null);
    viewFlashLight = null;
    viewCameraSwitch.setOnClickListener(null);
    viewCameraSwitch = null;
    viewStartAndStop.setOnClickListener(null);
    viewStartAndStop = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
