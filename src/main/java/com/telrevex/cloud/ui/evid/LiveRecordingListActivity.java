/*
 * Shows the user's live audio recordings in one list, switching source with the status filter:
 * STATUS_NOT_SAVED reads local EvidBean rows from the database, and any other status pages through
 * the server via EvidApi.listEvids. Choosing a status stores statusFilter and starts a refresh,
 * which calls loadPage; finishRefresh then re-enables the switch and updates the empty view and
 * toolbar. A new recording runs from the button through the permission result, a warning dialog
 * and a server startRecord call with the current location, then opens LiveRecordingActivity. The
 * toolbar action toggles a batch mode in which selectedEvidIds holds the chosen ids; outside that
 * mode it is null.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.PrefUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LiveRecordingBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.table.DbHelper;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 列表界面： 现场录音
 */

public class LiveRecordingListActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; REQUEST_CODE_RECORD is also the permission request
	 * code used by the record button.
	 */
	private static final int REQUEST_CODE_LOCATION = 123;
	private static final int REQUEST_CODE_RECORD = 124;
	private static final int REQUEST_CODE_PLAY = 125;
	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.refresh_layout)
	TwinklingRefreshLayout refreshLayout;
	@BindView(R.id.layout_live_recording)
	View layoutLiveRecording;
	@BindView(R.id.switch_status)
	EvidStatusSwitch mStatusSwitch;
	@BindView(R.id.evidApplyNotary)
	EvidApplyNotary evidApplyNotary;
	@BindView(R.id.empty_hint_view)
	View emptyHintView;
	@BindView(R.id.layout_help_tips)
	View layoutHelpTips;
	@BindView(R.id.layout_tips)
	View layoutTips;

	private LiveRecordingAdapter adapter;
	private LocationHelper locationHelper;
	private EvidStatisticsBean statistics;

	/**
	 * currentPage is the last page that returned rows; pull-to-refresh always loads firstPage and
	 * load-more asks for currentPage + 1.
	 */
	private int currentPage = 1, firstPage = 1;
	/**
	 * Selected status filter; 1 lists the local recordings from the database.
	 */
	private int statusFilter = EvidStatusSwitch.STATUS_NOT_SAVED;

	/**
	 * True while batch selection is on; row binding, clicks and the toolbar text all read it.
	 */
	private boolean selectMode;
	/**
	 * Created empty on entering batch mode and set to null on leaving, so a null set means no
	 * selection is possible.
	 */
	private Set<String> selectedEvidIds;
	private static final int REQUEST_CODE_DETAIL = 4;

	@Override
	protected int getLayoutId() {
		return R.layout.live_recording_list_activity;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Both list loading and the first statistics request start inside setupList.
		evidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_4cyan);
		setupList();

		updateHelpTips(true);

		// Started here so a location is likely to be ready by the time the user starts a
		// recording.
		locationHelper = new LocationHelper();
		locationHelper.start(this);

		// The apply view reports select-all or deselect-all, which goes to toggleSelectAll.
		evidApplyNotary.setOnApplyClickListener(this::applyNotary);
	}

	private void applyNotary(boolean isSelectAll) {
		toggleSelectAll (isSelectAll);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped and cleared so that location updates end with the activity.
		if (locationHelper != null) {
			locationHelper.stop();
		}
		locationHelper = null;
	}

	@OnClick({R.id.layout_live_recording, R.id.layout_help_tips })
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_help_tips:
				updateHelpTips(false);
				break;
			case R.id.layout_live_recording:
				// The outcome arrives in onRequestPermissionsResult, which either warns and
				// continues or reports the missing permissions.
				AppUtils.requestPermissions(this, REQUEST_CODE_RECORD, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
				break;
		}
	}

	private void startRecordingFlow() {
		// Needs locationHelper, which is started in initViews and set to null in onDestroy.
		LocationHelper.LocationInfo locationInfo = locationHelper.getLocationInfo();
		// The server returns a SecretKeyBean for the new recording, and the current longitude,
		// latitude and address are sent with the request.
		RetrofitClient.getService(EvidApi.class)
			.startRecord(locationInfo.getLongitude(), locationInfo.getLatitude(), locationInfo.getAddress())
			.compose(RetrofitClient.getTransformer())
			.subscribe(new ResponseObserver<SecretKeyBean>() {
				@Override
				public void onSuccess(SecretKeyBean secretKeyBean) {
					// The file name is "xcly" plus the server start time as 14 digits
					// (yyyyMMddHHmmss) and ".mp3".
					secretKeyBean.fileName = String.format("xcly%s.mp3", TimeUtils.formatTime("yyyyMMddHHmmss",
						secretKeyBean.getStartTime()));

					startRecording(secretKeyBean);
				}

				@Override
				public void showError(int code, String msg) {
					// The error code goes to UiActions.checkFunctionDisabled before the default
					// error handling runs.
					UiActions.checkFunctionDisabled(self(), code, 8004);
					super.showError(code, msg);
				}
			});
	}

	private void startRecording(SecretKeyBean keyBean) {
		Intent intent = new Intent(getApplicationContext(), LiveRecordingActivity.class);
		intent.putExtra("SecretKeyBean", keyBean);
		startActivityForResult(intent, REQUEST_CODE_RECORD);
	}

	/**
	 * Page 1 clears the list first so rows from the previous filter never mix with the new ones;
	 * the switch stays disabled until finishRefresh so the filter cannot change during the load.
	 */
	private void loadPage(final int page) {
		if(page ==1)
			adapter.setData(new LiveRecordingBean[0]);
		updateStatusSwitch(false);

		if (statusFilter != EvidStatusSwitch.STATUS_NOT_SAVED) {
			// The leading 8 matches the type used by the local query and by getEvidStatistics; the
			// rest of the query is derived from the selected status.
			RetrofitClient.getService(EvidApi.class)
				.listEvids(8, page, EvidStatusSwitch.invertStatus(statusFilter), EvidStatusSwitch.toExportCode(statusFilter), EvidStatusSwitch.toExpiringCode(statusFilter))
				.map(ResponseObserver.mapResponse(this::parseRecordingList))
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<List<LiveRecordingBean>>() {
					@Override
					public void onSuccess(List<LiveRecordingBean> beans) {
						// currentPage advances only when a page has rows, so after an empty page
						// the next load-more asks for the same page number again. An empty first
						// page shows no toast; the empty hint appears through finishRefresh.
						if (!beans.isEmpty()) {
							currentPage = page;
							if (currentPage == 1) {
								adapter.setData(beans);
							} else {
								adapter.addData(beans);
							}
						} else if (!adapter.isEmpty()) {
							ToastUtils.showShortToastText("已加载全部");
						}
					}

					@Override
					public void onFinish() {
						// The page == 1 flag lets updateEmptyState leave batch mode after a full
						// reload.
						finishRefresh(page == 1);
					}
				});
		} else {
			// Local recordings are not paged: page 1 loads every matching row and any later page
			// only reports that everything is loaded.
			if (page == 1) {
				UserBean userBean = App.getUser();
				DbHelper database = App.getDatabase();
				// Without a user or a database the list stays cleared and currentPage is left as
				// it was.
				if (userBean != null && database != null) {
					// LiveRecordingActivity keeps its recordings as EvidBean rows of type 8
					List<LiveRecordingBean> queryList = new ArrayList<>();
					// Only the current user's and organisation's rows are loaded, newest first by
					// time.
					for (EvidBean evid : database.query(EvidBean.class, String.format("%s=? and %s=? and %s=8 order by %s desc", "user_id", "org_id", "type", "time"), new String[] { userBean.userId, userBean.orgId})) {
						LiveRecordingBean bean = new LiveRecordingBean();
						bean.evidId = evid.evidId;
						bean.evidName = evid.getName();
						bean.createTime = TimeUtils.formatTime("yyyy-MM-dd_HH:mm:ss", evid.startTime);
						bean.duration = evid.duration;
						bean.filePath = evid.localPath;
						// Local rows get a null delEvid and false, whereas server rows get the
						// response's delEvid and true in parseRecordingList.
						bean.initSomething(null, false);
						queryList.add(bean);
					}
					adapter.setData(queryList);
					currentPage = page;
				}
			} else {
				ToastUtils.showShortToastText("已加载全部");
			}
			finishRefresh(page == 1);
		}
	}

	/**
	 * Maps the server JSON into beans: the "list" array is parsed with Gson, and the
	 * response-level "delEvid" string is passed to every bean.
	 */
	private List parseRecordingList(JsonObject json) throws Exception {
		String delEvid = ResponseObserver.getJsonString(json, "delEvid");
		List queryList = new Gson().fromJson(json.get("list"), new TypeToken<ArrayList<LiveRecordingBean>>() {

		}.getType());
		for (LiveRecordingBean bean : (List<LiveRecordingBean>) queryList) {
			bean.initSomething(delEvid, true);
		}

		return queryList;
	}

	/**
	 * updateEmptyState runs first because on page 1 it may leave batch mode before the spinners
	 * stop and the switch is re-enabled.
	 */
	private void finishRefresh(boolean isFirstPage) {
		updateEmptyState(isFirstPage);
		refreshLayout.finishLoadmore();
		refreshLayout.finishRefreshing();

		updateStatusSwitch(true);
	}

	private void updateStatusSwitch(boolean isEnable) {
		mStatusSwitch.setStatusEnabled(isEnable, statusFilter);
	}

	private void setupList() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		recyclerView.setAdapter(adapter = new LiveRecordingAdapter());

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				loadPage(firstPage);
			}

			@Override public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				loadPage(currentPage + 1);
			}
		});

		mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
			@Override
			public int countFor(int status) {
				if (statistics == null) return 0;

				switch (status) {
					case EvidStatusSwitch.STATUS_NOT_ISSUED: return statistics.notYetNum;
					case EvidStatusSwitch.STATUS_ISSUED: return statistics.alreadyNum;
					case EvidStatusSwitch.STATUS_EXPIRING: return statistics.soonExpireNum;
				}
				return statistics.totalEvid;
			}

			@Override public void onStatusSelected(int status) {
				// Marking the switch selected for the expiring status keeps loadStatistics from
				// showing the expiry tips again.
				if (status == EvidStatusSwitch.STATUS_EXPIRING) mStatusSwitch.setSelected(true);
				layoutTips.setVisibility(status == EvidStatusSwitch.STATUS_NOT_SAVED ? View.VISIBLE : View.GONE);

				// The filter must be stored before startRefresh, because the refresh callback
				// reads it in loadPage.
				statusFilter = status;
				refreshLayout.startRefresh();
			}
		});

		refreshLayout.startRefresh();
		loadStatistics();
	}

	/**
	 * Tips appear when some evidence is about to expire and the switch is not selected, and
	 * disappear when none is; when it is selected, the current tips state is left unchanged.
	 */
	private void loadStatistics() {
		RetrofitClient.getService(EvidApi.class)
			.getEvidStatistics(8)
			.compose(RetrofitClient.getTransformer())
			.subscribe(new ResponseObserver<EvidStatisticsBean>() {
				@Override
				public void onSuccess(EvidStatisticsBean evidStatisticsBean) {
					statistics = evidStatisticsBean;

					if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
						mStatusSwitch.setTipsVisible(true);
					} else if (statistics.soonExpireNum <= 0) {
						mStatusSwitch.setTipsVisible(false);
					}
				}
			});
	}

	/**
	 * Entering batch mode disables pull-to-refresh, swaps the record button for the apply view and
	 * starts a fresh selection; leaving it reverses this. Every row is rebound so the selection
	 * markers appear or disappear.
	 */
	@Override
	protected void onRightActionClick(View rightView) {
		super.onRightActionClick(rightView);

		selectMode = !selectMode;
		getToolBar().setRightText(selectMode ? "取消" : "批量");
		if (selectMode) {
			refreshLayout.setEnableRefresh(false);
			selectedEvidIds = new HashSet<>();
			evidApplyNotary.setVisibility(View.VISIBLE);
			layoutLiveRecording.setVisibility(View.GONE);
		} else {
			refreshLayout.setEnableRefresh(true);
			evidApplyNotary.setVisibility(View.GONE);
			layoutLiveRecording.setVisibility(View.VISIBLE);
			selectedEvidIds = null;
		}

		adapter.notifyDataSetChanged();
		updateSelectionUi(0);
	}

	/**
	 * The preference defaults to true, so the help tip shows until it is tapped once, which stores
	 * false permanently.
	 */
	private void updateHelpTips(boolean show) {
		if (show) {
			boolean isShow = PrefUtil.getBoolean("guideInfo", "hadLiveVoice", true);
			layoutHelpTips.setVisibility(isShow ? View.VISIBLE : View.GONE);
		} else {
			PrefUtil.putBoolean("guideInfo", "hadLiveVoice", false);
			layoutHelpTips.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK) return;

		switch (requestCode) {
			case REQUEST_CODE_RECORD:
				// After a successful recording, status 1 is selected; according to the field
				// comment on statusFilter, this shows the local list that holds the new recording.
				mStatusSwitch.selectStatus(1);
				break;
			case REQUEST_CODE_PLAY:
				// The player returns the row index and possibly a new title; the row is renamed in
				// place only when both are present.
				if (data == null) return;

				int position = data.getIntExtra("index", -1);
				if (position >= 0) {
					String title = data.getStringExtra("title");
					if (title != null) {
						((LiveRecordingBean)adapter.getItem(position)).setEvidName(title);
						adapter.notifyItemChanged(position);
					}
				}
				break;
			case REQUEST_CODE_DETAIL:
				// The detail screen's position defaults to 0; that row is removed and the
				// statistics are reloaded from the server.
				int position1 = data.getIntExtra("position", 0);
				updateStatisticsAfterAction(true);
				adapter.removeItem(position1);
				updateEmptyState(false);
				break;
			// 126 is the request code given to showLengthenLifeDialog; after it succeeds, both the
			// list and the counts are reloaded.
			case 126:
				refreshLayout.startRefresh();
				loadStatistics();
				break;
			case REQUEST_CODE_LOCATION:
				// Statistics are bumped locally by one here instead of being reloaded.
				mStatusSwitch.selectStatus(2);
				updateStatisticsAfterAction(false);
				break;
		}
	}

	/**
	 * This handles every permission request code. When everything is granted, a network warning is
	 * shown and its button continues into startRecordingFlow; otherwise only a notice is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("提示");
		if (AppUtils.isAllGranted(permissions, grantResults)) {
			builder.setContent("请务必保证录音过程的网络通畅，否则可能导致录音文件的丢失!")
				.setSingleButton(null, this::onPermissionRationaleConfirmed);
		} else {
			builder.setContent("录音、存储或定位权限未开启").setSingleButton(null, null);
		}
		builder.show(self());
	}

	private void onPermissionRationaleConfirmed(DialogInterface dialog, int which) {
		startRecordingFlow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to SwipeItemLayout first so it can track swiped rows before the normal
		// dispatch.
		SwipeItemLayout.handleTouchEvent(recyclerView, ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * With statistics loaded and no forced refresh, the counts are adjusted locally; for example,
	 * totalEvid 5 and notYetNum 2 become 6 and 3. Otherwise the statistics are fetched again.
	 */
	private void updateStatisticsAfterAction(boolean forceRefresh) {
		if (statistics != null && !forceRefresh) {
			statistics.totalEvid += 1;
			statistics.notYetNum += 1;
		} else {
			loadStatistics();
		}
	}

	private void updateSelectionUi(int selectedCount) {
		evidApplyNotary.showCount(selectedCount, selectedEvidIds, adapter.getItemCount());
		// The apply button is usable only when at least one item is selected.
		evidApplyNotary.setRightViewEnable(selectedCount != 0);
	}

	private void toggleSelectAll(boolean isSelectAll) {
		// This does nothing outside batch mode, where the selection set is null.
		if (adapter == null || selectedEvidIds == null) return;

		// Select-all adds to the current set and skips expired items; the lengthen-life dialog
		// opens only for the first expired item. It stops at the first item that would pass the
		// limit. For rows A (expired), B and C, the dialog opens for A and then B and C are added
		// if the limit allows.
		if (isSelectAll) {
			boolean isHintFirst = true;
			for (LiveRecordingBean detail : adapter.getData()) {
				if (detail.isStorageEnd()) {
					if (isHintFirst) {
						isHintFirst = false;
						UiActions.showLengthenLifeDialog(self(), detail.detailUrl, detail.downloadUrl, detail.duration, 126);
					}
					continue;
				}
				if (evidApplyNotary.isOverSelectLimit(selectedEvidIds.size() + 1)) break;
				selectedEvidIds.add(detail.evidId);
			}
		} else {
			selectedEvidIds.clear();
		}

		updateSelectionUi(selectedEvidIds.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * A forced update while in batch mode leaves that mode through onRightActionClick. The batch
	 * action is offered only for a non-empty server list, so local recordings can never be
	 * batch-selected.
	 */
	private void updateEmptyState(boolean isForceRefresh) {
		boolean isEmpty = adapter.isEmpty();

		if(isForceRefresh && selectMode)
			onRightActionClick(null);

		emptyHintView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		// Load-more is turned off for an empty list; a pull refresh is needed to fetch data again.
		refreshLayout.setEnableLoadmore(!isEmpty);
		if (isEmpty || statusFilter == EvidStatusSwitch.STATUS_NOT_SAVED) {
			getToolBar().setRightText(null);
		} else {
			getToolBar().setRightText(selectMode ? "取消" : "批量");
			if(selectMode)
				updateSelectionUi(selectedEvidIds != null ? selectedEvidIds.size() : 0);
		}
	}
	/**
	 * Binds rows from the activity's selectMode and selectedEvidIds, and handles row taps plus the
	 * operation and delete buttons of each row.
	 */
	class LiveRecordingAdapter extends BaseRecyclerAdapter<LiveRecordingBean> implements View.OnClickListener {

		@Override
		public View onCreateItemView(ViewGroup parent, int viewType) {
			return getLayoutInflater().inflate(R.layout.take_photo_item, parent, false);
		}

		@Override
		public void onBindItem(RecyclerViewHolder viewHolder, LiveRecordingBean data, int position) {
			((SwipeItemLayout) viewHolder.itemView).setCanSwipe(!selectMode);
			ImageView keyLabel = viewHolder.getImageView(R.id.iv_evid_img);
			TextView nameText = viewHolder.getTextView(R.id.tv_evid_name);
			TextView dateText = viewHolder.getTextView(R.id.tv_date_time);
			TextView statusText = viewHolder.getTextView(R.id.text_view_not_save_evid);
			TextView operationText = viewHolder.getTextView(R.id.tv_operation);
			ImageView selectedImage = viewHolder.getImageView(R.id.imageview_select_img);
			if (selectMode) {
				selectedImage.setVisibility(View.VISIBLE);
				operationText.setVisibility(View.GONE);
				if (selectedEvidIds.contains(data.evidId)) {
					selectedImage.setImageResource(R.mipmap.img_evid_list_selected4);
				} else {
					selectedImage.setImageResource(R.mipmap.img_evid_list_unselected);
				}
			} else {
				selectedImage.setVisibility(View.GONE);
				operationText.setVisibility(View.VISIBLE);
			}
			// The position stored in the tag is how onClick finds the row's bean.
			operationText.setTag(position);
			operationText.setText(data.isSaveToServer() ? getString(R.string.apply_notary) : "存证");
			operationText.setOnClickListener(this);

			dateText.setText(data.getShortTime());
			nameText.setText(data.evidName);

			keyLabel.setImageResource(data.isSaveToServer() ? R.mipmap.live_recording_uploaded : R.mipmap.live_recording_normal);

			TextView deleteText = viewHolder.getTextView(R.id.tv_delete);
			deleteText.setTag(position);
			deleteText.setOnClickListener(this);

			// Server rows show the status only when isShowRemain is true, as expired or expiring;
			// local rows always show that they are not saved.
			if (data.isSaveToServer() && !data.isShowRemain()) {
				statusText.setVisibility(View.GONE);
			} else {
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(data.isSaveToServer() ? (data.isStorageEnd() ? "（已过期）" : "（即将过期）") : "（未存证）");
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			super.onItemClick(parent, view, position, id);
			LiveRecordingBean data = (LiveRecordingBean) getItem(position);
			if (data.isSaveToServer()) {
				if (selectMode) {
					if (data.isStorageEnd()) {
						UiActions.showLengthenLifeDialog(self(), data.detailUrl, data.downloadUrl, data.duration, 126);
					} else {
						ImageView imageView = (ImageView) ViewUtil.findView(view, R.id.imageview_select_img);
						if (selectedEvidIds.contains(data.evidId)) {
							selectedEvidIds.remove(data.evidId);
							imageView.setImageResource(R.mipmap.img_evid_list_unselected);
						} else if (!evidApplyNotary.isOverSelectLimit(selectedEvidIds.size() + 1)) {
							selectedEvidIds.add(data.evidId);
							imageView.setImageResource(R.mipmap.img_evid_list_selected4);
						}
						updateSelectionUi(selectedEvidIds.size());
					}
				} else {
					EvidDetailActivity.start(self(), position, data.detailUrl, data.downloadUrl, data.duration, REQUEST_CODE_DETAIL);
				}
			} else {
				Intent intent = LiveRecordPlayActivity.createIntent(self(), App.getDatabase().findById(EvidBean.class, data.evidId), position);
				LiveRecordingListActivity.this.startActivityForResult(intent, REQUEST_CODE_PLAY);
			}
		}

		@Override
		public void onClick(View v) {
			// Reads the position stored at bind time, so it refers to the row as it was last
			// bound.
			final int position = (Integer) v.getTag();
			final LiveRecordingBean data = (LiveRecordingBean) getItem(position);
			switch (v.getId()) {
				case R.id.tv_operation:
					// The operation button does nothing for local rows; local recordings are
					// opened by tapping the row.
					if (data.isSaveToServer()) {
						if (data.isStorageEnd()) {
							UiActions.showLengthenLifeDialog(self(), data.detailUrl, data.downloadUrl, data.duration, 126);
						} else {
							CertificateDialog.openDownload(self(), "id=" + data.evidId);
						}
					}
					break;
				case R.id.tv_delete:
					showDeleteConfirm(position, data);
					break;
			}
		}

		private void showDeleteConfirm(final int position, final LiveRecordingBean data) {
			CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("提示");
			// Server rows the user may not delete get an information dialog with no delete option.
			if (data.isSaveToServer() && !data.canDeleteEvid()) {
				builder.setContent(getString(R.string.delete_no_auth))
					.setSingleButton("我知道了", null);
			} else {
				builder.setContent(getString(R.string.delete_tips))
					.setOkButton(null, (dialog, which) -> deleteRecording(data, position, dialog, which))
					.setCancelButton(null, null);
			}
			builder.show(self());
		}

		private void deleteRecording(LiveRecordingBean data, int position, DialogInterface dialog, int which) {
			// Server rows are deleted through a request and removed only by its callback; local
			// rows lose their file, database row and list row at once.
			if (data.isSaveToServer()) {
				confirmThenRetry(position, data.deleteUrl);
			} else {
				new File(data.filePath).delete();
				App.getDatabase().delete(EvidBean.class, new String[]{data.evidId});
				adapter.removeItem(position);
				updateEmptyState(false);
			}
			SwipeItemLayout.handleTouchEvent(recyclerView, null);
		}
	}

	/**
	 * Passes the delete URL to UiActions.deleteRemoteEvid; the row is removed only when that calls
	 * back.
	 */
	private void confirmThenRetry(int position, String deleteUrl) {
		UiActions.deleteRemoteEvid(this, deleteUrl, () -> removeItem(position));
	}

	/**
	 * The statistics are reloaded because the server counts changed.
	 */
	private void removeItem(int position) {
		adapter.removeItem(position);
		updateEmptyState(false);
		updateStatisticsAfterAction(true);
	}

}
