/*
 * Runs a phone screen that previews the camera through the Tencent pusher, asks the server for an
 * RTMP push address, and pushes live video with a countdown limited by the server's allowed
 * minutes and, unless payment is offline, by the user's balance. A record tap calls
 * beginRecording, then startPush and startCountdown. The pusher's own event 1002 sets recording
 * and reports the start. Countdown ticks, user taps, back presses and pusher error events all end
 * in stopRecording, which can call reportRecordEnd to close the screen. The recording flag,
 * remainingSeconds, maxRecordTime, streamId and the elapsed seconds kept in mRecordTime's tag are
 * shared between these paths.
 */
package com.telrevex.cloud.ui.evid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.PushUrlBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

/**
 * 直播推流
 * **/
public class LivePushVideoActivity extends BaseActivity implements ITXLivePushListener {


	/**
	 * Its selected state flips on every countdown tick, giving a blinking dot.
	 */
	@BindView(R.id.iv_time_point) View mIvTimePoint;

	@BindView(R.id.video_view) TXCloudVideoView mVideoView;
	@BindView(R.id.imageView_flash_light) ImageView mIvFlashLight;
	@BindView(R.id.imageview_carema_switch) View mIvSwitchCamera;
	@BindView(R.id.layout_bitrate_select) View mBitratePopupView;
	@BindView(R.id.tv_bitrate_360p) View mBitrateStandard;
	@BindView(R.id.tv_bitrate_720p) View mBitrateHigh;
	@BindView(R.id.imageView_wifi) View mWifiView;
	/**
	 * Shown only while recording on a non-WiFi network, with the text chosen by updateNetworkView.
	 */
	@BindView(R.id.tv_net_tip) TextView mMobileView;
	@BindView(R.id.tv_bitrate) TextView mTvBitrate;
	/**
	 * Besides the visible time, its tag holds the elapsed seconds as an Integer, which
	 * stopRecording and reportRecordEnd read back; a null tag counts as 0.
	 */
	@BindView(R.id.text_view_time) TextView mRecordTime;
	@BindView(R.id.tv_video) TextView mTvRecord;
	@BindView(R.id.button_start_and_stop) View mBtnRecord; // 开始请求地址，停止按钮
	@BindView(R.id.count_down_tips) TextView mCountDownTips;
	@BindView(R.id.layout_count_down) View mLayoutCountDown;
	@BindView(R.id.text_view_count_down) TextView mTvCountDown;

	private LocationHelper locationHelper;
	private TXLivePusher livePusher;
	private TXLivePushConfig pushConfig;
	private boolean flashOn;
	/**
	 * Becomes true only when the pusher reports event 1002, not when startPush runs, and turns
	 * false in stopRecording.
	 */
	private boolean recording;
	/**
	 * Starts false, so the first preview is configured with setFrontCamera(false); each switch tap
	 * flips it.
	 */
	private boolean frontCamera;//前后摄像头切换
	/**
	 * Set from the push-address reply; both server reports do nothing while it is empty.
	 */
	private String streamId;

	/*推流参数*/
	private int superMoney;
	/**
	 * A value of -1 means the intent extra was absent, which hides that quality tier in initViews.
	 */
	private int standardMoney;
	private int balance;
	/**
	 * When true, beginRecording skips the balance check and startCountdown ignores maxRecordTime.
	 */
	private boolean payUnderline = false;
	private int maxRecordTime = -1;//记录最大录像时间（秒）

	private io.reactivex.disposables.Disposable countdownDisposable;
	/**
	 * Seconds left in the countdown, set in startCountdown and lowered by one on each tick.
	 */
	private int remainingSeconds;
	/**
	 * Seconds left at or below which the countdown overlay is shown.
	 */
	static final int COUNTDOWN_THRESHOLD = 300;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Keeps the display awake for the whole session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		registerReceiver(connectivityReceiver, filter);
		Intent intent = getIntent();
		balance = intent.getIntExtra("balance", -1);
		standardMoney = intent.getIntExtra("standardMoney", -1);
		superMoney = intent.getIntExtra("superMoney", -1);
		payUnderline = intent.getBooleanExtra("payUnderline",false);

		/**初始化默认的推流级别**/
		mBitrateStandard.setSelected(true);
		// If only one price is present, only that tier stays visible and selected; if both are -1,
		// this first branch applies and the high tier is kept.
		if (standardMoney == -1) {
			mBitrateStandard.setVisibility(View.GONE);
			mBitrateHigh.setBackgroundResource(R.drawable.bitrate_all_selector);
			mBitrateHigh.setSelected(true);
			mBitrateStandard.setSelected(false);
		} else if (superMoney == -1) {
			mBitrateHigh.setVisibility(View.GONE);
			mBitrateStandard.setBackgroundResource(R.drawable.bitrate_all_selector);
			mBitrateStandard.setSelected(true);
			mBitrateHigh.setSelected(false);
		}
		// Must run after the extras are read, since it also computes maxRecordTime from balance
		// and the selected price.
		setBitrateSelection(mBitrateStandard.isSelected());

		initPusher();
		bindRxBus();

		locationHelper = new LocationHelper();
		locationHelper.startTipWatcher(this);
	}

	private void initPusher() {
		TXCLog.init();
		pushConfig = new TXLivePushConfig();
		// Hardware acceleration 0 below API 18 and 1 otherwise, the same mapping
		// setSoftwareEncoding uses for software and hardware.
		if (android.os.Build.VERSION.SDK_INT < 18) {
			pushConfig.setHardwareAcceleration(0);
		} else {
			pushConfig.setHardwareAcceleration(1);
		}

		ToastUtils.showShortToastText("已开启手动对焦");
		pushConfig.setFrontCamera(frontCamera);
		livePusher = new TXLivePusher(this);
		livePusher.setPushListener(this);
		livePusher.setConfig(pushConfig);
		// The preview starts as soon as the screen opens, before any push address exists.
		livePusher.startCameraPreview(mVideoView);
	}


	@OnClick({R.id.ivBack, R.id.tv_bitrate, R.id.tv_bitrate_720p, R.id.tv_bitrate_360p, R.id.imageview_carema_switch, R.id.imageView_flash_light, R.id.button_start_and_stop})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivBack:
				onBackPressed();
				break;
			case R.id.tv_bitrate:
				// Closing the popup without picking restores the label from the current selection,
				// while opening it shows a prompt instead.
				if (mBitratePopupView.getVisibility() == View.VISIBLE) {
					mBitratePopupView.setVisibility(View.GONE);
					mTvBitrate.setText(mBitrateStandard.isSelected() ? "标清" : "超清");
				} else {
					mBitratePopupView.setVisibility(View.VISIBLE);
					mTvBitrate.setText("选择");
				}
				break;
			case R.id.tv_bitrate_720p://高清
				setBitrateSelection(false);
				break;
			case R.id.tv_bitrate_360p://标清
				setBitrateSelection(true);
				break;

			case R.id.imageview_carema_switch:
				// livePusher is null after releasePusher, so taps that come after a release are
				// ignored.
				if (livePusher == null) return;
				frontCamera = !frontCamera;

				mIvFlashLight.setVisibility(!frontCamera ? View.VISIBLE : View.GONE);//只有后置摄像头才显示
				livePusher.switchCamera();//切换前后置摄像头
				livePusher.setMirror(frontCamera);//动态能够配置是否当前视频开启镜像模式
				pushConfig.setFrontCamera(frontCamera);

				// The front camera is treated as having no flash, so the state and icon are reset
				// to off.
				if (frontCamera) {
					flashOn = false;//前置摄像头没有闪光灯,置为没开状态
					mIvFlashLight.setImageResource(R.mipmap.img_flash_light_turn_on);
				} else {//开启手动对焦
					pushConfig.setTouchFocus(true);
					if (livePusher.isPushing()) {
						ToastUtils.showShortToastText("已开启手动对焦");
					}
				}
				break;
			case R.id.imageView_flash_light:
				if (livePusher == null) return;
				// flashOn and the icon change only when the pusher reports the flash call
				// succeeded.
				if (livePusher.turnOnFlashLight(!flashOn)) {
					flashOn = !flashOn;
					mIvFlashLight.setImageResource(flashOn ? R.mipmap.img_flash_light_turn_up : R.mipmap.img_flash_light_turn_on);
				}
				break;
			case R.id.button_start_and_stop:
				if (livePusher == null) return;
				// Because recording turns true only on event 1002, this branch depends on the
				// pusher having confirmed the push.
				if (recording) {
					stopRecording(true,true); //用户主动点击停止证据，此时需要单独处理是否录制够30s
				} else {
					beginRecording();
				}
				break;
		}
	}

	private void setBitrateSelection(boolean isStandard) {
		// The popup view's selected state is set to the inverse of isStandard.
		mBitratePopupView.setSelected(!isStandard);
		mBitrateStandard.setSelected(isStandard);
		mBitrateHigh.setSelected(!isStandard);
		mTvBitrate.setText(isStandard ? "标清" : "超清");
		mBitratePopupView.setVisibility(View.GONE);
		// The flag passed is true for the high tier, so the time limit always follows the visible
		// selection.
		calcMaxRecordTime(!isStandard);
	}

	private void beginRecording() {
		// With offline payment off, a limit of 0 or less blocks recording; e.g. a balance of 0
		// gives -1 and a toast, worded by whether both prices were supplied.
		if(!payUnderline){
			if (maxRecordTime<=0){
				if(standardMoney!=-1&&superMoney!=-1){
					ToastUtils.showShortToastText("账户余额不足或已欠费，无法进行手机录像");
				}else{
					ToastUtils.showShortToastText("该公证处未开启录像功能，请联系客服人员");
				}
				return;
			}
		}
		showProgress("正在请求数据，请稍后");
		// The button stays disabled until onFinish re-enables it.
		mBtnRecord.setEnabled(false);

		// After startPush stops and clears the helper, later requests send empty coordinates.
		LocationHelper.LocationInfo lo = locationHelper == null ? null : locationHelper.getLocationInfo();
		String lon = "";
		String lat = "";
		if (lo != null && lo.isValid()) {
			lon = String.valueOf(lo.getLongitude());
			lat = String.valueOf(lo.getLatitude());
		}

		String format = mBitrateHigh.isSelected() ? "720p" : "360p";
		EvidApi evidApi = RetrofitClient.getService(EvidApi.class);
		Observable<PushUrlBean> request = evidApi.getPushUrl(format, lon, lat);
		request.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<PushUrlBean>() {

					@Override
					public void onSuccess(PushUrlBean bean) {
						final String url = bean.pushUrl;
						streamId = bean.streamId;
						// The watermark clock is based on the server time from the reply.
						TimeWatermarkProcessor watermark = new TimeWatermarkProcessor();
						watermark.setBaseTime(bean.serverTime);
						livePusher.setVideoProcessListener(watermark);
						// On WiFi the push starts at once; otherwise a dialog asks first, and
						// cancelling leaves only the preview running.
						if (AppUtils.getNetworkTypeCategory(LivePushVideoActivity.this.self()) == ConnectivityManager.TYPE_WIFI) {
							startPush(url, bean.allowRecordTime);
						} else {
							new CommonDialogBuilder()
									.setTitle("网络确认")
									.setContent("当前为移动网络，开启直播录制将会消耗流量（标清录制10分钟约52MB，超清约100MB），是否继续操作？")
									.setOkButton("继续使用", (dialog, which) -> {
										startPush(url, bean.allowRecordTime);
									})
									.setCancelButton(null,null)
									.show(LivePushVideoActivity.this.self());
						}
					}


					@Override
					public void showError(int returnCode, String errMsg) {
						// For return code 95 the dialog removes functions 8014 and 8011 from the
						// saved user, posts event 4 and closes with RESULT_CANCELED.
						if (returnCode == 95) {
							new CommonDialogBuilder()
									.setTitle("提示")
									.setContent("此功能已被关闭！")
									.setSingleButton(null, (dialog, which) -> {
										UserBean userBean = App.getUser();
										if (userBean != null) {
											userBean.closeFunction(8014);
											userBean.closeFunction(8011);
											App.getInstance().saveUser(userBean);
										}
										setResult(RESULT_CANCELED);
										EventBus.getInstance().post(4);
										finish();
									})
									.show(LivePushVideoActivity.this.self());
						} else {
							super.showError(returnCode, errMsg);
						}
					}

					@Override
					public void onFinish() {
						dismissProgress();
						mBtnRecord.setEnabled(true);
					}

				});
	}
	
	private void startPush(String url, int allowRecordTime) {
		String rtmpUrl = "";
		if (!TextUtils.isEmpty(url)) {
			String[] temp = url.split("###");
			if (temp.length > 0) {
				rtmpUrl = temp[0];
			}
		}

		// An empty or missing address also fails this check, so nothing is pushed.
		if (!rtmpUrl.startsWith("rtmp://")) {
			ToastUtils.showShortToastText("推流地址不合法，目前只支持rtmp推流!");
			return;
		}
		if (locationHelper != null) {
			locationHelper.stop();
		}
		// Location is no longer needed once the push starts, so the helper is stopped here rather
		// than at destroy.
		locationHelper = null;

		// The bitrate settings are applied before startPusher so the stream starts with them.
		applyBitrate(!mBitrateHigh.isSelected());
		livePusher.startPusher(rtmpUrl.trim());
		// allowRecordTime is in minutes; e.g. 10 becomes 600 seconds before startCountdown caps
		// it.
		startCountdown(allowRecordTime * 60);
		((View)mTvBitrate.getParent()).setVisibility(View.GONE);
		mIvSwitchCamera.setVisibility(View.GONE);
		// Only the UI switches here; the recording flag itself waits for event 1002.
		setRecordingState(true);
		updateNetworkView();
	}

	private void applyBitrate(boolean isStandard) {
		if (isStandard) {//标清
			// Standard uses quality 1 with auto-adjust off and 700 for the bitrate, and
			// setSoftwareEncoding then calls setConfig, which carries these pushConfig changes to
			// the pusher.
			livePusher.setVideoQuality(1, true, false);
			pushConfig.setAutoAdjustBitrate(false);
			pushConfig.setVideoBitrate(700);
			setSoftwareEncoding(true);
		} else {//超清
			// High uses quality 3 and falls back to software encoding only below API 18.
			livePusher.setVideoQuality(3, true, false);
			setSoftwareEncoding(android.os.Build.VERSION.SDK_INT < 18);
		}
	}

	private void startCountdown(int sec) {
		if(!payUnderline){
			// The balance cap wins when it is lower; e.g. 600 allowed seconds with a 3000-second
			// cap gives 600 and the normal text, while 6000 allowed gives 3000 and the low-balance
			// text.
			if (sec>maxRecordTime){
				remainingSeconds = maxRecordTime;
				mCountDownTips.setText(R.string.allow_record_time_money_no_enough);
			}else{
				remainingSeconds = sec;
				mCountDownTips.setText(R.string.allow_record_time);
			}
		}else{
			remainingSeconds = sec;
			mCountDownTips.setText(R.string.allow_record_time);
		}
		// intervalRange emits 1, 2, … up to remainingSeconds, the first value at once and then one
		// per second, so each value is the elapsed seconds; a count of 0 emits nothing.
		countdownDisposable = Observable.intervalRange(1L, remainingSeconds, 0L, 1L, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Consumer<Long>) this::onCountdownTick);
	}


	@Override
	public void onBackPressed() {
		// A back press during recording goes through the same 30-second minimum as the stop
		// button.
		if (recording) {
			stopRecording(true,true); //用户主动点击停止证据，此时需要单独处理是否录制够30s
		} else {
			finish();
		}
	}

	/**
	 * @param reportStop 是否上报停止推流
	 * @param byUser 是否为用户手动停止
	 * **/
	private void stopRecording(boolean reportStop,boolean byUser) {
		// The button is re-enabled on the early return, when no report is sent, or in
		// reportRecordEnd's onFinish.
		mBtnRecord.setEnabled(false);
		// 此时判断录制时间大小
		if (byUser && (mRecordTime.getTag() == null ? 0 : (int) mRecordTime.getTag()) <= 30) {// 用户手动停止证据时，如果时间不足30秒
			ToastUtils.showShortToastText("请录制最少30秒的视频");
			mBtnRecord.setEnabled(true);
			return;
		}

		// Disposing stops further ticks, so a later tick cannot call stopRecording a second time.
		if (null != countdownDisposable) {
			countdownDisposable.dispose();
			countdownDisposable = null;
		}
		// The flag is cleared before updateNetworkView so that both network indicators are hidden.
		recording = false;
		setRecordingState(false);
		((View)mTvBitrate.getParent()).setVisibility(View.VISIBLE);
		mIvSwitchCamera.setVisibility(View.VISIBLE);

		updateNetworkView();
		// With a report, reportRecordEnd closes the screen when the server answers; without one,
		// the screen stays open.
		if (reportStop) {
			reportRecordEnd();
		} else {
			mBtnRecord.setEnabled(true);
		}
		// Event 12 is posted on every stop that passes the 30-second check.
		EventBus.getInstance().post(12);
	}

	private void setRecordingState(boolean isRecording) {
		mTvRecord.setSelected(isRecording);
		mBtnRecord.setSelected(isRecording);
		if (isRecording) {
			mTvRecord.setText("结束录像");
		} else {
			mTvRecord.setText("开始录像");
		}
	}

	/**
	 * Treats the tick value as elapsed seconds. It decrements remainingSeconds and stops with
	 * byUser false once the remaining time reaches 0, so the 30-second minimum does not apply
	 * to this stop.
	 */
	private void onCountdownTick(Long sc) throws Exception {
		// E.g. with 600 seconds the first tick (sc 1) leaves 599, and the tick with sc 600 reaches
		// 0 and stops the recording.
		--remainingSeconds;
		if (remainingSeconds <= COUNTDOWN_THRESHOLD) {
			mLayoutCountDown.setVisibility(View.VISIBLE);
			mTvCountDown.setText(TimeUtils.formatDuration(remainingSeconds));
		}

		int playback = sc.intValue();
		AppLogger.debug(playback);
		mRecordTime.setText(TimeUtils.formatDuration(playback));
		mRecordTime.setTag(playback);
		// Even elapsed seconds select the dot and odd ones clear it.
		mIvTimePoint.setSelected(playback % 2 == 0);
		if (remainingSeconds <= 0) {
			stopRecording(true,false); //时长用尽时自动停止
		}
	}

	/**
	 * The flag is true when the high bitrate is selected, so that case divides by superMoney. For
	 * example, a balance of 100 with superMoney 2 gives 50 minutes, which is 3000 seconds. A price
	 * of 0 is treated as 1, and a balance of 0 or less gives -1.
	 */
	private void calcMaxRecordTime(boolean isHigh){
		// Integer division truncates; e.g. a balance of 7 at price 2 gives 3 minutes, which is 180
		// seconds.
		if(balance>0){
			if(isHigh){
				maxRecordTime = balance / (superMoney==0?1:superMoney);
			}else{
				maxRecordTime = balance / (standardMoney==0?1:standardMoney);
			}
			maxRecordTime *= 60;//转换为秒
		}else{
			maxRecordTime = -1;
		}
		AppLogger.debug("cal:",balance,maxRecordTime,isHigh,superMoney,standardMoney);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mVideoView.onPause();
		}
		if (livePusher != null) {
			// Pausing the push with the screen means the stream does not run while the activity is
			// in the background.
			livePusher.pausePusher();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.onResume();
		}

		if (livePusher != null) {
			livePusher.resumePusher();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePusher();
		if (locationHelper != null) {
			locationHelper.stop();
		}
		locationHelper = null;
		unregisterReceiver(connectivityReceiver);
	}

	private void releasePusher() {
		if (livePusher != null) {
			// Clearing livePusher makes the null-guarded tap handlers return early afterwards.
			livePusher.stopCameraPreview(true);
			livePusher.stopPusher();
			livePusher.setPushListener(null);
			livePusher = null;
		}
	}

	@Override
	public void onPushEvent(int event, Bundle param) {
		// EVT_MSG is logged with every event and is shown as a toast for event -1302.
		String msg = param.getString("EVT_MSG");
		AppLogger.debug("receive event: " + event + ", " + msg);
		switch (event) {
			// Event 1103 switches the pusher to software encoding.
			case 1103:
				setSoftwareEncoding(true);
				break;
			case 1005:
				AppLogger.debug("change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
				break;
			case 1006:
				AppLogger.debug("change bitrate to" + param.getInt("EVT_PARAM1"));
				break;
			case 1008:
				int hwEncoder = param.getInt("EVT_PARAM1");
				// An EVT_PARAM1 of 1 keeps hardware encoding; any other value switches to
				// software.
				setSoftwareEncoding(hwEncoder != 1);
				break;
			case 1002:
				AppLogger.info("begin push", recording);
				// Only the first 1002 sets the flag and reports the start; repeats are ignored.
				if (!recording) {
					recording = true;
					reportPushBegin();
				}
				break;
			case -1307:
			case -1308:
			case -1309:
				// These three events stop and report only while recording, with byUser false so
				// the 30-second minimum does not apply.
				if (recording) {
					stopRecording(true,false);
				}
				break;
			case -1301:
				// Event -1301 stops without reporting, so the screen stays open with the stop
				// button enabled.
				stopRecording(false,false);
				break;
			case -1302:
				ToastUtils.showShortToastText(msg);
				break;
			case 1101:
				ToastUtils.showSnackbarLong(this, "当前网络质量很糟糕，建议您拉近离路由器的距离，避免WiFi穿墙！");
				AppLogger.debug("net busy....");
				break;
			default:
				break;
		}
	}

	private void reportPushBegin() {
		if (TextUtils.isEmpty(streamId)) {
			return;
		}

		EvidApi evidApi = RetrofitClient.getService(EvidApi.class);
		Observable<JsonObject> request = evidApi.startPullStream(streamId);
		request
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<JsonObject>() {

					@Override
					public void onSuccess(JsonObject result) {
					}

				});
	}

	private void reportRecordEnd() {
		if (TextUtils.isEmpty(streamId)) {
			return;
		}

		EvidApi evidApi = RetrofitClient.getService(EvidApi.class);
		Observable<JsonObject> request = evidApi.finishLiveVideo(streamId);
		request
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<JsonObject>() {

					@Override
					public void onSuccess(JsonObject result) {
						// Elapsed seconds from the last countdown tick.
						int recordTime = mRecordTime.getTag() == null ? 0 : (int) mRecordTime.getTag();// 本次报送证据录制的时间

						// The dialog appears only when the balance cap was the limit that ran out;
						// e.g. a 3000-second cap with 6000 allowed seconds ends at tag 3000, which
						// equals maxRecordTime.
						if (remainingSeconds <= 0 && recordTime == maxRecordTime) {
							// 无可用时长后，弹框自动完成录像
							new CommonDialogBuilder()
									.setTitle("自动完成")
									.setContent("公证币已用尽，自动完成录制")
									.setSingleButton("", (dialog, which) -> {
										finishWithResultOk();
									})
									.show(LivePushVideoActivity.this.self());
						} else {
							ToastUtils.showShortToastText("录制成功");
							finishWithResultOk();
						}

					}

					@Override
					public void showError(int returnCode, String errMsg) {
						// A server error still ends the session, with RESULT_OK set when the
						// dialog is dismissed.
						new CommonDialogBuilder()
								.setTitle("录像完成")
								.setContent(errMsg)
								.setSingleButton(null, null) // 弹框关闭后，关闭录像
								.setOnDismissListener(dialog -> {
									setResult(RESULT_OK);
									LivePushVideoActivity.this.finish();
								})
								.show(LivePushVideoActivity.this.self());
					}

					@Override
					public void onFinish() {
						// Re-enables the button and releases the pusher, which stops both the
						// preview and the push.
						mBtnRecord.setEnabled(true);
						releasePusher();
					}

					private void finishWithResultOk() {
						setResult(RESULT_OK);
						LivePushVideoActivity.this.finish();
					}

				});
	}


	private void setSoftwareEncoding(boolean software) {
		// Software maps to 0 and hardware to 1, and setConfig applies the change at once.
		pushConfig.setHardwareAcceleration(software ? 0 : 1);
		livePusher.setConfig(pushConfig);
	}

	@Override
	public void onNetStatus(Bundle bundle) {
		// The formatted status goes to the pusher's log rather than to the screen.
		String msg = formatNetStatus(bundle);
		livePusher.onLogRecord("[net state]:\n" + msg + "\n");
	}

	protected String formatNetStatus(Bundle status) {
		String strCpu = "CPU:" + status.getString("CPU_USAGE");
		String strRes = "RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT");
		String strSpeed = "SPD:" + status.getInt("NET_SPEED") + "Kbps";
		String strJitter = "JIT:" + status.getInt("NET_JITTER");
		String strFps = "FPS:" + status.getInt("VIDEO_FPS");
		String strGop = "GOP:" + status.getInt("VIDEO_GOP") + "s";
		String strAudioBitrate = "ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps";
		String strVideoBitrate = "VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps";
		String strCache = "QUE:" + status.getInt("CODEC_CACHE") + "|" + status.getInt("CACHE_SIZE");
		String strDrop = "DRP:" + status.getInt("CODEC_DROP_CNT") + "|" + status.getInt("DROP_SIZE");
		String strCommand = "SVR:" + status.getString("SERVER_IP");
		String strAudio = "AUDIO:" + status.getString("AUDIO_PLAY_INFO");
		// Lays the twelve fields out in four rows of padded columns.
		return String.format("%-14s %-14s %-12s\n%-8s %-8s %-8s %-8s\n%-14s %-14s %-12s\n%-14s %-14s", strCpu, strRes, strSpeed, strJitter, strFps, strGop, strAudioBitrate, strCache, strDrop, strVideoBitrate, strCommand, strAudio);
	}

	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is compared as an empty action, so it does not match.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent == null ? "" : intent.getAction())) {
				updateNetworkView();
			}
		}
	};

	private void updateNetworkView() {
		// Outside recording, both indicators are hidden whatever the network is.
		if (!recording) {
			mWifiView.setVisibility(View.GONE);
			mMobileView.setVisibility(View.GONE);
			return;
		}

		int info = AppUtils.getNetworkTypeCategory(LivePushVideoActivity.this);
		if (info != ConnectivityManager.TYPE_WIFI) {
			mWifiView.setVisibility(View.GONE);
			mMobileView.setVisibility(View.VISIBLE);
			// A category of 0 shows the live_publisher_net_tip text; any other non-WiFi value
			// shows the unknown-network text.
			if (info != 0) {
				mMobileView.setText(R.string.live_publisher_un_know_net);
			} else {
				mMobileView.setText(R.string.live_publisher_net_tip);
			}
		} else {
			mWifiView.setVisibility(View.VISIBLE);
			mMobileView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean needsToolBar() {
		// The base class is told that this screen has no toolbar.
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_push_video_activity;
	}

}
