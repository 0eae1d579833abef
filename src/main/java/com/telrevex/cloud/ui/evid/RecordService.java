/*
 * Runs an audio recording as a foreground service with a one-hour, per-second countdown and
 * reports progress back to the recording activity. The activity binds, calls bindActivity on the
 * returned binder to register itself weakly and get the service, and then calls startRecording.
 * Timer ticks and recorder errors reach the activity through that weak reference, and
 * stopRecording tears down the recorder, the timer and the notification. The timer's disposable
 * doubles as the recording flag, which decides both isRecording and whether the service stops
 * itself when unbound.
 */
package com.telrevex.cloud.ui.evid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import app.util.AppUtils;
import app.util.ToastUtils;

import com.buihha.audiorecorder.AudioRecorder;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.jacky.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class RecordService extends Service
{
	
	public class RecordBinder extends Binder
	{
		/**
		 * Must be called before startRecording, because onTick and onError read activityRef
		 * without checking it for null.
		 */
		RecordService bindActivity(LiveRecordingActivity activity) {
			activityRef = new WeakReference<>(activity);
			return RecordService.this;
		}
	}
	
	private WeakReference<LiveRecordingActivity> activityRef;
	
	private AudioRecorder recorder;
	
	private Disposable disposable;
	
	private int countdown = 3600;
	
	private SecretKeyBean secretKey;
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return new RecordBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// While the timer is live, the service keeps running in the foreground after the activity
		// unbinds; otherwise it stops itself.
		if (disposable == null) {
			stopSelf();
		}
		return super.onUnbind(intent);
	}
	
	public void startRecording(SecretKeyBean secretKey) {
		this.secretKey = secretKey;
		
		recorder = new AudioRecorder();
		recorder.setRecordListener(createRecorderListener());
		recorder.start(secretKey);
		
		startTimer();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setChannelId("LiveRecord").setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(getString(R.string.app_name) + "后台录音中");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (null != manager) {
				NotificationChannel channel = new NotificationChannel("LiveRecord", "LiveRecord",
						NotificationManager.IMPORTANCE_HIGH);
				manager.createNotificationChannel(channel);
			}
		}
		// Promotes the service to the foreground with the notification built above; on Android O
		// and later, the "LiveRecord" channel it names is created first.
		startForeground(11111, builder.build());
	}
	
	public void stopRecording() {
		if (recorder != null) {
			recorder.stop();
		}
		recorder = null;
		if (disposable != null) {
			disposable.dispose();
		}
		disposable = null;
		// Passing true also removes the notification.
		stopForeground(true);
	}
	
	public boolean isRecording() {
		return disposable != null;
	}
	
	public SecretKeyBean getSecretKey() {
		return secretKey;
	}
	
	// Ticks once per second on the main thread for the remaining recording time.
	private void startTimer() {
		countdown = 3600;
		// Emits 1 through 3600, the first value at once and then one each second, so countdown
		// reaches 0 on the last emission.
		disposable = Observable.intervalRange(1, countdown, 0, 1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onTick);
	}
	
	private void onTick(Long aLong) throws Exception {
		// On the first tick, aLong is 1 and countdown becomes 3599, so the activity receives
		// (3599, 1): seconds remaining and seconds elapsed.
		countdown--;
		if (countdown <= 0) {
			AppLogger.info(AppUtils.checkAppState(getApplication()));
		}
		LiveRecordingActivity activity = activityRef.get();
		if (activity != null) {
			activity.updateTimeCount(countdown, aLong.intValue());
		}
	}
	
	private AudioRecorder.RecordListener createRecorderListener() {
		AudioRecorder.RecordListener listener = new AudioRecorder.RecordListener()
		{
			@Override
			public void onStatusChanged(int status) {
			
			}
			
			@Override
			public void onError(int errorCode, String msg, Exception e) {
				// Shows the recorder's message followed by the exception's message, if there is
				// one, and then closes the activity if it is still alive.
				ToastUtils.showShortToastText(msg + (e != null && e.getMessage() != null ? e.getMessage() : ""));
				LiveRecordingActivity activity = activityRef.get();
				if (activity != null) {
					activity.finish();
				}
			}
		};
		return listener;
	}
	
}
