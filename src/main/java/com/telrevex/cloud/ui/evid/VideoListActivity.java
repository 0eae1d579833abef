package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;
import app.util.MediaUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VideoEvidBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiResponse;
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the user's video evidence, filtered by the status switch and paged from the server. Under
 * status 1, the first page is preceded by locally stored recordings. Batch mode lets the user
 * select items for a notary application.
 */
public class VideoListActivity extends BaseActivity {

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.take_video) View mTakeVideo;
    @BindView(R.id.empty_hint_view) EmptyHintView mEmptyHintView;
    @BindView(R.id.evid_status_switch) EvidStatusSwitch mStatusSwitch;
    @BindView(R.id.evidApplyNotary) EvidApplyNotary mEvidApplyNotary;
    @BindView(R.id.layout_tips) View mLayoutTips;

    /**
     * Status 1 is the default filter. Only under status 1 are local rows merged, the tips layout
     * shown and the batch toolbar action hidden.
     */
    private int statusFilter = EvidStatusSwitch.STATUS_NOT_SAVED;
    /**
     * This advances only when a page comes back non-empty, so after an empty page the next
     * load-more requests the same page number again.
     */
    private int currentPage;

    private static final int REQUEST_TAKE_VIDEO = 1;
    private static final int REQUEST_PAY_TIP = 2;
    private static final int REQUEST_DETAIL = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.video_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh always restarts at page 1, and requestList clears the adapter for page 1
                // so old rows are not kept.
                loadPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(currentPage + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter = new VideoListAdapter());
        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
            @Override
            public void onStatusSelected(int status) {
                // Status 5 marks the switch selected. Once it is selected, loadStatistics no
                // longer turns the tip on.
                if (status == EvidStatusSwitch.STATUS_EXPIRING) {
                    mStatusSwitch.setSelected(true);
                }
                mLayoutTips.setVisibility(status == EvidStatusSwitch.STATUS_NOT_SAVED ? View.VISIBLE : View.GONE);
                statusFilter = status;
                mRefreshLayout.startRefresh();
            }

            @Override
            public int countFor(int status) {
                // Every count reads 0 until the first statistics response has arrived.
                if (statistics == null) {
                    return 0;
                }
                switch (status) {
                    case EvidStatusSwitch.STATUS_NOT_ISSUED:
                        return statistics.notYetNum;
                    case EvidStatusSwitch.STATUS_ISSUED:
                        return statistics.alreadyNum;
                    case EvidStatusSwitch.STATUS_EXPIRING:
                        return statistics.soonExpireNum;
                    default:
                        return statistics.totalEvid;
                }
            }

        });
        mEvidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_5deep_blue);
        mEvidApplyNotary.setOnApplyClickListener(isAll -> onApplyNotary(isAll));
        mRefreshLayout.startRefresh();
        loadStatistics();
        bindRxBus();
    }

    private void onApplyNotary(boolean all) {
        selectAllEvids(all);
    }

    @OnClick({R.id.take_video})
    void onClick(View v) {
        if (v.getId() == R.id.take_video) {
            // onRequestPermissionsResult does not look at the request code, so any permission
            // result in this activity leads into the take-video flow.
            AppUtils.requestPermissions(this, 1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Professional accounts go through the pay-tip screen, which returns as REQUEST_PAY_TIP.
        // Other accounts get a network warning before recording starts.
        if (AppUtils.isAllGranted(permissions, grantResults)) {
            if (isProfessional()) {
                SaveEvidPayTipActivity.start(self(), REQUEST_PAY_TIP, 351, new EvidBean());
            } else {
                new CommonDialogBuilder().setTitle("提示").setContent("请务必保证录像过程的网络通畅，否则可能导致录像文件的丢失!").setSingleButton(null, this::onTakeVideoConfirmed).show(self());
            }
        } else {
            new CommonDialogBuilder().setTitle("提示").setContent("相机、录音、存储或定位权限未开启").setSingleButton(null, null).show(self());
        }
    }

    private void onTakeVideoConfirmed(DialogInterface dialog, int which) {
        ViewUtil.startActivityForResult(this, TakeVideoActivity.class, REQUEST_TAKE_VIDEO);
    }

    @Override
    public void onEvent(int type, Object data) {
        super.onEvent(type, data);
        switch (type) {
            // Event type 4 closes this screen.
            case 4:
                finish();
                break;
        }
    }

    private void loadStatistics() {
        RetrofitClient.getService(EvidApi.class)
            .getEvidStatistics(14)
            .compose(RetrofitClient.getTransformer())
            .subscribe(new ResponseObserver<EvidStatisticsBean>() {
                @Override
                public void onSuccess(EvidStatisticsBean data) {
                    statistics = data;
                    // The tip is shown when soonExpireNum is above 0 and the switch is not
                    // selected, and hidden when soonExpireNum is 0 or less. When the count is
                    // positive but the switch is selected, the tip is left as it was.
                    if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                        mStatusSwitch.setTipsVisible(true);
                    } else if (statistics.soonExpireNum <= 0) {
                        mStatusSwitch.setTipsVisible(false);
                    }
                }
            });
    }

    /**
     * A delete, or having no counts yet, reloads from the server. Otherwise one new unsaved item
     * is counted locally: total 10 and notYet 3 become 11 and 4.
     */
    private void updateStatistics(boolean byDelete) {
        if (statistics == null || byDelete) {
            loadStatistics();
        } else {
            statistics.totalEvid += 1;
            statistics.notYetNum += 1;
        }
    }

    private EvidStatisticsBean statistics;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, so a detail screen closed without RESULT_OK
        // removes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
             case REQUEST_TAKE_VIDEO:
                saveRecordedVideo(data);
                break;
            case REQUEST_PAY_TIP:
                mStatusSwitch.selectStatus(1);
                loadStatistics();
                break;
            case REQUEST_DETAIL:
                // This is the adapter position passed to EvidDetailActivity.start. If the extra is
                // missing, the item at position 0 is removed.
                int position = data.getIntExtra("position", 0);
                updateStatistics(true);
                adapter.removeItem(position);
                updateEmptyView(false);
                break;
            // 126 is the request code this screen passes to showLengthenLifeDialog. A successful
            // return reloads both the list and the counts.
            case 126:
                {
                    mRefreshLayout.startRefresh();
                    loadStatistics();
                }
                break;
        }
    }

    private void loadPage(int page) {
        requestList(page, new ResponseObserver<List<VideoEvidBean>>() {
            @Override
            public void onSuccess(List<VideoEvidBean> data) {
                // An empty first page is silent. An empty later page shows the "all loaded" toast
                // and leaves currentPage unchanged.
                if (!data.isEmpty()) {
                    currentPage = page;
                    adapter.addData(data);
                } else if (page > 1) {
                    ToastUtils.showShortToastText("已加载全部");
                }
            }

            @Override
            public void onFinish() {
                // Only a first-page load exits batch mode through updateEmptyView.
                updateEmptyView(page == 1);
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.finishRefreshing();
                // Re-enables the switch that requestList disabled before the request.
                updateStatusSwitch(true);
            }

        });
    }

    private void updateStatusSwitch(boolean enabled){
        mStatusSwitch.setStatusEnabled(enabled, statusFilter);
    }

    private void requestList(int page, ResponseObserver<List<VideoEvidBean>> observer) {
        // Clearing here keeps a refresh from appending to stale rows. The local rows and the
        // server page are then added in that order.
        if (page == 1) {
            adapter.setData(new VideoEvidBean[0]);
        }
        // Kept disabled while loading so the filter cannot change under a request that is still
        // running. onFinish turns it back on.
        updateStatusSwitch(false);
        Observable.just(page).map(p -> {
            // local videos are shown first while the server list loads
            if (page == 1 && statusFilter == EvidStatusSwitch.STATUS_NOT_SAVED) {
                // Only rows for the current user and organisation are read, newest endTime first.
                UserBean user = App.getUser();
                List<VideoEvidBean> list = App.getDatabase().query(VideoEvidBean.class, String.format("%s=? and %s=? order by %s desc", "userId", "orgId", "endTime"), new String[]{user.userId, user.orgId});
                // These rows replace the list through setList. The server page that follows is
                // appended with addItems.
                runOnUiThread(() -> updateList(list));
            }
            return p;
        }).flatMap(p -> requestEvidList(p))
        .map(ResponseObserver.mapResponse(v -> parseEvidList(v)))
        .compose(RetrofitClient.getTransformer()).subscribe(observer);
    }

    private void updateList(List<VideoEvidBean> list) {
        adapter.setData(list);
        updateEmptyView(true);
    }

    private ObservableSource<ApiResponse<JsonObject>> requestEvidList(Integer p) throws Exception {
        // Page size depends on the account type: 14 for professional accounts, 6 otherwise.
        int pageSize = isProfessional() ? 14 : 6;
        EvidApi api = RetrofitClient.getService(EvidApi.class);
        // The single statusFilter value is translated into three separate server parameters.
        return api.listEvids(pageSize, p, EvidStatusSwitch.invertStatus(statusFilter), EvidStatusSwitch.toExportCode(statusFilter), EvidStatusSwitch.toExpiringCode(statusFilter));
    }

    private List parseEvidList(JsonObject data) throws Exception {
        // The response-level delEvid value is handed to every item in the page.
        String delEvid = ResponseObserver.getJsonString(data, "delEvid");
        List<VideoEvidBean> list = new Gson().fromJson(data.get("list"), new TypeToken<ArrayList<VideoEvidBean>>() {
        }.getType());
        for (VideoEvidBean evid : list) {
            evid.initSomething(delEvid, true);
        }
        return list;
    }

    /**
     * check is true when a whole list has been replaced, and in that case batch mode is left. The
     * batch action appears only for a non-empty list under a filter other than 1.
     */
    private void updateEmptyView(boolean check) {
        if (check && batchMode) {
            onRightActionClick(null);
        }
        mEmptyHintView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (!adapter.isEmpty() && statusFilter != EvidStatusSwitch.STATUS_NOT_SAVED) {
            getToolBar().setRightText(batchMode ? "取消" : "批量");
            if (batchMode) {
                // selectedEvidIds is null outside batch mode, so the count falls back to 0.
                int count = selectedEvidIds != null ? selectedEvidIds.size() : 0;
                updateApplyButton(count);
            }
        } else {
            getToolBar().setRightText(null);
        }
    }

    /**
     * Toggles batch mode. Entering it starts an empty selection, disables pull-to-refresh and
     * swaps the take-video button for the apply bar. Leaving it drops the selection back to null.
     * Every row is then rebound so the select icons follow the mode.
     */
    @Override
    protected void onRightActionClick(View v) {
        super.onRightActionClick(v);
        batchMode = !batchMode;
        getToolBar().setRightText(batchMode ? "取消" : "批量");
        if (batchMode) {
            mRefreshLayout.setEnableRefresh(false);
            selectedEvidIds = new HashSet<>();
            mEvidApplyNotary.setVisibility(View.VISIBLE);
            mTakeVideo.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            mEvidApplyNotary.setVisibility(View.GONE);
            mTakeVideo.setVisibility(View.VISIBLE);
            selectedEvidIds = null;
        }
        adapter.notifyDataSetChanged();
        updateApplyButton(0);
    }

    private void updateApplyButton(int count) {
        mEvidApplyNotary.showCount(count, selectedEvidIds, adapter.getItemCount());
        mEvidApplyNotary.setRightViewEnable(count != 0);
    }

    private void selectAllEvids(boolean check) {
        // Outside batch mode the selection is null, so select-all does nothing.
        if (adapter == null || selectedEvidIds ==null){
            return;
        }
        if (check) {
            boolean allCanLock = true;
            for (VideoEvidBean item : adapter.getData()) {
                // Expired items are never selected. Only the first expired item opens the
                // extend-life dialog, with request code 126; any later ones are skipped without a
                // dialog.
                if (item.isStorageEnd()) {
                    //有存证过期的数据，这时候给弹窗处理，先延长,在全选
                    if (allCanLock) {
                        allCanLock = false;
                        UiActions.showLengthenLifeDialog(self(), item.detailUrl, item.downloadUrl, item.duration,126);
                    }
                    continue;
                }

                // The loop stops as soon as isOverSelectLimit returns true for the next size. onItemClick
                // applies the same test to a single selection.
                if (mEvidApplyNotary.isOverSelectLimit(selectedEvidIds.size() + 1)) {
                    break;
                }
                selectedEvidIds.add(item.evidId);
            }
        } else {
            selectedEvidIds.clear();
        }
        // The count and the rows are refreshed even when nothing was added.
        updateApplyButton(selectedEvidIds.size());
        adapter.notifyDataSetChanged();
    }

    private Set<String> selectedEvidIds;
    private boolean batchMode;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch on the screen closes open swipe rows before the event is dispatched.
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    private void saveRecordedVideo(Intent data) {
        if (data == null){
            return;
        }
        String evidId = data.getStringExtra("evidId");
        String time = data.getStringExtra("time");
        String name = data.getStringExtra("fileName");
        String startTime = data.getStringExtra("startTime");
        // The end time is taken when the result arrives here, not from the recording screen.
        String endTime = TimeUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
        showProgress("请稍后...");
        RetrofitClient.getService(EvidApi.class).completeCamera(evidId, "3c899ae8634485c5016347a07bf7005f").compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                VideoEvidBean item = VideoEvidBean.build(evidId, name, time, startTime, endTime);
                App.getDatabase().save(new VideoEvidBean[]{item});
                mRefreshLayout.startRefresh();
            }

            // A failed completeCamera still keeps the local row, so the video stays listed.
            @Override
            public void showError(int code, String msg) {
                super.showError(code, msg);
                App.getDatabase().save(new VideoEvidBean[]{VideoEvidBean.build(evidId, name, time, startTime, endTime)});
            }

            @Override
            public void onFinish() {
                dismissProgress();
            }
        });
    }

    /**
     * Assigned in initViews before any load starts.
     */
    private VideoListAdapter adapter;

    private class VideoListAdapter extends RecyclerAdapter<VideoEvidBean> implements View.OnClickListener {

        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int type) {
            return inflater.inflate(R.layout.take_photo_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, VideoEvidBean item, int position) {
            ImageView iv_evid_img = holder.getImageView(R.id.iv_evid_img);
            TextView tv_evid_name = holder.getTextView(R.id.tv_evid_name);
            TextView tv_date_time = holder.getTextView(R.id.tv_date_time);
            TextView text_view_not_save_evid = (TextView) holder.getView(R.id.text_view_not_save_evid);
            TextView tv_operation = holder.getTextView(R.id.tv_operation);
            ImageView imageView_select_img = holder.getImageView(R.id.imageview_select_img);
            tv_operation.setOnClickListener(this);
            // onClick reads the position back from this tag, so it is the position at the time the
            // row was bound.
            tv_operation.setTag(position);
            View tv_delete = holder.getView(R.id.tv_delete);
            tv_delete.setTag(position);
            tv_delete.setOnClickListener(this);
            // An item is in one of three states: being saved, stored on the server, or local only.
            if (item.isEvidSaving()) {
                iv_evid_img.setImageResource(R.mipmap.ic_phone_video_no_save);
                text_view_not_save_evid.setVisibility(View.VISIBLE);
                text_view_not_save_evid.setText("（存证中）");
                tv_operation.setVisibility(View.GONE);
            } else if (item.isSaveToServer()) {
                iv_evid_img.setImageResource(R.mipmap.ic_phone_video_save);
                // The expiry text is set first and then shown only when isShowRemain is true.
                text_view_not_save_evid.setText(item.isStorageEnd() ? "（已过期）" : "（即将过期）");
                text_view_not_save_evid.setVisibility(item.isShowRemain() ? View.VISIBLE : View.GONE);
                tv_operation.setVisibility(View.VISIBLE);
                tv_operation.setText(getString(R.string.apply_notary));
            } else {
                iv_evid_img.setImageResource(R.mipmap.ic_phone_video_no_save);
                text_view_not_save_evid.setVisibility(View.VISIBLE);
                text_view_not_save_evid.setText("（未存证）");
                tv_operation.setVisibility(View.VISIBLE);
                tv_operation.setText("存证");
            }
            tv_evid_name.setText(item.getEvidName());
            tv_date_time.setText(item.getShortTime());
            ((SwipeItemLayout) holder.itemView).setCanSwipe(!batchMode);
            // Batch mode replaces the operation button with the select icon; swiping is turned off
            // for the same mode.
            if (batchMode) {
                imageView_select_img.setVisibility(View.VISIBLE);
                tv_operation.setVisibility(View.GONE);
                if (selectedEvidIds.contains(item.evidId)) {
                    imageView_select_img.setImageResource(R.mipmap.img_evid_list_selected5);
                } else {
                    imageView_select_img.setImageResource(R.mipmap.img_evid_list_unselected);
                }
            } else {
                imageView_select_img.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            VideoEvidBean item = getItem(position);
            switch (v.getId()) {
                case R.id.tv_delete:
                    CommonDialogBuilder dialogBuilder = new CommonDialogBuilder().setTitle("提示");
                    // Server items the user may not delete get an information dialog only, with no
                    // delete action.
                    if (item.isSaveToServer() && !item.canDeleteEvid()) {
                        dialogBuilder.setContent(getString(R.string.delete_no_auth)).setSingleButton("我知道了", null);
                    } else {
                        dialogBuilder.setContent(getString(R.string.delete_tips)).setOkButton(null, (dialog, which) -> deleteEvid(item, position, dialog, which)).setCancelButton(null, null);
                    }
                    dialogBuilder.show(self());
                    break;
                case R.id.tv_operation:
                    if (!item.isEvidSaving() && item.isSaveToServer()) {
                        // Expired items must be extended before a notary application, and the
                        // result returns as request 126.
                        if (item.isStorageEnd()) {
                            UiActions.showLengthenLifeDialog(self(),item.detailUrl,item.downloadUrl,item.duration,126);
                        } else {
                            CertificateDialog.openDownload(self(), "id=" + item.evidId);
                        }
                    }
                    break;
            }
        }

        private void deleteEvid(VideoEvidBean item, int position, DialogInterface dialog, int which) {
            // A server item leaves the list only in the callback after the remote delete, and only
            // that path reloads the counts. A local item has its files and database row removed
            // straight away.
            if (item.isSaveToServer()) {
                UiActions.deleteRemoteEvid(self(), item.deleteUrl, () -> removeAfterDelete(position));
            } else {
                UiActions.deleteVideoFiles(item.getEvidName());
                App.getDatabase().delete(VideoEvidBean.class, new String[] {item.evidId});
                VideoListActivity.this.adapter.removeItem(position);
                updateEmptyView(false);
            }
            // Runs on both paths, closing the swiped row.
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        private void removeAfterDelete(int position) {
            updateStatistics(true);
            VideoListActivity.this.adapter.removeItem(position);
            updateEmptyView(false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VideoEvidBean item = getItem(position);
            // Items still being saved cannot be opened.
            if (item.isEvidSaving()) {
                ToastUtils.showShortToastText("证据存证中，不可预览");
            } else if (item.isSaveToServer()) {
                if (!batchMode) {
                    EvidDetailActivity.start(self(), position, item.detailUrl, item.downloadUrl, REQUEST_DETAIL);
                } else {
                    if (item.isStorageEnd()){
                        UiActions.showLengthenLifeDialog(self(), item.detailUrl, item.downloadUrl, item.duration,126);
                        return;
                    }

                    // In batch mode only this row's icon is updated, without a rebind. Expired
                    // items go to the extend dialog and are not selectable.
                    ImageView iv_select = (ImageView) ViewUtil.findView(view, R.id.imageview_select_img);
                    if (selectedEvidIds.contains(item.evidId)) {
                        selectedEvidIds.remove(item.evidId);
                        iv_select.setImageResource(R.mipmap.img_evid_list_unselected);
                    } else if (!mEvidApplyNotary.isOverSelectLimit(selectedEvidIds.size() + 1)) {
                        selectedEvidIds.add(item.evidId);
                        iv_select.setImageResource(R.mipmap.img_evid_list_selected5);
                    }
                    updateApplyButton(selectedEvidIds.size());
                }
            } else {
                // A local-only item is previewed from "<evid name>.mp4" in the video save
                // directory.
                File file = new File(StorageDirs.getVideoSaveDir(), item.getEvidName() + ".mp4");
                if (file.exists()) {
                    EvidDetailActivity.openVideo(self(), file);
                } else {
                    if (!MediaUtil.Muxer.isSupported()) {
                        ToastUtils.showShortToastText("您的手机版本太低，不支持预览。请存证后查看录像详情");
                    } else {
                        ToastUtils.showShortToastText("存证后才能查看录像详情");
                    }
                }
            }
        }
    }

    /**
     * Read from App.getUser on every call, so it follows whichever user is current.
     */
    private static final boolean isProfessional() {
        return App.getUser().isPrefessional;
    }

}
