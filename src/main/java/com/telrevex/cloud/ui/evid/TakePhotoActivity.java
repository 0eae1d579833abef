/*
 * Captures a photo from the camera, rotates and downsizes it, saves it as a JPEG, and uploads it
 * with the location read at capture time, showing the newest upload as a thumbnail. A capture
 * comes from the shutter button or a double tap on the preview. The processing flag blocks new
 * captures until the save fails or the upload's completion runnable runs. An orientation listener,
 * enabled only between onResume and onPause, supplies the rotation. The thumbnail opens a preview
 * screen whose result can replace the shown photo, and back returns RESULT_OK once any photo has
 * been taken.
 */
package com.telrevex.cloud.ui.evid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.util.ToastUtils;
import app.util.StorageDirs;
import app.util.TimeUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.R;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.widget.CameraPreviewView;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;

public class TakePhotoActivity extends com.telrevex.cloud.ui.BaseActivity
{
	private static final int REQUEST_CODE_PREVIEW = 1;
	@BindView(R.id.camera_view)
	CameraPreviewView mCameraPreviewView;
	@BindView(R.id.progress_bar)
	ProgressBar mProgressBar;
	@BindView(R.id.iv_show_picture)
	ImageView mIvShowThumb;
	private LocationHelper locationHelper;
	private TakePhotoActivity.OrientationListener orientationListener;
	
	private boolean photoTaken = false;
	private String photoPath;
	private boolean processing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// Fullscreen is forced only below API 18, while keep-screen-on is set on every version so
		// the display stays lit during capture.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		win.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.take_photo_activity;
	}
	
	@Override
	public boolean needsToolBar() {
		return false;
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		mProgressBar.setVisibility(View.GONE);
		// With at most one camera, the switch button's whole parent container is hidden, not just
		// the button.
		if (mCameraPreviewView.getNumberOfCameras() <= 1) {
			((View) findViewById(R.id.iv_carema_switch).getParent()).setVisibility(View.GONE);
		}
		
		locationHelper = new LocationHelper();
		// Location is requested up front so that savePhoto has location info to read when a
		// picture arrives.
		locationHelper.requestLocation(this);
		orientationListener = new TakePhotoActivity.OrientationListener();
		
		mCameraPreviewView.setDoubleClick(() -> capturePhoto());
	}
	
	@OnClick({R.id.back, R.id.iv_show_picture, R.id.btn_take_picture, R.id.iv_carema_switch})
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_carema_switch:
			mCameraPreviewView.switchCamera();
			break;
		case R.id.btn_take_picture:
			capturePhoto();
			break;
		case R.id.iv_show_picture:
			startActivityForResult(new Intent(this, TakePhotoPreviewActivity.class), REQUEST_CODE_PREVIEW);
			break;
		case R.id.back:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (photoTaken) {
			// photoTaken is set by a finished upload or by a preview result, so either one makes
			// the caller see RESULT_OK.
			setResult(RESULT_OK);
		}
		EvidenceUploader.init(getApplicationContext());
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (locationHelper != null) {
			// Every result is passed to the location helper whatever its request code; only
			// REQUEST_CODE_PREVIEW is handled here.
			locationHelper.onActivityResult(this, requestCode, resultCode, intent);
		}
		switch (requestCode) {
		case REQUEST_CODE_PREVIEW:
			if (resultCode == RESULT_OK && intent != null) {
				// The preview screen returns the path in the "text" extra; an empty path still
				// marks a photo as taken but shows the placeholder image.
				photoPath = intent.getStringExtra("text");
				photoTaken = true;
				if (TextUtils.isEmpty(photoPath)) {
					mIvShowThumb.setImageResource(R.mipmap.take_picture_no);
				} else {
					Glide.with(this).load(photoPath).into(mIvShowThumb);
				}
			}
		}
	}
	
	private void capturePhoto() {
		// Only one save-and-upload runs at a time. The flag is cleared by the upload's
		// completion runnable or when saving fails.
		if (processing) {
			ToastUtils.showShortToastText("图片还在处理中，请稍候...");
			return;
		}
		
		mCameraPreviewView.takePicture((data, camera) -> onPictureTaken(data, camera));
	}
	
	private void onPictureTaken(byte[] data, Camera camera) {
		// Save first, then restart: the camera preview stops after takePicture, so without
		// restartPreview the view would stay frozen.
		savePhoto(data);
		mCameraPreviewView.restartPreview();
	}
	
	private void onRetryRequested(boolean canceled, Camera camera) {
		capturePhoto();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		orientationListener.enable();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationHelper != null) {
			locationHelper.stop();
		}
		locationHelper = null;
		// After this, savePhoto returns early because locationHelper is null, so a picture
		// delivered late is dropped without setting processing.
		orientationListener = null;
	}
	
	private void savePhoto(final byte[] data) {
		if (locationHelper == null) {
			return;
		}
		final LocationHelper.LocationInfo locationInfo = locationHelper.getLocationInfo();
		// The location and the listener are both captured now; the listener is copied to a local
		// because onDestroy nulls the field.
		final TakePhotoActivity.OrientationListener listener = orientationListener;
		processing = true;
		Observable.create(new ObservableOnSubscribe<File>()
		{
			@Override
			public void subscribe(ObservableEmitter<File> emitter) throws Exception {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[100 * 1024];    //100KB
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving the decoded
				// bitmap's memory.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				
				int rotation = listener.calculateRotation();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				int max = Math.max(width, height);
				float newScale = 0;
				// Caps the longer side at 2600 px: a 4000x3000 shot gives newScale 0.65 and a
				// 2600x1950 result, while 0 means no scaling.
				if (max > 2600) {
					newScale = 2600f / max;
				}
				AppLogger.debug("rotation", rotation, newScale);
				// A new bitmap is made only when rotating or scaling; otherwise the decoded one is
				// saved as it is.
				if (rotation != 0 || newScale != 0) {
					Matrix matrix = new Matrix();
					if (rotation != 0) {
						matrix.setRotate(rotation, 0, 0);
					}
					if (newScale != 0) {
						// preScale puts the scale before the rotation, so the 2600 cap applies to
						// the source's own sides.
						matrix.preScale(newScale, newScale);
					}
					Bitmap answer = Bitmap.createBitmap(bitmap, 0, 0, width
							, height, matrix, true);
					bitmap.recycle();
					bitmap = answer;
				}
				File file = new File(StorageDirs.getPicturesDir(),
						String.format("xjpz%s.jpg", TimeUtils.formatCurrentTime("yyyyMMddHHmmssSSS")));
				boolean saved = StorageDirs.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG, 80);
				bitmap.recycle();
				if (!saved) {
					// Throwing routes the failure to the error consumer below, which hides the
					// progress bar and clears processing.
					throw new IOException("cannot save " + file);
				}
				
				emitter.onNext(file);
				emitter.onComplete();
			}
		}).compose(RetrofitClient.getTransformer()).subscribe(new Consumer<Object>()
		{
			@Override
			public void accept(Object o) throws Exception {
				uploadPhoto((File) o);
			}
			
			public void uploadPhoto(final File file) throws Exception {
				mProgressBar.setVisibility(View.VISIBLE);
				EvidenceUploader.uploadFile(file, locationInfo, new Consumer<JsonObject>() {
					@Override
					public void accept(JsonObject jsonObject) throws Exception {
						onUploadResult(jsonObject);
					}
					
					void onUploadResult(JsonObject result) throws Exception {
						// The upload may finish after the screen has closed; in that case the
						// result is only logged and the thumbnail and flags are left alone.
						if (self() == null || self().isFinishing()) {
							AppLogger.error("TakePhoto activity is finish");
							return;
						}
						EventBus.getInstance().post(12);
						photoTaken = true;
						photoPath = file.getPath();
						Glide.with(self()).load(photoPath).into(mIvShowThumb);
					}
					
				}, new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
						processing = false;
					}
				});
			}
		}, new Consumer<Throwable>()
		{
			@Override
			public void accept(Throwable throwable) throws Exception {
				AppLogger.error("save photo failed", throwable);
				mProgressBar.setVisibility(View.GONE);
				processing = false;
			}
		});
		
	}
	
	private class OrientationListener extends OrientationEventListener
	{
		
		private int lastOrientation;
		
		public OrientationListener() {
			super(TakePhotoActivity.this);
		}
		
		@Override
		public void onOrientationChanged(int orientations) {
			lastOrientation = orientations;
		}
		
		// Maps the last device orientation to the rotation applied to the captured picture.
		private int calculateRotation() {
			AppLogger.error("orientations", lastOrientation);
			
			int rotation = 0;
			// Orientation is in degrees 0-359, or -1 when unknown; -1 and the initial 0 both land
			// in this first branch. For example, 10 gives 90 for the back camera or 270 for the
			// front one, 90 gives 180, and 300 matches no branch and gives 0.
			if (lastOrientation > 325 || lastOrientation <= 45) {
				rotation = mCameraPreviewView.isBackCamera() ? 90 : 270;
			} else if (lastOrientation > 45 && lastOrientation <= 135) {
				rotation = 180;
			} else if (lastOrientation > 135 && lastOrientation <= 225) {
				rotation = mCameraPreviewView.isBackCamera() ? 270 : 90;
			}
			
			return rotation;
		}
	}
}
