/*
 * Binds the views of a LiveVideoPlayerActivity to its fields. Clicks on the play button, the tip
 * view and the back button all go to the activity's single onClick(View), which tells them apart
 * by view id. unbind() clears the fields and the three listeners. Calling it a second time throws.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveVideoPlayerActivity_ViewBinding implements Unbinder {
  private LiveVideoPlayerActivity target;

  /**
   * The three click targets are kept here so their listeners can be removed after the activity's
   * fields are cleared.
   */
  private View viewBtnPlay;

  private View viewTips;

  private View viewBtnBack;

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(LiveVideoPlayerActivity target) {
    // Searches the activity's entire window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveVideoPlayerActivity_ViewBinding(final LiveVideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'mBtnPlay' and method 'onClick'");
    // The same view is both cast into the ImageView field and given the click listener. The cast
    // fails if the layout's view is not an ImageView.
    target.mBtnPlay = Utils.castView(view, R.id.btnPlay, "field 'mBtnPlay'", ImageView.class);
    viewBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mPlayerView'", TXCloudVideoView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekBar'", SeekBar.class);
    target.mTextStart = Utils.findRequiredViewAsType(source, R.id.play_start, "field 'mTextStart'", TextView.class);
    target.mTextDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'mTextDuration'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingImageView, "field 'mLoadingView'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.tv_tip, "field 'tips' and method 'onClick'");
    target.tips = view;
    viewTips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back button has no field in the activity and is bound only for its click. viewBtnBack is
    // its only reference.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveVideoPlayerActivity target = this.target;
    // Nulling the target first turns any repeated unbind() into this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnPlay = null;
    target.mPlayerView = null;
    target.mSeekBar = null;
    target.mTextStart = null;
    target.mTextDuration = null;
    target.mLoadingView = null;
    target.tips = null;

    // Detaching the listeners drops their captured reference to the activity.
    viewBtnPlay.setOnClickListener(null);
    viewBtnPlay = null;
    viewTips.setOnClickListener(null);
    viewTips = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
