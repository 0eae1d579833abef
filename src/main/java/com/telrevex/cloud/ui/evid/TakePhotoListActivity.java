/*
 * Shows a user's photo evidence as a list split into status tabs, with single and batch actions on
 * the items. The not-saved tab is filled in one pass from local database rows. The other tabs are
 * paged from the server through EvidApi with the same optional time range. The refresh layout
 * drives loadPage, and every load ends in onLoadFinished, which refreshes the empty state and
 * toolbar text and re-enables the status switch that was disabled while loading. Batch mode is
 * entered and left only through onRightActionClick, and mSelectedIds exists only while it is on.
 * Server statistics feed the tab counters and the expiring tip.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.OfflineInfoRecord;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.TimePickerDialog;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.RecyclerViewHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 拍照取证列表
 */
public class TakePhotoListActivity extends BaseActivity {
    /**
     * Request codes for permission and activity results; REQUEST_TAKE_PHOTO is used both for the
     * permission request and for the camera screen's result.
     */
    private final static int REQUEST_TAKE_PHOTO = 1;
    private final static int REQUEST_EDIT_NAME = 2;
    private final static int REQUEST_DETAIL = 3;
    private final static int REQUEST_DELETE=4;

    @BindView(R.id.tv_selected_count)
    TextView mTvSelectCount;
    @BindView(R.id.btn_batch_upload)
    Button btnBatchUpload;
    @BindView(R.id.tvTimeFilter)
    TextView tvTimeFilter;
    @BindView(R.id.iv_clear_search)
    View ivClearSearch;
    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyHintView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.evidApplyNotary)
    EvidApplyNotary mEvidApplyNotary;
    @BindView(R.id.switch_status)
    EvidStatusSwitch mStatusSwitch;
    @BindView(R.id.tv_tips)
    View mViewTips;
    @BindView(R.id.take_photo)
    View mTakePhoto;
    @BindView(R.id.ll_batch_upload)
    View mLLBatchUpload;
    private PhotoListAdapter mAdapter;
    /**
     * Last page that returned items; it changes only on a non-empty page, so after an empty page
     * load-more asks for the same next page again.
     */
    private int mPageIndex;
    private boolean mBatchMode;
    /**
     * Time filter bounds in epoch milliseconds; 0 means no bound, and both are reset to 0 by the
     * clear-search button.
     */
    private long mStartTime, mEndTime;
    /**
     * Ids of the selected rows; created in onRightActionClick when batch mode starts and set to
     * null when it ends, so code outside batch mode must not rely on it.
     */
    private Set<String> mSelectedIds;
    /**
     * Null until the first statistics request succeeds; countFor returns 0 for every tab until
     * then.
     */
    private EvidStatisticsBean mStatistics;
    /**
     * Current tab; STATUS_NOT_SAVED selects the local-database path in loadPage and the upload bar
     * in updateBatchUi.
     */
    private int mStatusFilter = EvidStatusSwitch.STATUS_NOT_SAVED;

    @Override
    protected int getLayoutId() {
        return R.layout.take_photo_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBatchMode = false;
        mLLBatchUpload.setVisibility(View.GONE);
        mEmptyHintView.setVisibility(View.GONE);
        // Refresh always reloads from page 1, which clears the list first; load-more asks for the
        // page after mPageIndex.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(mPageIndex + 1);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter = new PhotoListAdapter());

        mEvidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_1blue);
        mEvidApplyNotary.setOnApplyClickListener(apply -> onApplyNotary(apply));
        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
            // Picking the expiring tab marks the switch selected, which loadStatistics reads to
            // stop showing the expiring tip. The tips view shows only on the not-saved tab, and
            // startRefresh then reloads page 1 under the new filter.
            @Override
            public void onStatusSelected(int status) {
                if (status == EvidStatusSwitch.STATUS_EXPIRING) {
                    mStatusSwitch.setSelected(true);
                }
                mViewTips.setVisibility(status == EvidStatusSwitch.STATUS_NOT_SAVED ? View.VISIBLE : View.GONE);
                mStatusFilter = status;
                mRefreshLayout.startRefresh();
            }

            // Maps a tab to its statistics field; any tab without its own case, the not-saved tab
            // included, shows totalEvid.
            @Override
            public int countFor(int tabType) {
                if (mStatistics == null) {
                    return 0;
                }
                switch (tabType) {
                    case EvidStatusSwitch.STATUS_NOT_ISSUED:
                        return mStatistics.notYetNum;
                    case EvidStatusSwitch.STATUS_ISSUED:
                        return mStatistics.alreadyNum;
                    case EvidStatusSwitch.STATUS_EXPIRING:
                        return mStatistics.soonExpireNum;
                    default:
                        return mStatistics.totalEvid;
                }
            }
        });
        // Starts the first page load through the refresh listener, and fetches statistics
        // alongside it.
        mRefreshLayout.startRefresh();
        loadStatistics();
        bindRxBus();
    }

    /**
     * The notary bar reports true to select all loaded items and false to clear the selection.
     */
    private void onApplyNotary(boolean apply) {
        selectItems(apply);
    }

    /**
     * Fetches counters with argument 5 and stores them for countFor; the tab counts are read from
     * mStatistics when the switch asks for them.
     */
    private void loadStatistics() {
        RetrofitClient.getService(EvidApi.class)
                .getEvidStatistics(5)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<EvidStatisticsBean>() {
                    @Override
                    public void onSuccess(EvidStatisticsBean bean) {
                        mStatistics = bean;
                        // The tip appears only when items are expiring and the expiring tab has
                        // not been picked; if items are expiring and the tab has been picked, the
                        // tip is left as it is.
                        if (mStatistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                            mStatusSwitch.setTipsVisible(true);
                        } else if (mStatistics.soonExpireNum <= 0) {
                            mStatusSwitch.setTipsVisible(false);
                        }
                    }
                });
    }

    /**
     * Does nothing outside batch mode, because mSelectedIds is then null. Select-all adds rows in
     * list order, and clearing empties the whole set.
     */
    private void selectItems(boolean selectAll) {
        if (mAdapter == null || mSelectedIds == null) {
            return;
        }
        if (selectAll) {
            List<PhotoEvidBean> items = mAdapter.getData();
            // Expired items are never selected; only the first one found opens the extend dialog,
            // with request code 126, so one pass shows at most one dialog.
            boolean showLengthenDialog = true;
            for (PhotoEvidBean evid : items) {
                if (evid.isStorageEnd()) {
                    if (showLengthenDialog) {
                        showLengthenDialog = false;
                        UiActions.showLengthenLifeDialog(self(), evid.detailUrl, evid.downloadUrl, null, 126);
                    }
                    continue;
                }
                // Selection stops at the first item for which isOverSelectLimit reports true for the next
                // count. Items already added stay selected.
                if (mEvidApplyNotary.isOverSelectLimit(mSelectedIds.size() + 1)) {
                    break;
                }
                mSelectedIds.add(evid.evidId);
            }
        } else {
            mSelectedIds.clear();
        }
        // Refreshes the selection count and rebinds every row so the check icons match the set.
        updateBatchUi(mSelectedIds.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(int eventType, Object msg) {
        // Only event type 10 is handled; it reloads from page 1 directly, without the refresh
        // animation.
        if (eventType == 10) {
            loadPage(1);
        }
    }

    /**
     * With correctNum true, or before any statistics exist, the counters are fetched again.
     * Otherwise one new not-yet item is assumed and added locally, so totalEvid 4 and notYetNum 2
     * become 5 and 3.
     */
    private void updateStatistics(boolean correctNum) {
        if (mStatistics == null || correctNum) {
            loadStatistics();
        } else {
            mStatistics.totalEvid++;
            mStatistics.notYetNum++;
        }
    }

    @OnClick({R.id.btn_batch_upload, R.id.take_photo, R.id.tvTimeFilter, R.id.iv_clear_search, R.id.iv_search})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_batch_upload:
                // Builds the upload array in adapter order, not selection order, reading each
                // selected id's full EvidBean row from the local database. The pay-tip screen's
                // result comes back as REQUEST_DETAIL.
                EvidBean[] beans = new EvidBean[mSelectedIds.size()];
                int n = 0;
                for (PhotoEvidBean evid : mAdapter.getData()) {
                    if (mSelectedIds.contains(evid.evidId)) {
                        beans[n++] = App.getDatabase().findById(EvidBean.class, evid.evidId);
                    }
                }
                SaveEvidPayTipActivity.start(self(), REQUEST_DETAIL, 370, beans);
                break;
            case R.id.iv_search:
                // Reloads with the time bounds already chosen in the picker.
                mRefreshLayout.startRefresh();
                break;
            case R.id.iv_clear_search:
                tvTimeFilter.setText("");
                mStartTime = mEndTime = 0;
                mRefreshLayout.startRefresh();
                ivClearSearch.setVisibility(View.GONE);
                break;
            case R.id.tvTimeFilter:
                showStartTimePicker();
                break;
            case R.id.take_photo:
                // All three permissions must be granted before the camera screen opens; see
                // onRequestPermissionsResult.
                AppUtils.requestPermissions(this, REQUEST_TAKE_PHOTO, Manifest.permission.CAMERA, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
                break;
        }
    }

    /**
     * 显示开始时间选择器
     */
    private void showStartTimePicker() {
        // The dialog starts not cancelable, and onTimeSelected uses that flag to tell the
        // start-time step from the end-time step.
        new TimePickerDialog()
                .setTitle("设置开始时间")
                .setCancelable(false)
                .setConfirmButton("下一步", (dialog, year, month, day, hour, minute, second) -> onTimeSelected(dialog, year, month, day, hour, minute, second))
                .show(self());
    }

    /**
     * 开始时间、结束时间选择结果
     */
    private void onTimeSelected(TimePickerDialog dialog, int year, int month, int day, int hour, int minute, int second) {
        // The first confirm arrives with the dialog not cancelable. It sets mStartTime, and the
        // label shows only that time. The dialog is then retitled and made cancelable, so the next
        // confirm sets mEndTime and shows "start~end". Numbers are not zero-padded, so 9:05 prints
        // as 9:5.
        final String startTime, timeText = String.format(Locale.CHINESE, "%d-%d-%d %d:%d:%d", year, month, day, hour,
                minute, second);
        if (dialog.isCancelable()) {//选择的开始时间
            startTime = tvTimeFilter.getText().toString();
        } else {
            startTime = "";
        }
        tvTimeFilter.setText(startTime.length() == 0 ? timeText : startTime + "~" + timeText);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so the picked month is reduced by one before converting
        // to milliseconds.
        calendar.set(year, month - 1, day, hour, minute, second);
        if (dialog.isCancelable()) {
            mEndTime = calendar.getTimeInMillis();
        } else {
            mStartTime = calendar.getTimeInMillis();
        }
        // A chosen bound makes the clear button visible; the search button must still be pressed
        // to reload.
        ivClearSearch.setVisibility(View.VISIBLE);
        dialog.setTitle("设置结束时间");
        dialog.setCancelable(true);
    }

    @Override
    protected void onRightActionClick(View view) {
        // Entering batch mode on the not-saved tab shows the upload bar; on other tabs it shows
        // the notary bar. The camera button is hidden either way, and each entry starts with an
        // empty selection.
        boolean firstTab = mStatusFilter == EvidStatusSwitch.STATUS_NOT_SAVED;
        if (!mBatchMode) {//切换到批量模式
            mLLBatchUpload.setVisibility(firstTab ? View.VISIBLE : View.GONE);
            mEvidApplyNotary.setVisibility(firstTab ? View.GONE : View.VISIBLE);
            mTakePhoto.setVisibility(View.INVISIBLE);
            getToolBar().setRightText("取消");
            mBatchMode = true;
            mSelectedIds = new HashSet<>();
        } else {//切换到普通模式
            mBatchMode = false;
            mLLBatchUpload.setVisibility(View.GONE);
            mEvidApplyNotary.setVisibility(View.GONE);
            mTakePhoto.setVisibility(View.VISIBLE);
            getToolBar().setRightText(mStatusFilter == EvidStatusSwitch.STATUS_NOT_SAVED ? "批量存" : "批量");
            mSelectedIds = null;
        }
        // On the not-saved tab, load-more is off during batch mode, since that tab loads
        // everything at once anyway. Refresh is off in batch mode on every tab, so a reload cannot
        // replace the rows under a selection.
        if (firstTab) {
            mRefreshLayout.setEnableLoadmore(!mBatchMode);
        } else {
            mRefreshLayout.setEnableLoadmore(true);
        }
        mRefreshLayout.setEnableRefresh(!mBatchMode);
        // Rebinds rows to show or hide the select icons and to change swipe ability, then resets
        // the counters to zero.
        mAdapter.notifyDataSetChanged();
        updateBatchUi(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked because the camera request is the only permission
        // request made here; a denial shows a notice dialog.
        if (AppUtils.isAllGranted(permissions, grantResults)) {
            ViewUtil.startActivityForResult(this, TakePhotoActivity.class, REQUEST_TAKE_PHOTO);
        } else {
            new CommonDialogBuilder().setTitle("提示").setContent("相机、存储或定位权限未开启").setSingleButton(null, null)
                    .show(self());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 126://拉伸生命周期
                    mRefreshLayout.startRefresh();
                    loadStatistics();
                    break;
                case REQUEST_TAKE_PHOTO://拍照完成返回
                case REQUEST_DETAIL:
                    // Leaves batch mode before switching tabs so the selection set and bars do not
                    // carry over. The tab passed is 1 after the camera and 2 after the detail or
                    // pay-tip screen.
                    if (mBatchMode) {
                        onRightActionClick(null);
                    }
                    mStatusSwitch.selectStatus(requestCode == REQUEST_TAKE_PHOTO ? 1 : 2);
                    if (requestCode == REQUEST_DETAIL) {
                        // A returned save is counted locally as one more not-yet item instead of
                        // fetching the counters again.
                        updateStatistics(false);
                    }
                    break;
                case REQUEST_EDIT_NAME:
                    if (data != null) {
                        // The edited title is written into the row at the returned index, which
                        // defaults to 0, and only that row is redrawn.
                        int position = data.getIntExtra("index", 0);
                        String title = data.getStringExtra("title");
                        ((PhotoEvidBean) mAdapter.getItem(position)).setEvidName(title);
                        mAdapter.notifyItemChanged(position);
                    }
                    break;
                case REQUEST_DELETE: {
                    // The detail screen returns the adapter position it was opened with, and that
                    // row is removed. The counters are then fetched again because the server
                    // totals changed.
                    int position = data.getIntExtra("position", 0);
                    mAdapter.removeItem(position);
                    updateStatistics(true);
                    updateEmptyState(false);
                    break;
                }
            }
        } else if (resultCode == 8002 && REQUEST_TAKE_PHOTO == requestCode) {
            finish();
        }
    }

    /**
     * Notary tabs get the count, the selected set and the loaded item total, and the right button
     * is enabled only with a selection. On the not-saved tab the upload button turns gray and is
     * disabled at zero, and blue and enabled otherwise.
     */
    private void updateBatchUi(int selectedCount) {
        if (mStatusFilter != EvidStatusSwitch.STATUS_NOT_SAVED) {//适用于EvidApplyNotary视图
            mEvidApplyNotary.showCount(selectedCount, mSelectedIds, mAdapter.getItemCount());
            mEvidApplyNotary.setRightViewEnable(selectedCount != 0);
        } else {
            mTvSelectCount.setText(getString(R.string.select_count, selectedCount));
            if (selectedCount == 0) {
                btnBatchUpload.setBackgroundResource(R.mipmap.img_button_gray);
                btnBatchUpload.setTextColor(Color.BLACK);
                btnBatchUpload.setEnabled(false);
            } else {
                btnBatchUpload.setBackgroundResource(R.drawable.bg_button_blue);
                btnBatchUpload.setTextColor(Color.WHITE);
                btnBatchUpload.setEnabled(true);
            }
        }
    }

    private void loadPage(int page) {
        // Page 1 clears the list at once, so rows from the previous tab or filter are never shown
        // during the load.
        if (page == 1) {
            mAdapter.setData(new PhotoEvidBean[0]);
        }
        refreshStatusSwitch(false);//加载期间禁用切换状态
        if (mStatusFilter != EvidStatusSwitch.STATUS_NOT_SAVED) {
            // The time bounds are sent as empty strings when unset, and the status is converted
            // through the EvidStatusSwitch helpers. parseEvidList turns the response into beans
            // before the result reaches the main thread.
            RetrofitClient.getService(EvidApi.class)
                    .listEvidsByTime(5, page, EvidStatusSwitch.invertStatus(mStatusFilter), EvidStatusSwitch.toExportCode(mStatusFilter), EvidStatusSwitch.toExpiringCode(mStatusFilter), mStartTime <= 0 ? "" : String.valueOf(mStartTime), mEndTime <= 0 ? "" : String.valueOf(mEndTime))
                    .map(ResponseObserver.mapResponse(jsonObject -> parseEvidList(jsonObject)))
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<List<PhotoEvidBean>>() {
                        @Override
                        public void onSuccess(List<PhotoEvidBean> evids) {
                            // An empty page leaves mPageIndex unchanged. The "all loaded" toast
                            // appears only when rows are already shown, so an empty first page,
                            // just cleared above, shows no toast.
                            if (!evids.isEmpty()) {
                                mPageIndex = page;
                                if (mPageIndex == 1) {
                                    mAdapter.setData(evids);
                                } else {
                                    mAdapter.addData(evids);
                                }
                            } else if (!mAdapter.isEmpty()) {//首页空列表时不提示
                                ToastUtils.showShortToastText("已加载全部");
                            }
                        }

                        @Override
                        public void onFinish() {
                            onLoadFinished(page == 1);
                        }
                    });
        } else {
            if (page == 1) {
                // Builds a parameterized query scoped to the current user and org. Each bound adds
                // an inclusive time condition, and rows come newest first.
                UserBean user = App.getUser();
                // TakePhotoActivity keeps its photos as EvidBean rows of type 5 (times in ms)
                StringBuilder sql = new StringBuilder();
                List<String> args = new ArrayList<>();
                sql.append("user_id").append("=?");
                sql.append(" and ").append("org_id").append("=? and type=5");
                args.add(user.userId);
                args.add(user.orgId);
                if (mStartTime > 0) {
                    sql.append(" and ").append("time").append(">=?");
                    args.add(String.valueOf(mStartTime));
                }
                if (mEndTime > 0) {
                    sql.append(" and ").append("time").append("<=?");
                    args.add(String.valueOf(mEndTime));
                }
                sql.append(" order by ").append("time").append(" desc");
                List<PhotoEvidBean> datas = new ArrayList<>();
                // Every matching row is loaded at once, so this tab has only page 1. Each row is
                // copied into a list bean whose create time is formatted from the row's startTime.
                for (EvidBean photo : App.getDatabase().query(EvidBean.class, sql.toString(), args.toArray(new String[0]))) {
                    PhotoEvidBean evid = new PhotoEvidBean();
                    evid.evidId = photo.evidId;
                    evid.fileMd5 = photo.fileMd5;
                    evid.setEvidName(photo.getName());
                    evid.setCreateTime(TimeUtils.formatTime("yyyy-MM-dd_HH:mm:ss", photo.startTime));
                    evid.localPath = photo.localPath;
                    evid.evidType = 5;
                    evid.initSomething(null, false);
                    datas.add(evid);
                }
                mAdapter.setData(datas);
                mPageIndex = 1;
            } else {
                // Further pages on the local tab only report that everything is loaded.
                ToastUtils.showShortToastText("已加载全部");
            }
            // The local path finishes synchronously, so the refresh animation is stopped here, not
            // in a callback.
            onLoadFinished(page == 1);
        }
    }

    /**
     * Every item in the page gets the same delete URL taken from the response's delEvid field. The
     * TypeToken keeps the generic element type for Gson.
     */
    private List parseEvidList(JsonObject responseData) throws Exception {
        String delUrl = ResponseObserver.getJsonString(responseData, "delEvid");
        Gson gson = new Gson();
        List<PhotoEvidBean> items = gson.fromJson(responseData.get("list"), new TypeToken<ArrayList<PhotoEvidBean>>() {
        }.getType());
        for (PhotoEvidBean evid : items) {
            evid.initSomething(delUrl, true);
        }
        return items;
    }

    /**
     * clearData is true only after a page-1 load; it lets updateEmptyState leave batch mode
     * because the rows were replaced.
     */
    private void onLoadFinished(boolean clearData) {
        updateEmptyState(clearData);
        mRefreshLayout.finishLoadmore();
        mRefreshLayout.finishRefreshing();
        refreshStatusSwitch(true);//加载结束后启用切换状态
    }

    /**
     * The current filter is passed so the switch can treat the active tab differently while others
     * are disabled.
     */
    private void refreshStatusSwitch(boolean enable) {
        mStatusSwitch.setStatusEnabled(enable, mStatusFilter);
    }

    /**
     * The server delete runs through UiActions, and the row is removed only in its completion
     * callback.
     */
    private void confirmDelete(int position, String delUrl) {
        UiActions.deleteRemoteEvid(this, delUrl, () -> {
            deleteItem(position);
        });
    }

    /**
     * Removing a server item changes the server counters, so they are fetched again instead of
     * adjusted locally.
     */
    private void deleteItem(int position) {
        mAdapter.removeItem(position);
        updateStatistics(true);
        updateEmptyState(false);
    }

    private void updateEmptyState(boolean clearData) {
        // A reload of page 1 invalidates the selection, so batch mode is left first.
        if (clearData && mBatchMode) {
            onRightActionClick(null);
        }
        // With no rows, the toolbar action text is removed so batch mode cannot be entered on an
        // empty list. Otherwise the text matches the mode and tab, and in batch mode the counters
        // are refreshed with the current selection size.
        mEmptyHintView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (!mAdapter.isEmpty()) {
            String rightText;
            if (mBatchMode) {
                rightText = "取消";
            } else {
                rightText = mStatusFilter == EvidStatusSwitch.STATUS_NOT_SAVED ? "批量存" : "批量";
            }
            getToolBar().setRightText(rightText);
            if (mBatchMode) {
                updateBatchUi(mSelectedIds == null ? 0 : mSelectedIds.size());
            }
        } else {
            getToolBar().setRightText(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is passed to SwipeItemLayout first so it can track swiped rows across the
        // list.
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    private class PhotoListAdapter extends RecyclerAdapter<PhotoEvidBean> implements View.OnClickListener {
        /**
         * Row layout inflater taken from the activity when the adapter is created.
         */
        private LayoutInflater mInflater = getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup viewGroup, int type) {
            return mInflater.inflate(R.layout.take_photo_item, viewGroup, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, PhotoEvidBean evidBean, int position) {
            ((SwipeItemLayout) holder.itemView).setCanSwipe(!mBatchMode);
            ImageView ivSelect = holder.getImageView(R.id.imageview_select_img);
            ImageView ivEvid = holder.getImageView(R.id.iv_evid_img);
            TextView tvEvidName = holder.getTextView(R.id.tv_evid_name);
            TextView tvTime = holder.getTextView(R.id.tv_date_time);
            TextView tvStatus = holder.getTextView(R.id.text_view_not_save_evid);
            TextView tvOperation = holder.getTextView(R.id.tv_operation);
            tvOperation.setOnClickListener(this);
            tvOperation.setTag(position);
            View itemDelete = holder.getView(R.id.tv_delete);
            itemDelete.setTag(position);
            itemDelete.setOnClickListener(this);
            // Saved items show an expired or expiring label only when isShowRemain is true;
            // unsaved items always show the not-saved label and a save action.
            if (evidBean.isSaveToServer()) {
                ivEvid.setImageResource(R.mipmap.ic_photo_save);
                tvStatus.setText(evidBean.isStorageEnd() ? "（已过期）" : "（即将过期）");
                tvStatus.setVisibility(evidBean.isShowRemain() ? View.VISIBLE : View.GONE);
                tvOperation.setText(getString(R.string.apply_notary));
            } else {
                ivEvid.setImageResource(R.mipmap.ic_photo_not_save);
                tvStatus.setText("（未存证）");
                tvStatus.setVisibility(View.VISIBLE);
                tvOperation.setText("存证");
            }
            // Batch mode hides the per-row action and shows a select icon that reflects membership
            // in mSelectedIds.
            if (mBatchMode) {
                ivSelect.setVisibility(View.VISIBLE);
                tvOperation.setVisibility(View.GONE);
                if (mSelectedIds.contains(evidBean.evidId)) {
                    ivSelect.setImageResource(R.mipmap.img_evid_list_selected1);
                } else {
                    ivSelect.setImageResource(R.mipmap.img_evid_list_unselected);
                }
            } else {
                ivSelect.setVisibility(View.GONE);
                tvOperation.setVisibility(View.VISIBLE);
            }
            tvEvidName.setText(evidBean.getEvidName());
            tvTime.setText(evidBean.getShortTime());
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set when the row was last bound.
            int pos = (int) v.getTag();
            PhotoEvidBean bean = (PhotoEvidBean) getItem(pos);
            switch (v.getId()) {
                case R.id.tv_operation:
                    // Expired saved items open the extend dialog with request code 126, whose
                    // result reloads the list and counters. For other saved items, a toast is
                    // shown when EvidenceUploader.isSupported() is true, and otherwise the
                    // certificate dialog opens for the item id. Unsaved offline items show a toast
                    // and initialise the uploader.
                    if (bean.isSaveToServer()) {
                        if (bean.isStorageEnd()) {
                            UiActions.showLengthenLifeDialog(self(), bean.detailUrl, bean.downloadUrl, null, 126);
                        } else if (EvidenceUploader.isSupported()) {
                            ToastUtils.showShortToastText("该版本不支持出证操作，请在PC上申请出证");
                        } else {
                            CertificateDialog.openDownload(self(), "id=" + bean.evidId);
                        }
                    } else if (bean.isOfflineEvid) {
                        ToastUtils.showShortToastText("当前证据为离线证据");
                        EvidenceUploader.init(getApplicationContext());
                    }
                    break;
                case R.id.tv_delete:
                    CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("提示");
                    // A saved item without delete permission gets an information dialog only.
                    // Every other item gets a confirm dialog whose OK button runs deleteEvid.
                    if (bean.isSaveToServer() && !bean.canDeleteEvid()) {
                        builder.setContent(getString(R.string.delete_no_auth)).setSingleButton("我知道了", null);
                    } else {
                        builder.setContent(getString(R.string.delete_tips))
                                .setOkButton(null, (_dialog, which) -> {
                                    deleteEvid(bean,pos,_dialog,which);
                                })
                                .setCancelButton(null, null);
                    }
                    builder.show(self());
                    break;
            }
        }

        /**
         * Saved items are deleted on the server through their delete URL. Local items lose their
         * file, their EvidBean row and their OfflineInfoRecord row, and are then removed from the
         * list.
         */
        private void deleteEvid(PhotoEvidBean bean, int position, DialogInterface _dialog, int _which) {
            if (bean.isSaveToServer()) {
                confirmDelete(position, bean.deleteUrl);
            } else {
                new File(bean.localPath).delete();
                App.getDatabase().delete(EvidBean.class, new String[]{bean.evidId});
                App.getDatabase().delete(OfflineInfoRecord.class, new String[]{bean.evidId});
                mAdapter.removeItem(position);
                updateEmptyState(false);
            }
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // In batch mode, tapping toggles selection. Expired items cannot be selected and open
            // the extend dialog instead.
            PhotoEvidBean evidBean = (PhotoEvidBean) getItem(position);
            if (mBatchMode) {
                if (evidBean.isStorageEnd()) {
                    UiActions.showLengthenLifeDialog(self(), evidBean.detailUrl, evidBean.downloadUrl, null,
                            126);
                    return;
                }
                ImageView ivSelect = (ImageView) ViewUtil.findView(view, R.id.imageview_select_img);
                if (mSelectedIds.contains(evidBean.evidId)) {
                    mSelectedIds.remove(evidBean.evidId);
                    ivSelect.setImageResource(R.mipmap.img_evid_list_unselected);
                } else if (mStatusFilter == EvidStatusSwitch.STATUS_NOT_SAVED && mSelectedIds.size() >= 30) {
                    ToastUtils.showShortToast(R.string.upload_picture_max_num_hint);
                } else {
                    if (mEvidApplyNotary.isOverSelectLimit(mSelectedIds.size() + 1)) {
                        return;
                    }
                    if (evidBean.isOfflineEvid) {
                        ToastUtils.showShortToastText("当前证据为离线证据");
                        EvidenceUploader.init(getApplicationContext());
                        return;
                    }
                    mSelectedIds.add(evidBean.evidId);
                    ivSelect.setImageResource(R.mipmap.img_evid_list_selected1);
                }
                // The count is refreshed only here, because each branch above already updated its
                // own row's icon without rebinding.
                updateBatchUi(mSelectedIds.size());
            } else {
                // Outside batch mode, only saved items open the detail screen, which gets the
                // position so a delete there can remove this row.
                if (evidBean.isSaveToServer()) {
                    EvidDetailActivity.start(self(), position, evidBean.detailUrl, evidBean.downloadUrl, REQUEST_DELETE);
                }
            }
        }
    }
}
