/*
 * Binds the camera screen's preview, progress bar and thumbnail into the activity, and routes
 * clicks on the thumbnail, back, shutter and camera-switch views to its single onClick. Only the
 * thumbnail is both a field and a click target; the other three views are kept here solely so
 * unbind can remove their listeners. The one-argument constructor searches the window's decor
 * view, so the layout must be set first.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.CameraPreviewView;

public class TakePhotoActivity_ViewBinding implements Unbinder {
	private TakePhotoActivity target;

	private View showPictureView;
	private View backView;
	private View takePictureView;
	private View cameraSwitchView;

	@UiThread
	public TakePhotoActivity_ViewBinding(TakePhotoActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public TakePhotoActivity_ViewBinding(TakePhotoActivity target, View source) {
		this.target = target;

		View view;
		target.mCameraPreviewView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraPreviewView'", CameraPreviewView.class);
		target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
		view = Utils.findRequiredView(source, R.id.iv_show_picture, "field 'mIvShowThumb' and method 'onClick'");
		target.mIvShowThumb = Utils.castView(view, R.id.iv_show_picture, "field 'mIvShowThumb'", ImageView.class);
		showPictureView = view;
		// The debouncing listener drops a click that arrives before the main thread has re-enabled
		// clicks after the previous one.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
		backView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_take_picture, "method 'onClick'");
		takePictureView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		// This view is bound even when initViews hides its parent on single-camera devices; a
		// hidden view stays in the layout, so the required lookup still succeeds.
		view = Utils.findRequiredView(source, R.id.iv_carema_switch, "method 'onClick'");
		cameraSwitchView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		TakePhotoActivity target = this.target;
		// A second unbind throws, because target is cleared before anything else.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCameraPreviewView = null;
		target.mProgressBar = null;
		target.mIvShowThumb = null;

		// Listeners are removed through the stored views, since only the thumbnail has an activity
		// field and that field is already null.
		showPictureView.setOnClickListener(null);
		showPictureView = null;
		backView.setOnClickListener(null);
		backView = null;
		takePictureView.setOnClickListener(null);
		takePictureView = null;
		cameraSwitchView.setOnClickListener(null);
		cameraSwitchView = null;
	}
}
