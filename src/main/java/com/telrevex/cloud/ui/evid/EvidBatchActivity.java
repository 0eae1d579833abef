/*
 * Batch screen over the user's evidence, built on the wait-apply screen's layout, selection and
 * adapter. Pull-to-refresh and load-more both go through requestPage, which records the page and
 * refreshes the filter view; the filter callback onFilterChanged then loads that page, or page 1
 * after a filter change, and on page 1 it puts local database rows before the server rows. Each
 * action works on getSelectedBeans, the loaded rows whose IDs are in selectedIds. Save and
 * wait-apply narrow that set further to rows in the right state, and show a toast when none
 * remain. A group move and event 11 clear the selection and restart the refresh, which reloads
 * from page 1.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import app.util.AppUtils;
import app.util.ToastUtils;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.dialog.EvidGroupPopup;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量操作：列出用户的证据（第一页含本地未存证证据，与证据列表相同），勾选至多 maxSelectCount 条后
 * 批量存证（SaveEvidPayTipActivity，类型 370）、批量移动分组（EvidGroupPopup）、加入待出证或批量备注
 * （EvidRemarkActivity 的批量模式）。布局、勾选（全选、条数上限）与列表项沿用待出证列表。
 */
public class EvidBatchActivity extends EvidWaitApplyActivity {
    /**
     * Request code passed to SaveEvidPayTipActivity for the batch save.
     */
    private static final int REQUEST_CODE_SAVE_PAY = 1;

    /**
     * maxSelectCount travels as an int extra, and initViews replaces 0 or a negative value with
     * the default.
     */
    public static void launch(Activity activity, int maxSelectCount) {
        Intent intent = new Intent(activity, EvidBatchActivity.class);
        intent.putExtra("maxSelectCount", maxSelectCount);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getToolBar().setTitle("批量操作");
        // Subscribes so that onEvent receives event 11 and reloads the list.
        bindRxBus();
        maxSelectCount = getIntent().getIntExtra("maxSelectCount", 0);
        // 与待出证列表相同：未给出上限时按 100 条
        if (maxSelectCount <= 0) {
            maxSelectCount = 100;
        }
        mBtnGroup.setOnClickListener(this::onGroupClick);
        View remark = findViewById(R.id.btn_remark);
        remark.setVisibility(View.VISIBLE);
        remark.setOnClickListener(this::onRemarkClick);

        mEmptyView.setText("暂无证据");
        mFilterView.setFilterListener(this);
        // Both gestures go through requestPage, so every load runs in onFilterChanged with the
        // current filter.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                requestPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Asks for the page after the last one that returned rows. currentPage advances
                // only on a non-empty reply, so with currentPage 3 an empty page 4 leaves it at 3,
                // and the next pull asks for 4 again.
                requestPage(currentPage + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        // The account filter is shown only when OrgBean.isMainAccount is true; its sonUserId is
        // sent to listEvidsForSon.
        if (OrgBean.isMainAccount()) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
        // Sets the count label before any rows load; startRefresh then fires onRefresh, which
        // requests page 1.
        updateSelectCount();
        mRefreshLayout.startRefresh();
    }

    /**
     * Stores the target page for onFilterChanged, then asks the filter view to refresh, which is
     * how every load starts.
     */
    private void requestPage(int page) {
        pageToLoad = page;
        mFilterView.refresh();
    }

    @Override
    public void onFilterChanged(boolean filterChanged, FilterEvidBean filterBean) {
        // A changed filter always restarts at page 1, and otherwise the page stored by requestPage
        // is used: with pageToLoad 3 and the filter unchanged, page 3 loads, but a new group
        // chosen while on page 3 loads page 1.
        final int page = filterChanged ? 1 : pageToLoad;
        mEmptyView.setVisibility(View.GONE);
        // 第一页先列出本地证据（与证据列表的条件相同），再接服务器的证据
        List<EvidBean> local = new ArrayList<>();
        // Local rows are read only for page 1 and only when status[0] is 0, so later pages and
        // other status filters come from the server alone.
        if (page == 1 && filterBean.status[0] == 0) {
            String sql = EvidListFragment.buildEvidQuerySql(filterBean.groupId, filterBean.evidType, filterBean.status,
                    filterBean.startTime, filterBean.endTime, filterBean.keyword);
            List<EvidBean> rows = App.getDatabase().query(EvidBean.class, sql, null);
            // A null result from the query counts as no local rows.
            if (rows != null) local.addAll(rows);
        }
        RetrofitClient.getService(EvidApi.class)
                .listEvidsForSon(filterBean.getGroupId(), filterBean.sonUserId, filterBean.getEvidTypes(),
                        filterBean.getEvidStatus(), filterBean.applyNotaryStatus, filterBean.getExpire(),
                        filterBean.getStartTime(), filterBean.getEndTime(), filterBean.keyword,
                        filterBean.getCertificateApply(), filterBean.getLetterApply(), page, "")
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject dataJson) {
                        List<EvidBean> list = new Gson().fromJson(dataJson.get("list"), new TypeToken<ArrayList<EvidBean>>() {
                        }.getType());
                        // Starts from a copy of the local rows, so on page 1 local evidence comes
                        // before server evidence; later pages have no local rows.
                        List<EvidBean> rows = new ArrayList<>(local);
                        // An empty or missing server list leaves currentPage unchanged; on page 1
                        // the adapter still receives the local rows, possibly none.
                        if (list == null || list.isEmpty()) {
                            if (page > 1) {
                                ToastUtils.showShortToastText("已加载全部");
                            }
                        } else {
                            currentPage = page;
                            // delEvid is read once from the reply and handed to every item before
                            // filtering.
                            String delEvid = getJsonString(dataJson, "delEvid");
                            for (EvidBean item : list) {
                                item.initSomething(delEvid, true);
                                // 状态为2的证据不显示（同证据列表）
                                if (item.getStatus() != EvidBean.SAVING) {
                                    rows.add(item);
                                }
                            }
                        }
                        // The flag is page > 1, which tells the adapter whether this is a later
                        // page or the first one.
                        adapter.setData(rows, page > 1);
                    }

                    @Override
                    public void onFinish() {
                        // Both indicators are stopped, because this callback cannot tell which
                        // gesture started the load.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        // Recounts the selection after the rows change, so the label matches the
                        // new list.
                        updateSelectCount();
                    }
                });
    }

    /** 全选与待出证列表相同；btn_batch 为批量存证，btn_wait_apply 为加入待出证。 */
    @Override
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_batch:
                onSaveClick(view);
                break;
            case R.id.btn_wait_apply:
                onWaitApplyClick(view);
                break;
            default:
                super.onClick(view);
        }
    }

    /** 批量存证：与列表单条“存证”相同，只对未存证的证据（类型 370）。 */
    private void onSaveClick(View view) {
        List<EvidBean> selected = getSelectedBeans();
        if (selected.isEmpty()) {
            ToastUtils.showShortToastText("您没有选择证据");
            return;
        }
        // Only NO_SAVE rows go on. For example, three selected rows of which one is already SAVED
        // send two rows to SaveEvidPayTipActivity.
        List<EvidBean> unsaved = new ArrayList<>();
        for (EvidBean bean : selected) {
            if (bean.getStatus() == EvidBean.NO_SAVE) {
                unsaved.add(bean);
            }
        }
        if (unsaved.isEmpty()) {
            ToastUtils.showShortToastText("所选证据无需存证");
            return;
        }
        SaveEvidPayTipActivity.start(self(), REQUEST_CODE_SAVE_PAY, 370, unsaved.toArray(new EvidBean[0]));
    }

    /** 批量移动分组：已存证的证据改服务器上的分组，本地证据改本地记录。 */
    private void onGroupClick(View view) {
        List<EvidBean> selected = getSelectedBeans();
        if (selected.isEmpty()) {
            ToastUtils.showShortToastText("您没有选择证据");
            return;
        }
        // remote becomes true if any selected row is saved to the server, so a mix of local and
        // saved rows counts as remote.
        boolean remote = false;
        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            EvidBean bean = selected.get(i);
            ids[i] = bean.evidId;
            remote |= bean.isSaveToServer();
        }
        // A current group is passed only for a single row. With three rows null is passed, even if
        // they share a group.
        String currentGroupId = ids.length == 1 ? selected.get(0).groupId : null;
        new EvidGroupPopup(self(), currentGroupId, remote, this::onGroupSelected)
                .setGroupIds(ids)
                .show(view);
    }

    /** 加入待出证：服务器只接受已存证的证据，之后可在待出证列表中出证。 */
    private void onWaitApplyClick(View view) {
        // This check uses selectedIds directly, while the filter below sees only loaded rows, so
        // selected IDs that are not loaded are dropped there.
        if (selectedIds.isEmpty()) {
            ToastUtils.showShortToastText("您没有选择证据");
            return;
        }
        List<String> savedIds = new ArrayList<>();
        for (EvidBean bean : getSelectedBeans()) {
            // Both conditions must hold, saved to the server and status SAVED; local rows and rows
            // in other states are skipped.
            if (bean.isSaveToServer() && bean.getStatus() == EvidBean.SAVED) {
                savedIds.add(bean.evidId);
            }
        }
        if (savedIds.isEmpty()) {
            ToastUtils.showShortToastText("所选证据尚未存证");
            return;
        }
        showProgress(getString(R.string.loading));
        // AppUtils.join turns the IDs into one string, and they are sent in a single request.
        RetrofitClient.getService(EvidApi.class).addCertified(AppUtils.join(savedIds.toArray(new String[0])))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        ToastUtils.showShortToastText("已加入待出证");
                    }

                    @Override
                    public void onFinish() {
                        // The dialog opened before the request is closed here rather than in
                        // onSuccess.
                        dismissProgress();
                    }
                });
    }

    /** 批量备注：EvidRemarkActivity 在本地和服务器上逐条保存，完成后发出事件 14，证据列表随之刷新。 */
    private void onRemarkClick(View view) {
        List<EvidBean> selected = getSelectedBeans();
        if (selected.isEmpty()) {
            ToastUtils.showShortToastText("您没有选择证据");
            return;
        }
        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selected.get(i).evidId;
        }
        // The extras named type, index and title carry true, the joined IDs and an ArrayList copy
        // of the selected beans.
        Intent intent = new Intent(self(), EvidRemarkActivity.class);
        intent.putExtra("type", true);
        intent.putExtra("index", AppUtils.join(ids));
        intent.putExtra("title", new ArrayList<>(selected));
        startActivity(intent);
    }

    /**
     * Only the name is used. Clearing selectedIds before startRefresh keeps moved rows from
     * staying checked after the reload.
     */
    private void onGroupSelected(int index, String id, String name) {
        ToastUtils.showShortToastText("已移动到" + name);
        selectedIds.clear();
        mRefreshLayout.startRefresh();
    }

    /** 批量存证的上传完成（事件 11）后，与证据列表相同从第一页重新加载，并清空勾选。 */
    @Override
    public void onEvent(int what, Object data) {
        // Other event codes are ignored here and are not passed to the superclass.
        if (what == 11) {
            selectedIds.clear();
            mRefreshLayout.startRefresh();
        }
    }

    /** Selected rows among the loaded list, in list order. */
    private List<EvidBean> getSelectedBeans() {
        // Selected IDs with no loaded row are left out, and the cost is one contains check per
        // loaded row.
        List<EvidBean> list = new ArrayList<>();
        for (EvidBean bean : adapter.getData()) {
            if (selectedIds.contains(bean.evidId)) {
                list.add(bean);
            }
        }
        return list;
    }
}
