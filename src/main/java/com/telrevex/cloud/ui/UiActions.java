/*
 * Static helpers behind the evidence screens. They chain confirmation dialogs, Retrofit calls
 * wrapped by RetrofitClient.getTransformer, and ResponseObserver callbacks that show or dismiss
 * progress on a BaseActivity or BaseFragment. Shared state lives outside this class: the current
 * activity from App, the saved UserBean, the UserRealName instance and a preference entry for
 * business tips. The only field it keeps itself is the userInfoLoading flag. Capture flows run in
 * order: handleCaptureType requests permissions under a request code, onPermissionResult uses that
 * code to open the matching screen, and onScanResult handles the scanner's result.
 */
package com.telrevex.cloud.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.util.AppUtils;
import app.util.PrefUtil;
import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Constants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.OfflineInfoRecord;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.RealNameDialog;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.center.SubAccountListActivity;
import com.telrevex.cloud.ui.evid.CallRecordingActivity;
import com.telrevex.cloud.ui.evid.EvidLengthenLifeActivity;
import com.telrevex.cloud.ui.evid.LiveRecordingActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.ui.evid.TakePhotoActivity;
import com.telrevex.cloud.ui.evid.TakeVideoActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jacky.log.AppLogger;

import java.io.File;

public class UiActions {
	/**
	 * These request codes link the permission requests in handleCaptureType to the switch in
	 * onPermissionResult, so each flow needs its own distinct value.
	 */
	private static final int REQUEST_CODE_TAKE_PHOTO = 101;
	public static final int REQUEST_CODE_SCAN = 102;
	private static final int REQUEST_CODE_RECORD_AUDIO = 103;
	private static final int REQUEST_CODE_TAKE_VIDEO = 104;
	public static final int REQUEST_CODE_EXTRA = 126;

	/**
	 * While true, a loadUserInfo call that finds no cached info sends no request and never calls
	 * its observer; onFinish of the running request clears it.
	 */
	private static boolean userInfoLoading;

	// --- Evidence lifetime ---

	public static void showLengthenLifeDialog(BaseActivity base, String detailUrl, String downloadUrl, String duration, int requestCode) {
		// Cancel only closes the dialog; OK starts lengthenEvidLife with the same arguments.
		new CommonDialogBuilder().setTitle("提示").setContent(base.getString(R.string.save_term_end)).setCancelButton(null, null)
				.setOkButton("立即延长", (dialog, which) -> lengthenEvidLife(base, detailUrl, downloadUrl, duration, requestCode, dialog, which))
				.show(base);
	}

	/**
	 * The evidence detail is fetched again from detailUrl so that EvidLengthenLifeActivity gets a
	 * fresh EvidBean. Progress is dismissed in onSuccess before navigating and again in onFinish,
	 * which also covers errors.
	 */
	private static void lengthenEvidLife(BaseActivity base, String detailUrl, String downloadUrl, String duration, int requestCode, DialogInterface dialog, int which) {
		base.showProgress(base.getString(R.string.loading));
		RetrofitClient.getService(EvidApi.class).fetchEvid(detailUrl).compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<EvidBean>() {
					@Override
					public void onSuccess(EvidBean evid) {
						base.dismissProgress();
						EvidLengthenLifeActivity.start(base, evid, downloadUrl, duration, requestCode);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						base.dismissProgress();
					}
				});
	}

	// --- Business config ---

	public static void fetchBizTips(Activity activity, ResponseObserver<JsonObject> observer) {
		// Once tips are cached under show_biz_tips they are never fetched again here, and the
		// observer is called synchronously with the parsed cache.
		String cached = PrefUtil.getString("file_common", "show_biz_tips");
		if (!TextUtils.isEmpty(cached)) {
			observer.onSuccess((JsonObject) new JsonParser().parse(cached));
		} else {
			RetrofitClient.getService(UserApi.class).checkBizOpen().compose(RetrofitClient.getTransformer())
					.subscribe(new ResponseObserver<JsonObject>() {
						@Override
						public void onSuccess(JsonObject json) {
							// If the activity is gone, the response is neither cached nor
							// delivered, so a later call will request it again.
							if (activity == null || activity.isFinishing()) return;
							PrefUtil.putString("file_common", "show_biz_tips", json.toString());
							observer.onSuccess(json);
						}
					});
		}
	}

	// --- Remote evidence delete ---

	public static void deleteRemoteEvid(BaseActivity context, String url, Runnable then) {
		// Progress shows in onStart and is dismissed in onFinish. then runs only on success and is
		// called without a null check, so callers must pass one.
		RetrofitClient.getService(EvidApi.class).fetchUrl(url).compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onStart() {
						context.showProgress("正在删除...");
					}

					@Override
					public void onSuccess(JsonObject json) {
						then.run();
					}

					@Override
					public void onFinish() {
						context.dismissProgress();
					}
				});
	}

	/**
	 * Same flow as deleteRemoteEvid, but the request goes through EvidApi.deleteEvid instead of
	 * fetchUrl.
	 */
	public static void deleteRemoteEvidByUrl(BaseActivity context, String deleteUrl, Runnable then) {
		RetrofitClient.getService(EvidApi.class).deleteEvid(deleteUrl).compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onStart() {
						context.showProgress("正在删除...");
					}

					@Override
					public void onSuccess(JsonObject json) {
						then.run();
					}

					@Override
					public void onFinish() {
						context.dismissProgress();
					}
				});
	}

	private static void deleteLocalEvidFiles(EvidBean item) {
		if (item == null) return;
		if (item.localPath != null) {
			new File(item.localPath).delete();
			// Removes the transcript that sits next to the audio file, for example rec/a1.mp3 and
			// rec/a1.txt; a path without ".mp3" makes this delete the same file again.
			new File(item.localPath.replace(".mp3", ".txt")).delete();
		}
		// Database rows are removed by evidId even when localPath is null.
		App.getDatabase().delete(EvidBean.class, new String[]{item.evidId});
		App.getDatabase().delete(OfflineInfoRecord.class, new String[]{item.evidId});
	}

	public static void confirmDeleteEvid(BaseActivity activity, EvidBean evidBean, Runnable then){
		CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("提示");
		// Saved or web evidence the user may not delete gets an information dialog with no action;
		// everything else asks for confirmation.
		if ((evidBean.getStatus() == EvidBean.SAVED || evidBean.isWeb()) && !evidBean.canDeleteEvid()) {
			builder.setContent(activity.getString(R.string.delete_no_auth))
					.setSingleButton("我知道了", null);
		} else {
			builder.setContent(activity.getString(R.string.delete_tips))
					.setOkButton(null, (dialog1, which1) -> onDeleteConfirmed(evidBean, then, dialog1, which1))
					.setCancelButton(null, null);
		}
		builder.show(activity);
	}

	private static void onDeleteConfirmed(EvidBean packBean, Runnable then, DialogInterface dialog, int which) {
		if (packBean.getStatus() == EvidBean.SAVED || packBean.isWeb()) {
			// The remote delete needs a BaseActivity for its progress, taken from whatever
			// activity is current when OK is tapped.
			BaseActivity baseActivity = (BaseActivity) App.getCurrentActivity();
			deleteRemoteEvid(baseActivity, packBean.deleteUrl, then);
		} else {
			deleteLocalEvidFiles(packBean);
			// Local deletion completes synchronously, so then runs at once; here it may be null.
			if (then != null)
				then.run();
		}
	}

	// --- User info ---

	public static void refreshUserInfo() {
		// Errors are swallowed by the empty showError. On success the info is stored on the saved
		// user and event 3 is posted so listeners can refresh.
		RetrofitClient.getService(ApiService2.class).getUserInfo().compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<UserInfoBean>() {
					@Override
					public void showError(int errc, String msg) {
					}

					@Override
					public void onSuccess(UserInfoBean info) {
						UserBean cur = App.getUser();
						cur.infoBean = info;
						App.getInstance().saveUser(cur);
						EventBus.getInstance().post(3);
					}
				});
	}

	public static void loadUserInfo(ResponseObserver<UserInfoBean> observer) {
		// Cached info is answered synchronously; it is never cleared here, so only refreshUserInfo
		// replaces it.
		if (App.getUser().infoBean != null) {
			observer.onSuccess(App.getUser().infoBean);
		} else if (!userInfoLoading) {
			userInfoLoading = true;
			RetrofitClient.getService(ApiService2.class).getUserInfo().compose(RetrofitClient.getTransformer())
					.subscribe(new ResponseObserver<UserInfoBean>() {
						@Override
						public void onSuccess(UserInfoBean info) {
							UserBean u = App.getUser();
							u.infoBean = info;
							App.getInstance().saveUser(u);
							EventBus.getInstance().post(3);
							observer.onSuccess(info);
						}
						@Override
						public void showError(int errorCode, String errorMessage) {
							observer.showError(errorCode, errorMessage);
						}
						@Override
						public void onFinish() {
							observer.onFinish();
							// The flag is cleared after the observer's onFinish, so a new load can
							// start once this request ends, whether it succeeded or failed.
							userInfoLoading = false;
						}
					});
		}
	}

	public static void checkRealName(Runnable pass) {
		checkRealNameThen(pass, null);
	}

	/**
	 * 检测实名认证
	 */
	public static void checkRealNameThen(Runnable pass, Runnable fail) {
		// Real-name info is loaded only if no instance exists yet. The lambda passes (fail, pass)
		// to match checkRealNameStatus's parameter order, and fail also runs when loading fails.
		loadRealNameInfo(false, () -> checkRealNameStatus(fail, pass), fail);
	}

	private static void checkRealNameStatus(Runnable fail, Runnable pass) {
		UserRealName username = UserRealName.getInstance();
		// With the short-circuit ||, the second check is evaluated only when the user is already
		// real-named; either failure opens the real-name web page and then runs fail.
		if (ToastUtils.showIfTrue(!username.isRealName(), "未实名") ||
				ToastUtils.showIfTrue(!username.hasIdPhoto(), "未上传身份证图片")) {
			openRealNameWeb();
			if (fail != null) fail.run();
		} else if (!username.isOrgParentRealNamePass()) {
			new CommonDialogBuilder().setTitle("主账号实名已过期/已吊销提示")
					.setContent("抱歉！该企业主账号实名信息已过期/已吊销，请先联系主账号完成实名后，方可进行其他操作，非常感谢您的谅解")
					.setSingleButton("知道了", null).show(App.getCurrentActivity());
			if (fail != null) fail.run();
		} else {
			if (pass != null) pass.run();
		}
	}

	// --- Delete video files ---
	public static void deleteVideoFiles(String orderId) {
		// Each order owns five files in the video directory; for order "A1" they are A1.mp4,
		// A1.h264, A1.aac, A1_aac.txt and A1_h264.txt. Each result is only logged, so missing
		// files are ignored.
		for (String ext : new String[]{".mp4", ".h264", ".aac", "_aac.txt", "_h264.txt"}) {
			File file = new File(StorageDirs.getVideoSaveDir(), orderId + ext);
			boolean b = file.delete();
			AppLogger.debug("delete video :", file.getAbsolutePath(), b);
		}
	}

	// --- Real name ---

	public static void ensureRealName(boolean forceReload, Runnable onLoaded) {
		loadRealNameInfo(forceReload, onLoaded, null);
	}

	public static void loadRealNameInfo(boolean forceReload, Runnable onLoaded, Runnable onError) {
		// forceReload == true forces a network reload. With false, a request is made
		// only when no UserRealName instance exists yet; otherwise onLoaded runs at once.
		if (forceReload || UserRealName.getInstance() == null){
			boolean error = false;
			// Without a current activity there is nowhere to show progress, so onError runs and no
			// request is sent.
			if(App.getCurrentActivity() == null){
				error = true;
				if (onError != null) onError.run();
			}
			if(!error) {
				((BaseActivity) App.getCurrentActivity()).showProgress("加载中");
				RetrofitClient.getService(ApiService2.class).getRealNameInfo().compose(RetrofitClient.getTransformer())
						.subscribe(new ResponseObserver<JsonObject>() {
							@Override
							public void onSuccess(JsonObject json) {
								if (App.getCurrentActivity() != null && App.getCurrentActivity() instanceof BaseActivity)
									((BaseActivity) App.getCurrentActivity()).dismissProgress();
								// The response becomes the shared UserRealName instance before
								// onLoaded runs, so later non-forced loads skip the network.
								UserRealName username = new Gson().fromJson(json, UserRealName.class);
								UserRealName.setRealName(username);
								if (onLoaded != null) onLoaded.run();
							}
							@Override
							public void showError(int errc, String msg) {
								if (App.getCurrentActivity() != null)
									if (App.getCurrentActivity() instanceof BaseActivity)
										((BaseActivity) App.getCurrentActivity()).dismissProgress();
								// The default error handling runs first, then onError, so callers
								// waiting on fail are still notified.
								super.showError(errc, msg);
								if (onError != null) onError.run();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
			}
		} else {
			if (onLoaded != null)
				onLoaded.run();
		}
	}

	// --- Org child account ---

	public static void checkOrgAccount(Runnable ok) {
		checkOrgAccountThen(ok, null);
	}

	/**
	 * 检测企业子账号实名认证状态
	 */
	public static void checkOrgAccountThen(Runnable ok, Runnable fail) {
		// Only an organisation main account (organisation but not child) gets the status dialog,
		// after real-name info is loaded; any other account runs ok at once. For the main account,
		// fail is the runnable passed on to run after the dialog.
		boolean orgAccount = OrgBean.isOrgAccount();
		boolean childAccount = OrgBean.isChildAccount();
		if (orgAccount && !childAccount) {
			loadRealNameInfo(false, () -> showOrgAccountDialog(fail), fail);
		} else {
			if (ok != null) ok.run();
		}
	}

	private static void showOrgAccountDialog(Runnable ok) {
		UserBean user = App.getUser();
		Activity activity = App.getCurrentActivity();
		// With no user or activity no dialog can be built, so the callback runs and nothing is
		// shown.
		if (user == null || activity == null) {
			if (ok != null) ok.run();
			return;
		}
		UserRealName realName = user.realNameInfo;
		RealNameDialog dialog = new RealNameDialog();
		// Decision tree: an unverified organisation with auditState "0" is split by whether a
		// child account exists; any other unverified state is split the same way; a verified
		// organisation is split into no child, a child not yet real-named, and fully set up. Each
		// branch picks a message, a highlight index and button actions.
		if (!realName.isRealName()) {
			if ("0".equals(realName.auditState)) {
				if (!realName.hasChildAccount()) {
					dialog.setMessage(activity.getString(R.string.org_had_real_name_but_no_child))
							.setHighlightIndex(1)
							.setLeftButton("添加子账号", (d, w) -> {
								ViewUtil.startActivity(activity, SubAccountListActivity.class);
							})
							.setRightButton("取消", null);
				} else {
					dialog.setMessage(activity.getString(R.string.org_no_real_name_but_real_name_un_preview))
							.setHighlightIndex(-1)
							.setLeftButton("添加子账号", (d, w) -> ViewUtil.startActivity(activity, SubAccountListActivity.class))
							.setRightButton("暂不添加", null);
				}
			} else if (!realName.hasChildAccount()) {
				dialog.setMessage(activity.getString(R.string.org_no_real_name_and_no_child))
						.setHighlightIndex(0)
						.setLeftButton("实名认证", (d, w) -> onRealNameAuthClick(d, w))
						.setExtraLeftButton("添加子账号", (d, w) -> ViewUtil.startActivity(activity, SubAccountListActivity.class))
						.setExtraRightButton("取消", null);
			} else {
				dialog.setMessage(activity.getString(R.string.org_no_real_name_but_has_child))
						.setHighlightIndex(-1)
						.setLeftButton("企业实名认证", (d, w) -> onOrgRealNameAuthClick(d, w))
						.setRightButton("取消", null);
			}
		} else if (!realName.hasChildAccount()) {
			dialog.setMessage(activity.getString(R.string.org_had_real_name_but_no_child))
					.setHighlightIndex(1)
					.setLeftButton("添加子账号", (d, w) -> ViewUtil.startActivity(activity, SubAccountListActivity.class))
					.setRightButton("取消", null);
		} else if (realName.hasChildAccount() && !realName.hasChildRealName()) {
			dialog.setMessage(activity.getString(R.string.org_had_real_name_but_no_real_name_child))
					.setHighlightIndex(-1)
					.setLeftButton("切换子账号\n完成实名", (d, w) -> RootActivity.launch(activity, RootActivity.ACTION_LOGIN))
					.setRightButton("取消", null);
		} else {
			dialog.setMessage(activity.getString(R.string.org_had_real_name_and_has_child))
					.setHighlightIndex(-1)
					.setLeftButton("添加子账号", (d, w) -> ViewUtil.startActivity(activity, SubAccountListActivity.class))
					.setRightButton("取消", null);
		}
		dialog.show(activity);
		// The callback runs right after show, not when the user closes the dialog.
		if (ok != null) ok.run();
	}

	private static void onRealNameAuthClick(DialogInterface dialog, int which) {
		openRealNameWeb();
	}

	private static void onOrgRealNameAuthClick(DialogInterface dialog, int which) {
		openRealNameWeb();
	}

	public static void openRealNameWeb() {
		// The page gets the account type and the login token appended, and opens on the current
		// activity.
		new WebActivity.Build("https://h5.cloudservice.example/realName/realName.html", "实名认证")
				.addPart("accountType", UserRealName.getH5RealNameType())
				.addToken().show(App.getCurrentActivity(), false);
	}

	// --- Permission handling ---

	@Deprecated
	public static final void requestPermissionsLegacy(Activity fragment, String... permissions) {
	}

	public static void handleCaptureType(BaseFragment activity, @Constants.CaptureType int type) {
		// A fragment that is detached or has no host activity cannot start screens or request
		// permissions, so the request is dropped.
		if(activity == null || !activity.isAdded() || activity.getActivity() == null)
			return;
		switch (type){
			// Type 1 posts event 13 with an empty string, and type 4 opens call recording without
			// asking for permissions. Types 5, 6/14 and 8 ask for permissions under the matching
			// request code, and any other type does nothing.
			case 1:
				EventBus.getInstance().post(13, "");
				break;
			case 4:
				ViewUtil.startActivity(activity.getActivity(), CallRecordingActivity.class);
				break;
			case 5:
				AppUtils.requestPermissions(activity, REQUEST_CODE_TAKE_PHOTO,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION
				);
				break;
			case 6:
			case 14:
				AppUtils.requestPermissions(activity, REQUEST_CODE_TAKE_VIDEO,
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION
				);
				break;
			case 8:
				AppUtils.requestPermissions(activity, REQUEST_CODE_RECORD_AUDIO,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				break;
		}
	}

	public static void onPermissionResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		// The grant check covers every requested permission; a single denial makes b false.
		boolean b = AppUtils.isAllGranted(permissions, grantResults);
		String errorMsg = "";
		if(fragment == null || !fragment.isAdded() || fragment.getActivity() == null)
			return;
		Activity activity = fragment.getActivity();
		switch (requestCode){
			// Each case sets errorMsg whatever the outcome; it is shown only when b ends up false.
			// A request code not listed here keeps the empty message.
			case REQUEST_CODE_SCAN:
				if(b) {
					ViewUtil.startActivityForResult(fragment, CaptureActivity.class, REQUEST_CODE_SCAN);
				}
				errorMsg = "相机权限未开启";
				break;
			case REQUEST_CODE_TAKE_PHOTO:
				// Folding the camera test into b means a camera that cannot be opened gets the
				// same permission dialog as a denial.
				b = b && isCameraAvailable();
				if(b) {
					ViewUtil.startActivity(activity, TakePhotoActivity.class);
				}
				errorMsg = "相机、存储或定位权限未开启";
				break;
			case REQUEST_CODE_TAKE_VIDEO:
				b = b && isCameraAvailable();
				if(b) {
					// Professional users go to the pay-tip screen for a result under the video
					// request code; other users first see a network warning, and confirming it
					// opens TakeVideoActivity for a result.
					if (App.getUser().isPrefessional) {
						SaveEvidPayTipActivity.start(activity, REQUEST_CODE_TAKE_VIDEO, 351, new EvidBean());
					} else {
						new CommonDialogBuilder().setTitle("提示")
								.setContent("请务必保证录像过程的网络通畅，否则可能导致录像文件的丢失!")
								.setSingleButton(null, (dialog, which) -> startTakeVideo(activity, dialog, which))
								.show(activity);
					}
				}
				errorMsg = "相机、录音、存储或定位权限未开启";
				break;
			case REQUEST_CODE_RECORD_AUDIO:
				if(b){
					// Recording starts only after the user confirms the network warning.
					new CommonDialogBuilder().setTitle("提示")
							.setContent("请务必保证录音过程的网络通畅，否则可能导致录音文件的丢失!")
							.setSingleButton(null, (dialog, which) -> startLiveRecording(activity, dialog, which))
							.show(activity);
				}
				errorMsg = "录音、存储或定位权限未开启";
				break;
		}
		if(!b) {
			new CommonDialogBuilder().setTitle("提示").setContent(errorMsg).setSingleButton(null, null).show(activity);
		}
	}

	private static void startLiveRecording(Activity activity, DialogInterface dialog, int which) {
		ViewUtil.startActivity(activity, LiveRecordingActivity.class);
	}

	private static void startTakeVideo(Activity activity, DialogInterface dialog, int which) {
		ViewUtil.startActivityForResult(activity, TakeVideoActivity.class, REQUEST_CODE_TAKE_VIDEO);
	}

	private static boolean isCameraAvailable() {
		try {
			// Opening and releasing at once only tests access; Camera.open throws when the camera
			// is unavailable, which is logged and reported as false.
			Camera open = Camera.open();
			open.release();
			return true;
		} catch (Exception e) {
			AppLogger.error(e);
			return false;
		}
	}


	public static void onScanResult(BaseFragment fragment, int requestCode, int resultCode, Intent data) {
		// Only successful scans with this request code are handled; a cancelled scan does nothing.
		if(resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode){
			case REQUEST_CODE_SCAN:
				if(data == null)
					return;
				String scanResult = data.getStringExtra("scanResult");
				// A non-empty result that passes TimeUtils.isUrl is posted as event 13, the same
				// event capture type 1 posts with an empty string; anything else only shows a
				// toast.
				if(!TextUtils.isEmpty(scanResult) && TimeUtils.isUrl(scanResult)){
					EventBus.getInstance().post(13, scanResult);
				}else {
					ToastUtils.showShortToastText("扫描出来的信息不是可用的网址");
				}
				break;
		}
	}

	public static void submitWebEvidence(BaseFragment fragment, String url){
		// A detached fragment cannot show progress, so the submission is skipped and only logged.
		if(fragment != null && fragment.isAdded()) {
			fragment.showProgress("正在提交，请稍候...");
			RetrofitClient.getService(EvidApi.class).addWebThread(url, 89).compose(RetrofitClient.getTransformer())
					.subscribe(new ResponseObserver<JsonObject>() {
						@Override
						public void onSuccess(JsonObject entity) {
							fragment.dismissProgress();
							ToastUtils.showShortToastText("网页取证提交成功");
							EventBus.getInstance().post(12);
						}

						@Override
						public void showError(int errc, String msg) {
							// Error code 999 is turned into the function-closed dialog for
							// function 8003, and the default error display is skipped.
							if(checkFunctionDisabled(App.getCurrentActivity(), errc, 8003))
								return;
							super.showError(errc, msg);
						}

						@Override
						public void onFinish() {
							// Progress is dismissed in both onSuccess and onFinish, so it is gone
							// on success and on error.
							fragment.dismissProgress();
						}
					});
		}else
			AppLogger.debug("fragment == null || !fragment.isAdded()");
	}

	public static boolean checkFunctionDisabled(Activity activity, int errc, @Constants.FunctionId int function) {
		// Only error code 999 counts as a closed function; the dialog is shown and true is
		// returned so callers skip their own error handling.
		if(errc == 999){
			new CommonDialogBuilder().setTitle("提示").setContent("此功能已被关闭！")
					.setSingleButton(null, (dialog, which) -> closeFunctionAndFinish(function, activity, dialog, which))
					.show(activity);
			return true;
		}
		return false;
	}

	private static void closeFunctionAndFinish(int function, Activity activity, DialogInterface dialog, int which) {
		UserBean user = App.getUser();
		if(user != null){
			// The closed function is recorded on the saved user so it persists; the activity
			// finishes even when no user is logged in.
			user.closeFunction(function);
			App.getInstance().saveUser(user);
		}
		activity.finish();
	}

}
