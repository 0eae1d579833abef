/*
 * Shows the user's web-page evidence records as a paged list that can be filtered by status, and
 * lets the user add pages by scanning a QR code or typing an address, apply for notarisation,
 * delete records and select records for a batch application. initViews wires the refresh layout,
 * status switch and adapter, then starts the first refresh, which goes through loadPage. loadPage
 * clears the list for page 1, fetches and parses rows with parseEvidList, and then re-arms a
 * 10-second check through scheduleRefresh. That check reloads page 1 while any row is still being
 * processed or submitted. The activity and its inner adapter share editMode, selectedIds,
 * statusFilter and statistics, and selectedIds is non-null only while editMode is true.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.PrefUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.UrlInputDialog;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.EvidApplyNotary;
import com.telrevex.cloud.widget.EvidStatusSwitch;
import com.telrevex.zxing.CaptureActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网页存证列表
 */
public class WebListActivity extends BaseActivity {

    /**
     * Serves as the permission request code and also as the request code for the capture screen,
     * so both callbacks branch on this same value.
     */
    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_RENAME = 2;
    /**
     * When a result comes back with this code, the status switch is moved and the statistics are
     * bumped locally rather than reloaded.
     */
    private static final int REQUEST_REFRESH = 3;
    /**
     * The detail screen gets the row position and returns it in the "position" extra; that row is
     * then removed from the list.
     */
    private static final int REQUEST_DETAIL = 4; //进入详情页

    /**
     * Stored in the "file_common" preferences; once it is true the guide overlay stays hidden on
     * later launches.
     */
    private static final String PREF_KEY_HIDDEN_GUIDE = "hidden_guide_web";

    @BindView(R.id.empty_hint_view) EmptyHintView mEmptyView;
    @BindView(R.id.refresh_layout) TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.evidApplyNotary) EvidApplyNotary mEvidApplyNotary;
    @BindView(R.id.layoutBtn) View mLayoutBtn;
    @BindView(R.id.layout_tips) View mLayoutTips;                       //倒计时提醒

    @BindView(R.id.evid_status_switch) EvidStatusSwitch mStatusSwitch;  //存证状态切换

    /**
     * Created in initViews; the refresh callbacks, the result handlers and the selection logic all
     * dereference it without a null check, except refreshPending and selectAll.
     */
    private WebListAdapter adapter;
    //流水号列表,用于申请公证
    private Set<String> selectedIds;
    //是否在编辑状态
    private boolean editMode;
    /**
     * Starts on the not-saved tab, so the first load and the countdown tips use that filter; it
     * changes only in onStatusSelected.
     */
    private int statusFilter = EvidStatusSwitch.STATUS_NOT_SAVED;
    /**
     * Stays null until the first statistics request succeeds; countFor returns 0 for every tab
     * until then, and bumpStatistics does a full reload instead of incrementing.
     */
    private EvidStatisticsBean statistics;
    /**
     * Updated only when a page returns at least one row, so an empty load-more result leaves it
     * unchanged and the next load-more asks for the same page again.
     */
    private int currentPage;                   //当前页数

    /**
     * Kept as one instance so removeCallbacks in scheduleRefresh and onDestroy can cancel exactly
     * the pending post.
     */
    private Runnable refreshRunnable = () -> refreshPending();

    /**
     * Polls only while some row is in a transitional state; otherwise it does nothing, the chain
     * of 10-second checks stops, and it starts again only with the next load or notary submission.
     */
    private void refreshPending() {

        // The runnable can fire before the adapter exists or when the list is empty; neither case
        // has anything to poll.
        if (adapter == null || adapter.isEmpty()) return;

        //检查是否有处于 公证处理中 PROCESSING或 公证申请中 SUBMITTED状态的记录
        for (PhotoEvidBean bean : adapter.getData()) {
            // One matching row is enough: page 1 is reloaded, and its onFinish schedules the next
            // check, so polling repeats every 10 seconds until no such row remains.
            if (bean.status == WebListAdapter.STATUS_PROCESSING
                    || bean.status == WebListAdapter.STATUS_SUBMITTED) {
                loadPage(1);
                return;
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.web_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Defaults to false, so the guide overlay is shown until the user taps it once (see the
        // guide_web case in onClick).
        boolean visible = !PrefUtil.getBoolean("file_common", PREF_KEY_HIDDEN_GUIDE, false);
        findViewById(R.id.guide_web).setVisibility(visible ? View.VISIBLE : View.GONE);

        // Pull-to-refresh always restarts from page 1, while load-more asks for the page after the
        // last one that returned data.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(currentPage + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//添加分隔线
        mRecyclerView.setAdapter(adapter = new WebListAdapter());

        //存证状态切换开关初始化
        mStatusSwitch.setOnStatusListener(new EvidStatusSwitch.OnStatusListener() {
            // Changing the tab stores the new filter and triggers a refresh, which reloads page 1
            // with the new status codes through loadPage.
            @Override
            public void onStatusSelected(int status) {
                //关闭即将到期的提示
                if (status == EvidStatusSwitch.STATUS_EXPIRING) {
                    // Marking the switch selected also stops loadStatistics from showing the
                    // expiring badge again while soonExpireNum is still positive.
                    mStatusSwitch.setSelected(true);
                }
                //显示或隐藏 申请延长存证...的提醒
                mLayoutTips.setVisibility(status == EvidStatusSwitch.STATUS_NOT_SAVED ? View.VISIBLE : View.GONE);
                // Must be set before startRefresh, because loadPage reads statusFilter when it
                // builds the request parameters.
                statusFilter = status;
                mRefreshLayout.startRefresh();
            }

            @Override
            public int countFor(int status) {

                // With no statistics loaded yet, every tab shows a count of 0.
                if (statistics == null) return 0;

                switch (status) {
                    case EvidStatusSwitch.STATUS_NOT_ISSUED:
                        return statistics.notYetNum;
                    case EvidStatusSwitch.STATUS_ISSUED:
                        return statistics.alreadyNum;
                    case EvidStatusSwitch.STATUS_EXPIRING:
                        return statistics.soonExpireNum;
                    default:
                        // Covers the not-saved tab and any other status value, all of which show
                        // the total count.
                        return statistics.totalEvid;
                }
            }
        });


        //点击"全选"
        mEvidApplyNotary.setRightViewEnableBackground(R.mipmap.img_evid_list_notary_3pink);
        // The notary bar reports a boolean that selectAll uses to choose between selecting every
        // row and clearing the selection.
        mEvidApplyNotary.setOnApplyClickListener(this::onApplyClick);
        // startRefresh runs the onRefresh callback registered above, so the first page loads
        // through loadPage(1); the statistics request runs alongside it.
        mRefreshLayout.startRefresh();

        loadStatistics();
    }

    /**
     * Passes straight through; selectAll(true) selects rows and selectAll(false) clears the
     * selection.
     */
    private void onApplyClick(boolean selectAll) {
        selectAll(selectAll);
    }

    /**
     * 全选当前页
     */
    private void selectAll(boolean selectAll) {

        // selectedIds is null outside edit mode, so outside edit mode the bar's button has no
        // effect.
        if (adapter == null || selectedIds == null) return;

        if (selectAll) {

            //全选 或 取消全选
            boolean hasShown = false;
            // Goes through every loaded row in list order, so the rows that fit under the limit
            // are the first ones in the list, whatever their status.
            for (PhotoEvidBean bean : adapter.getData()) {
                // Rows whose storage has ended are skipped; only the first one opens the extension
                // dialog (result code 126), so a page with several expired rows shows one dialog.
                if (bean.isStorageEnd()) {
                    if (!hasShown) {
                        UiActions.showLengthenLifeDialog(self(), bean.detailUrl, bean.downloadUrl, null, 126);
                        hasShown = true;
                    }
                    continue;
                }
                // Checks the size the set would have after adding one row; the first row that
                // would pass the limit stops the loop, so the rows after it stay unselected.
                if (mEvidApplyNotary.isOverSelectLimit(selectedIds.size() + 1)) {
                    break;
                }
                selectedIds.add(bean.evidId);
            }
        } else {
            // Clears every selection, including rows added one by one in onItemClick.
            selectedIds.clear();
        }

        // notifyDataSetChanged is needed so every visible row rebinds its selected or unselected
        // image from selectedIds.
        updateSelectionCount(selectedIds.size());
        adapter.notifyDataSetChanged();
    }


    /**
     * The guide overlay is one of the click targets, so tapping it dismisses it permanently.
     */
    @OnClick({R.id.btn_web_scan, R.id.btn_web_input, R.id.guide_web})
    void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_web_scan:// 扫一扫
                // Only asks for the camera permission here; the scanner opens in
                // onRequestPermissionsResult once the permission is granted.
                AppUtils.requestPermissions(this, REQUEST_SCAN, Manifest.permission.CAMERA);
                break;
            case R.id.btn_web_input:
                //输入网址
                new UrlInputDialog(this)
                        .setPositiveButton(null, this::onUrlInputConfirmed)
                        .show();
                break;

            //隐藏引导页
            case R.id.guide_web:
                // Writes the same preference key that initViews reads, so the guide stays hidden
                // after a restart.
                PrefUtil.putBoolean("file_common", PREF_KEY_HIDDEN_GUIDE, true);
                v.setVisibility(View.GONE);
                break;

            default:
                break;
        }


    }

    /**
     * The dialog stays open on either validation failure, because dismiss runs only after both
     * checks pass, and the user can correct the address.
     */
    private void onUrlInputConfirmed(DialogInterface dialog, int which) {
        String url = ((UrlInputDialog) dialog).getText();
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToastText("");
            return;
        }

        // The same TimeUtils.isUrl check is applied to scanned text in onActivityResult, so typed
        // and scanned addresses follow one rule.
        if (!TimeUtils.isUrl(url)) {
            ToastUtils.showShortToastText("请输入正确的网址");
            return;
        }

        dialog.dismiss();

        submitUrl(url);
    }


    /**
     * Toggles edit mode; updateEmptyState calls this with a null view to leave edit mode after a
     * page-1 load.
     */
    @Override
    protected void onRightActionClick(View v) {
        super.onRightActionClick(v);

        // Flipped before the layouts are switched, so the rebind triggered below already sees the
        // new mode (checkboxes shown and swipe disabled while editing).
        editMode = !editMode;
        getToolBar().setRightText(editMode ? "" : "");

        if (editMode) {
            mRefreshLayout.setEnableRefresh(false);
            // A fresh empty set each time edit mode starts, so earlier selections never carry
            // over.
            selectedIds = new HashSet<>();
            //显示公证布局，隐藏其他布局
            mEvidApplyNotary.setVisibility(View.VISIBLE);
            mLayoutBtn.setVisibility(View.GONE);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            //隐藏公证布局,显示其他布局
            mEvidApplyNotary.setVisibility(View.GONE);
            mLayoutBtn.setVisibility(View.VISIBLE);
            // Set to null on leaving edit mode; selectAll returns early and onBindItem skips the
            // selection lookup while it is null.
            selectedIds = null;
        }
        // Rebinds every row to switch between the checkbox layout and the operation button, then
        // resets the bar's count to zero.
        adapter.notifyDataSetChanged();
        updateSelectionCount(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_SCAN) {
            // If permission is denied, a single-button dialog appears instead of the scanner.
            if (AppUtils.isAllGranted(permissions, grantResults)) {
                //jump_to 扫一扫
                ViewUtil.startActivityForResult(this, CaptureActivity.class, REQUEST_SCAN);
            } else {
                // Ignores any request code other than REQUEST_SCAN.
                CommonDialogBuilder builder = new CommonDialogBuilder();
                builder.setTitle("")
                        .setContent("相机权限未开启")
                        .setSingleButton(null, null)
                        .show(self());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, including the extension
        // dialog's 126.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_DETAIL:     //从详情页返回 刷新存证列表
                // Uses the position the detail screen returns, with 0 as the fallback, to remove
                // that row without reloading the page.
                int position = data.getIntExtra("position", 0);
                bumpStatistics(true);
                // Statistics are reloaded from the server (exact = true) because removing a row
                // changes the counts.
                adapter.removeItem(position);
                updateEmptyState(false);
                break;
            // The capture screen returns its decoded text in the "scanResult" extra.
            case REQUEST_SCAN:
                if (data != null) {
                    //WEB-zxing: 扫二维码后提交（请求存证）接口
                    String scanResult = data.getStringExtra("scanResult");
                    //验证url 若为网址 走立即存证，若不为网址 则toast提示
                    if (TimeUtils.isUrl(scanResult)) {
                        //请求存证
                        submitUrl(scanResult);
                    } else {
                        ToastUtils.showShortToastText("扫描出来的信息不是可用的网址");
                    }
                }
                break;
            // The rename screen returns the row index and new title; only that row is updated and
            // rebound.
            case REQUEST_RENAME:
                if (data != null) {
                    int index = data.getIntExtra("index", 0);
                    String title = data.getStringExtra("title");
                    // Uses the returned index with 0 as the fallback, and updates the bean in
                    // place so a later rebind keeps the new name.
                    PhotoEvidBean bean = adapter.getItem(index);
                    bean.setEvidName(title);
                    adapter.notifyItemChanged(index);
                }
                break;
            // Moves the switch to status value 2 and increments the cached counters locally,
            // without a server round trip.
            case REQUEST_REFRESH:
                mStatusSwitch.selectStatus(2);
                //更新顶部统计数据
                bumpStatistics(false);
                break;
            // 126 is the request code that every showLengthenLifeDialog call in this class passes;
            // after an extension the list and the counts are both reloaded.
            case 126: //延长存证返回
                mRefreshLayout.startRefresh();
                //更新顶部统计数据
                loadStatistics();
                break;
            default:
                break;
        }
    }


    /**
     * 加载列表上方统计数据
     */
    private void loadStatistics() {
        // The result only replaces the cached statistics and the expiring badge; the tab counts
        // are read later through countFor.
        RetrofitClient.getService(EvidApi.class)
                .getEvidStatistics(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<EvidStatisticsBean>() {
                    @Override
                    public void onSuccess(EvidStatisticsBean data) {
                        statistics = data;

                        // The badge is shown when records are expiring and the expiring tab has
                        // not been opened yet; it is hidden when none are expiring; if records are
                        // expiring and the tab was already opened, the badge is left unchanged.
                        if (statistics.soonExpireNum > 0 && !mStatusSwitch.isSelected()) {
                            mStatusSwitch.setTipsVisible(true);
                        } else if (statistics.soonExpireNum <= 0) {
                            mStatusSwitch.setTipsVisible(false);
                        }
                    }
                });
    }

    /**
     * 小幅修改顶部统计数据
     */
    private void bumpStatistics(boolean exact) {

        // A null cache cannot be incremented, so it falls back to a full reload, as an exact
        // update also does.
        if (statistics == null || exact) {
            loadStatistics();
            return;
        }
        // Local estimate for one new record: the total and the not-yet count each go up by one,
        // and the other counters are left unchanged.
        statistics.totalEvid += 1;
        statistics.notYetNum += 1;
    }

    /**
     * 存证申请更新
     *
     * @param count 选中的个数
     */
    private void updateSelectionCount(int count) {

        // Passes the selected ids and the current row count along with the number, so the bar can
        // compare the selection with the list size.
        mEvidApplyNotary.showCount(count, selectedIds, adapter.getItemCount());
        // The apply button is enabled only when at least one row is selected.
        mEvidApplyNotary.setRightViewEnable(count != 0);
    }

    /**
     * 提交存证
     */
    private void submitUrl(String url) {

        // The progress dialog is dismissed in onFinish below.
        showProgress("正在提交，请稍候...");

        RetrofitClient.getService(EvidApi.class)
                .addWebThread(url, 89)
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<com.google.gson.JsonObject>() {
            @Override
            public void onSuccess(com.google.gson.JsonObject data) {
                // On success the switch is moved to status value 1 instead of the current list
                // being refreshed directly.
                mStatusSwitch.selectStatus(1);
            }

            @Override
            public void showError(int code, String message) {

                //无法使用的功能
                if (!UiActions.checkFunctionDisabled(self(), code, 8003)) {
                    // Errors that UiActions.checkFunctionDisabled does not handle for code 8003
                    // fall through to the default error display.
                    super.showError(code, message);
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog shown at the start of submitUrl.
                dismissProgress();
            }
        });
    }

    /**
     * 公证申请
     */
    private void applyNotaryAt(final int position, String id) {

        // The position is captured when the user taps the button and is used later in onSuccess to
        // find the row.
        showProgress("正在提交，请稍候...");

        RetrofitClient.getService(EvidApi.class)
                .reAddWebThread(id, 89)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<com.google.gson.JsonObject>() {
                    @Override
                    public void onSuccess(com.google.gson.JsonObject data) {
                        // Updates the row locally instead of reloading, so the button disappears
                        // at once and the progress spinner appears (see onBindItem).
                        PhotoEvidBean evidBean = adapter.getItem(position);
                        evidBean.status = WebListAdapter.STATUS_SUBMITTED;
                        adapter.notifyItemChanged(position);

                        // The row is now in the submitted state, so the check 10 seconds later
                        // will find it and reload page 1 to pick up the server's status.
                        scheduleRefresh();
                    }


                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }
                });
    }


    /**
     * 加载指定页数
     */
    private void loadPage(final int page) {

        // Clearing first means a refresh shows an empty list until the reply arrives, and a page-1
        // reply then replaces the list instead of appending to it.
        if (page == 1) {
            adapter.setData(new PhotoEvidBean[0]); //先清除列表
        }
        //防止页面未首次刷新 在新页面切换Tab
        setStatusSwitchEnabled(false);

        // Converts the filter into three server codes through EvidStatusSwitch, parses the reply's
        // "list" array in the map step, and resubscribes once (retry(1)) if the request or the
        // parsing fails.
        RetrofitClient.getService(EvidApi.class)
                .listEvids(89, page,
                        EvidStatusSwitch.invertStatus(statusFilter),
                        EvidStatusSwitch.toExportCode(statusFilter),
                        EvidStatusSwitch.toExpiringCode(statusFilter))
                .map(ResponseObserver.mapResponse(data -> parseEvidList(data)))
                .retry(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<PhotoEvidBean>>() {
                    @Override
                    public void onSuccess(List<PhotoEvidBean> list) {
                        // An empty page keeps the current rows and page number; beyond page 1 it
                        // also shows a toast.
                        if (list.isEmpty()) {

                            if (page > 1) {
                                ToastUtils.showShortToastText("");
                            }
                        } else {
                            // currentPage changes only here, so after pages 1 and 2 return rows
                            // and page 3 returns none, the next load-more asks for page 3 again.
                            currentPage = page;

                            if (currentPage == 1) {
                                adapter.setData(list);
                            } else {
                                adapter.addData(list);
                            }
                        }

                        // A page-1 load also leaves edit mode, because the selection referred to
                        // rows that were just replaced.
                        updateEmptyState(page == 1);

                    }

                    @Override
                    public void onFinish() {
                        // Both indicators are finished because this method serves both
                        // pull-to-refresh and load-more.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();

                        //10s后重新检查列表
                        scheduleRefresh();
                        //防止页面未首次刷新 在新页面切换Tab
                        setStatusSwitchEnabled(true);
                    }
                });
    }

    /**
     * Reads the "delEvid" string from the reply and hands it to every parsed bean, so each row can
     * use the shared value.
     */
    private List parseEvidList(JsonObject data) throws Exception {

        String delEvid = ResponseObserver.getJsonString(data, "delEvid");

        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PhotoEvidBean>>() {
        }.getType();
        // Gson fills a typed ArrayList through the TypeToken, which keeps the PhotoEvidBean
        // element type.
        List<PhotoEvidBean> list = gson.fromJson(data.get("list"), type);

        // Null entries in the array are kept in the returned list but are not initialised.
        for (PhotoEvidBean bean : list) {
            if (bean != null) {
                bean.initSomething(delEvid, false);
            }
        }
        return list;
    }

    /**
     * Passes the current filter so the switch can keep that tab selected while it is disabled.
     */
    private void setStatusSwitchEnabled(boolean enabled) {
        mStatusSwitch.setStatusEnabled(enabled, statusFilter);
    }

    /**
     * 更新空页面状态 或 右上角"编辑" 状态
     *
     * @param clearEditModeState 传入true时 便重置【编辑中】按钮为【编辑】状态
     */
    private void updateEmptyState(boolean clearEditModeState) {

        // The empty hint tracks the adapter contents, whatever the current filter is.
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);

        //清除编辑状态
        if (clearEditModeState && editMode) {// 在编辑模式下,取消"编辑"
            // Leaving edit mode through onRightActionClick resets selectedIds to null and restores
            // the normal layouts.
            onRightActionClick(null);
        }
        //无数据时，清除【编辑】按钮
        if (adapter.isEmpty() || statusFilter == EvidStatusSwitch.STATUS_NOT_SAVED) {
            // Removes the toolbar's right action when the list is empty or when the not-saved tab
            // is shown, so edit mode cannot be entered there.
            getToolBar().setRightText(null);
        } else {
            getToolBar().setRightText(editMode ? "" : "");
            //更新数量
            if (editMode) {
                updateSelectionCount(selectedIds != null ? selectedIds.size() : 0);
            }
        }
    }

    /**
     * 设置延时任务
     */
    private void scheduleRefresh() {

        // Cancels the pending check before posting a new one, so repeated loads leave at most one
        // check in the queue, 10 000 ms after the latest call.
        mEmptyView.removeCallbacks(refreshRunnable);
        mEmptyView.postDelayed(refreshRunnable, 10000);
    }

    /**
     * Every touch in the activity first goes to SwipeItemLayout.handleTouchEvent with the list,
     * and then to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SwipeItemLayout.handleTouchEvent(mRecyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the pending refresh check so it cannot start a network load after the activity
        // is destroyed; the check guards against an unbound view.
        if (mEmptyView != null)
            mEmptyView.removeCallbacks(refreshRunnable);
    }

    /**
     * 网页存证列表Adapter
     */
    private class WebListAdapter extends RecyclerAdapter<PhotoEvidBean> implements View.OnClickListener {

        /**
         * The status constants are compared with the status values the server sends, and
         * refreshPending and applyNotaryAt also use them.
         */
        static final int STATUS_ARCHIVED = 2;      //已公证
        static final int STATUS_PROCESSING = 9;    //公证处理中
        static final int STATUS_PENDING = 10;      //待公证申请
        static final int STATUS_SUBMITTED = 11;    //公证申请中
        static final int STATUS_EXPIRING = 15;      //即将到期
        LayoutInflater inflater;

        /**
         * Uses the activity's inflater, which is available because the adapter is created in
         * initViews after the activity has been created.
         */
        WebListAdapter() {
            inflater = getLayoutInflater();
        }


        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.web_list_item, parent, false);
        }

        /**
         * Each row's button and texts are set from the bean's status; in edit mode the button is
         * then hidden and the checkbox is shown.
         */
        @Override
        public void onBindItem(RecyclerHolder holder, final PhotoEvidBean bean, final int position) {

            // A single listener, the adapter, handles the button and delete taps of every row; the
            // position stored in the tag tells onClick which bean was tapped.
            final TextView operationTv = holder.getTextView(R.id.btn_operation);
            operationTv.setOnClickListener(this);  //点击事件
            operationTv.setTag(position);

            //设置删除点击
            View tv_delete = holder.getView(R.id.tv_delete);
            tv_delete.setTag(position);
            tv_delete.setOnClickListener(this);

            //存证名
            holder.getTextView(R.id.web_address).setText(bean.getEvidName());
            //存证时间
            holder.getTextView(R.id.tv_time).setText(bean.getShortTime());
            //存证状态
            final TextView orgNameTv = holder.getTextView(R.id.tv_orgName);
            final ImageView statusImg = holder.getImageView(R.id.web_status);
            View progressLayout = holder.getView(R.id.web_progress);
            ImageView progressImg = (ImageView) holder.getView(R.id.img_circle_animation);
            TextView tv_tip = holder.getTextView(R.id.tv_status_tip);

            // For each status, updateStatusViews gets what to show: a null button text hides the
            // button, a null tip hides the tip text, and a null progress text hides the spinner.
            switch (bean.status) {

                case STATUS_ARCHIVED: // 已公证
                    statusImg.setImageResource(R.mipmap.img_web_img_2);
                    // The tip text for archived rows appears only when isShowRemain() is true;
                    // otherwise the tip text is hidden.
                    final String append = bean.isStorageEnd() ? "" : "（即将过期）";
                    String tip = String.format("<font color='#FD7793'>%s</font>", append);
                    updateStatusViews(operationTv, getString(R.string.apply_notary),
                            false, orgNameTv, bean.isShowRemain() ? Html.fromHtml(tip) : null,
                            progressLayout, progressImg, tv_tip, null);
                    break;
                case STATUS_PROCESSING://公证处理中
                    statusImg.setImageResource(R.mipmap.img_web_img_1);
                    updateStatusViews(operationTv, null,
                            false, orgNameTv, null,
                            progressLayout, progressImg, tv_tip, "");
                    break;
                case STATUS_SUBMITTED://公证申请中
                    statusImg.setImageResource(R.mipmap.img_web_img_1);
                    updateStatusViews(operationTv, null,
                            false, orgNameTv, null,
                            progressLayout, progressImg, tv_tip, "");
                    break;
                case STATUS_PENDING:// 待公证申请
                    statusImg.setImageResource(R.mipmap.img_web_img_1);
                    updateStatusViews(operationTv, "存证",
                            true, orgNameTv, Html.fromHtml(""),
                            progressLayout, progressImg, tv_tip, null);
                    break;
                case STATUS_EXPIRING:      //即将过期
                    statusImg.setImageResource(R.mipmap.img_web_img_1);
                    updateStatusViews(operationTv, "",
                            false, orgNameTv, Html.fromHtml("" + bean.daysRemain + "天</font>"),
                            progressLayout, progressImg, tv_tip, null);
                    break;
                default:
                    statusImg.setImageResource(R.mipmap.img_web_img_1);
                    updateStatusViews(operationTv, null,
                            false, orgNameTv, null,
                            progressLayout, progressImg, tv_tip, "");
                    break;
            }


            // Each row's root view is a SwipeItemLayout that reveals the delete action.
            final SwipeItemLayout swipeLayout = (SwipeItemLayout) holder.itemView;
            final ImageView selectAllImage = holder.getImageView(R.id.imageview_select_img);
            // Swiping is disabled while editing so it cannot conflict with tapping rows to select
            // them.
            swipeLayout.setCanSwipe(!editMode);
            //编辑模式或正常模式
            if (editMode) {
                selectAllImage.setVisibility(View.VISIBLE);
                // Must run after updateStatusViews, which may have made the button visible; in
                // edit mode only the checkbox is shown.
                operationTv.setVisibility(View.GONE);

                if (selectedIds.contains(bean.evidId)) {
                    selectAllImage.setImageResource(R.mipmap.img_evid_list_selected3);
                } else {
                    selectAllImage.setImageResource(R.mipmap.img_evid_list_unselected);
                }

            } else {
                selectAllImage.setVisibility(View.GONE);
            }
        }

        /**
         * Groups the visibility rules shared by all statuses, so each case in onBindItem only
         * states which parts it shows.
         */
        private void updateStatusViews(TextView operationTv, String operationStatus,
                                       boolean operateHighlight, TextView orgNameTv, CharSequence tipsContent,
                                       View progressLayout, ImageView progressImg, TextView tv_tipContent,
                                       String progressTips) {

            // Null means that status has no action; a highlighted button (only the pending row)
            // gets black text on a light grey background.
            if (operationStatus == null) {
                operationTv.setVisibility(View.GONE);
            } else {
                operationTv.setVisibility(View.VISIBLE);
                operationTv.setText(operationStatus);
                if (operateHighlight) { //公证高亮
                    operationTv.setTextColor(0xFF000000);
                    operationTv.setBackgroundColor(0xFFD3D3D3);
                } else {
                    operationTv.setTextColor(0xFF404040);
                    operationTv.setBackgroundResource(R.drawable.bg_white_press_selector);
                }
            }

            //显示 即将过期 + XX天
            if (tipsContent == null) {
                orgNameTv.setVisibility(View.GONE);
            } else {
                orgNameTv.setVisibility(View.VISIBLE);
                orgNameTv.setText(tipsContent);
            }

            //Note:根据status值 更新中间进度条布局
            if (progressTips == null) {
                // Clearing the animation matters because recycled row views may still be spinning
                // from a previous binding.
                progressLayout.setVisibility(View.GONE);
                progressImg.clearAnimation();
            } else {
                // Loads a new rotate animation from R.anim.rotate on each bind and starts it on
                // the spinner image.
                progressLayout.setVisibility(View.VISIBLE);
                tv_tipContent.setText(progressTips);
                Animation anim = AnimationUtils.loadAnimation(self(), R.anim.rotate);
                progressImg.startAnimation(anim);
            }
        }


        @Override
        public void onClick(View v) {
            // The tag is the adapter position stored during onBindItem, so the bean looked up is
            // the one that row was last bound with.
            final int index = (int) v.getTag();
            final PhotoEvidBean bean = getItem(index);

            switch (v.getId()) {
                case R.id.btn_operation:
                    // Only archived and pending rows respond to the button; the button is hidden
                    // for the other statuses anyway.
                    switch (bean.status) {
                        case STATUS_ARCHIVED:// 公证
                            // An archived row whose storage has ended leads to the extension
                            // dialog; otherwise the certificate download opens, passing the query
                            // "id=" plus the record id.
                            if (bean.isStorageEnd()) {
                                UiActions.showLengthenLifeDialog(self(), bean.detailUrl, bean.downloadUrl, null, 126);
                            } else {
                                CertificateDialog.openDownload(self(), "id=" + bean.evidId);//查看结果
                            }
                            break;
                        case STATUS_PENDING://待公证
                            // Submits the notary application for this row; on success the row is
                            // marked submitted and polling starts (see applyNotaryAt).
                            applyNotaryAt(index, bean.evidId);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.tv_delete:
                    //删除
                    //显示确认删除对话框
                    Runnable onDeleteConfirm = () -> {
                        // The row is removed only after the remote delete calls back, using the
                        // index captured when the row was tapped; SwipeItemLayout.handleTouchEvent
                        // is then called with a null event.
                        UiActions.deleteRemoteEvid(self(), bean.deleteUrl, () -> {
                            removeItemAt(index);
                        });
                        SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
                    };

                    CommonDialogBuilder dialogBuilder = new CommonDialogBuilder().setTitle("");

                    //判断是否可以删除已公证的存证 其他情况全部可以删除

                    if (bean.status == STATUS_ARCHIVED && !bean.canDeleteEvid()) {
                        // Archived records that cannot be deleted get a single-button notice, and
                        // onDeleteConfirm never runs; every other record gets a confirm and cancel
                        // dialog.
                        dialogBuilder.setContent(getString(R.string.delete_no_auth))
                                .setSingleButton("", null);
                    } else {
                        dialogBuilder.setContent(getString(R.string.delete_tips))
                                .setOkButton(null, (dialog, which) -> onDeleteConfirm.run())
                                .setCancelButton(null, null);
                    }
                    dialogBuilder.show(self());
                    break;
                default:
                    break;
            }
        }

        /**
         * The counts are reloaded exactly, and the empty state is updated without leaving edit
         * mode.
         */
        private void removeItemAt(int position) {
            bumpStatistics(true);
            adapter.removeItem(position);
            updateEmptyState(false);
        }

        /**
         * Only archived rows open or select anything; expiring rows ignore taps, and the remaining
         * statuses show a toast.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            PhotoEvidBean bean = getItem(position);
            switch (getItem(position).status) {
                case STATUS_ARCHIVED: //已公证
                    // Outside edit mode this opens the detail screen with the row position, which
                    // comes back under REQUEST_DETAIL and removes the row.
                    if (!editMode) {
                        //jump_to 详情页
                        EvidDetailActivity.start(self(), position, bean.detailUrl, bean.downloadUrl, REQUEST_DETAIL);
                    } else {
                        // Expired archived rows cannot be selected; the extension dialog opens
                        // instead, and the selection count stays unchanged.
                        if (bean.isStorageEnd()) {
                            UiActions.showLengthenLifeDialog(self(), bean.detailUrl, bean.downloadUrl, null, 126);
                            break;
                        }
                        ImageView imageView = (ImageView) ViewUtil.findView(view, R.id.imageview_select_img);

                        // Toggles the selection and updates only this row's image directly instead
                        // of rebinding; a new selection is added only if one more would not exceed
                        // the bar's limit.
                        if (selectedIds.contains(bean.evidId)) {
                            selectedIds.remove(bean.evidId);     //移除公证申请
                            imageView.setImageResource(R.mipmap.img_evid_list_unselected);//代表未申请公证
                        } else if (!mEvidApplyNotary.isOverSelectLimit(selectedIds.size() + 1)) {
                            // The id goes into the set used for the batch notary application.
                            selectedIds.add(bean.evidId);       //添加公证申请
                            imageView.setImageResource(R.mipmap.img_evid_list_selected3);//代表申请公证
                        }
                        updateSelectionCount(selectedIds.size());
                    }
                    break;
                // Expiring rows do nothing on tap; their status is shown through the text set in
                // onBindItem.
                case STATUS_EXPIRING:
                    break;
                default:
                    // Covers processing, submitted, pending and unknown statuses, all of which
                    // only show this toast.
                    ToastUtils.showShortToastText("尚未截取成功！");
                    break;

            }
        }
    }
}
