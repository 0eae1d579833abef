/*
 * Connects LiveRecordPlayActivity to its layout. It looks up each required view, fills the
 * activity's annotated fields, and attaches debounced listeners that forward to its onClick(View),
 * which switches on view id. Views that receive a listener are also kept here, so unbind() can
 * detach them after clearing the activity's fields; three of them (back and the two volume
 * buttons) exist only here. The seek bars get no listeners from this class; the activity installs
 * those itself in startPlayback.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.AutoScrollTextView;

public class LiveRecordPlayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); a null here makes any later unbind() throw.
   */
  private LiveRecordPlayActivity target;

  private View viewRename;

  private View viewPlayPause;

  private View viewVolumeReduce;

  private View viewBack;

  private View viewVolumeAdd;

  @UiThread
  public LiveRecordPlayActivity_ViewBinding(LiveRecordPlayActivity target) {
    // Uses the decor view, so the activity's layout must already be attached; otherwise the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveRecordPlayActivity_ViewBinding(final LiveRecordPlayActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw IllegalStateException, naming the described field, when an id is
    // missing or the view has another type.
    target.autoScrollTv = Utils.findRequiredViewAsType(source, R.id.autoScrollTv, "field 'autoScrollTv'", AutoScrollTextView.class);
    view = Utils.findRequiredView(source, R.id.btn_rename, "field 'btnRename' and method 'onClick'");
    // btn_rename is fetched as a plain View for its listener, then cast to Button for the field.
    target.btnRename = Utils.castView(view, R.id.btn_rename, "field 'btnRename'", Button.class);
    viewRename = view;
    // The debounced listener ignores further clicks on any debounced view until the main thread
    // runs its re-enable step, so a double tap renames or toggles once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seekBarVolume, "field 'seekBarVolume'", SeekBar.class);
    target.ivPlayDisk = Utils.findRequiredViewAsType(source, R.id.iv_play_disk, "field 'ivPlayDisk'", ImageView.class);
    target.tvPlayState = Utils.findRequiredViewAsType(source, R.id.text_view_state, "field 'tvPlayState'", TextView.class);
    target.tvProgressTime = Utils.findRequiredViewAsType(source, R.id.text_view_time, "field 'tvProgressTime'", TextView.class);
    target.seekBarSchedule = Utils.findRequiredViewAsType(source, R.id.seek_bar_schedule, "field 'seekBarSchedule'", SeekBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.text_view_duration, "field 'tvDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play_pause, "field 'ivPlayPause' and method 'onClick'");
    // The play/pause image is cast to ImageView because the activity changes its selected state on
    // each toggle.
    target.ivPlayPause = Utils.castView(view, R.id.iv_play_pause, "field 'ivPlayPause'", ImageView.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back and volume buttons have no activity field; these private references are their only
    // handle for unbind().
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.im_volume_reduce, "method 'onClick'");
    viewVolumeReduce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_volume_add, "method 'onClick'");
    viewVolumeAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRecordPlayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.autoScrollTv = null;
    target.btnRename = null;
    target.seekBarVolume = null;
    target.ivPlayDisk = null;
    target.tvPlayState = null;
    target.tvProgressTime = null;
    target.seekBarSchedule = null;
    target.tvDuration = null;
    target.ivPlayPause = null;

    // Listeners are removed through the kept references, since the activity's fields were nulled
    // above.
    viewRename.setOnClickListener(null);
    viewRename = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewVolumeReduce.setOnClickListener(null);
    viewVolumeReduce = null;
    viewVolumeAdd.setOnClickListener(null);
    viewVolumeAdd = null;
  }
}
