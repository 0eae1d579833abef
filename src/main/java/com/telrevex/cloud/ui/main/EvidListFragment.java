/*
 * Shows the signed-in user's evidence as a paged, pull-to-refresh list that merges locally stored
 * records with server pages. Pull-to-refresh, load-more, the wait-apply result and bus events all
 * call loadPage, which stores the wanted page in pendingPage and calls mFilterView.refresh(). The
 * fetch itself happens in onFilterChanged, the FilterListener callback this fragment registers. It
 * runs one Rx chain: a local database query for page one, an adapter update on the main thread,
 * then a server request whose rows are appended. Rows are drawn by the static bindEvidItem, and
 * rows still under web capture schedule a throttled, delayed refresh.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.evid.EvidBatchActivity;
import com.telrevex.cloud.ui.evid.EvidDetailActivity;
import com.telrevex.cloud.ui.evid.EvidRenameActivity;
import com.telrevex.cloud.ui.evid.EvidWaitApplyActivity;
import com.telrevex.cloud.ui.evid.LiveRecordPlayActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.log.AppLogger;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EvidListFragment extends BaseFragment implements EvidFilterView.FilterListener {
    /**
     * Request codes checked in onActivityResult. The detail, rename and live-record screens all
     * start with REQUEST_CODE_EVID_DETAIL, so each must return the row in an "index" extra and the
     * new name in a "title" extra, left empty for a deleted item.
     */
    private static final int REQUEST_CODE_WAIT_APPLY = 3;
    private static final int REQUEST_CODE_EVID_DETAIL = 4;
    private static final int REQUEST_CODE_SAVE_PAY = 5;

    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.evid_filter)
    EvidFilterView mFilterView;

    /**
     * Copied from the "maxSelectCount" field of the latest successful server page and handed to
     * the batch screen; it stays 0 until a page has loaded.
     */
    int maxSelectCount;
    /**
     * Page number asked for by the latest loadPage call; onFilterChanged reads it unless the
     * change is a reset, which forces page 1.
     */
    int pendingPage;
    /**
     * Last page whose server response held at least one item. Load-more asks for currentPage + 1,
     * so after an empty last page the same number is requested again on the next pull-up.
     */
    int currentPage;
    EvidAdapter adapter;
    /**
     * Set by bus action 2 and cleared once the switch dialog has been shown in onHiddenChanged.
     */
    private boolean showSwitchTip = false;

    @Override
    public int getLayoutId() {
        return R.layout.evid_list_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindRxBus();

        getToolBar().setLeftImage(R.mipmap.ic_wait_apply);
        getToolBar().setRightText("批量操作");

        // 双击标题刷新列表
        getToolBar().getTitleView().setOnClickListener(new View.OnClickListener() {
            // Time of the last tap that did not refresh. Taps at 0 ms and 300 ms refresh at 300
            // ms, while a tap at 700 ms only becomes the new reference. A refresh does not reset
            // it.
            long lastClickTime;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 500) {
                    mRefreshLayout.startRefresh();
                } else {
                    lastClickTime = now;
                }
            }
        });
        mFilterView.setFilterListener(this);

        mEmptyView.setText("暂无证据");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter field is assigned before startRefresh below, because the load chain and
        // onActivityResult both read it.
        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadPage(1);// 下拉刷新事件
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadPage(currentPage + 1);// 上拉加载更多事件
            }
        });
        // Starts the first load through the onRefresh callback, that is loadPage(1).
        mRefreshLayout.startRefresh();
        // The account filter is shown only for a main account; the request later passes
        // filterBean.sonUserId to the server.
        if (OrgBean.isMainAccount()) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
    }

    /**
     * The parameter shadows the field. This only stores the page and asks the filter view to
     * refresh; onFilterChanged reads the stored value and does the fetch.
     */
    private void loadPage(int pendingPage) {
        this.pendingPage = pendingPage;
        mFilterView.refresh();
    }

    @Override
    protected void onLeftActionClick(View view) {
        EvidBatchActivity.launch(getActivity(), maxSelectCount);
    }

    @Override
    protected void onRightActionClick(View view) {
        ViewUtil.startActivity(getActivity(), EvidWaitApplyActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed screens change nothing, so a deletion or rename shows in the list
        // only when the result is RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_WAIT_APPLY:
                // 刷新证据列表
                loadPage(1);
                break;

            case REQUEST_CODE_EVID_DETAIL:
                // 标题为空表示证据已删除，否则更新列表单项名称
                if (data == null) {
                    break;
                }
                // A missing "index" extra falls back to row 0. The bean is renamed in place and
                // only that row is redrawn, without reloading the list.
                int position = data.getIntExtra("index", 0);
                String newTitle = data.getStringExtra("title");
                if (TextUtils.isEmpty(newTitle)) {
                    adapter.removeItem(position);
                } else {
                    EvidBean item = adapter.getItem(position);
                    item.setName(newTitle);
                    adapter.refreshItem(position);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The dialog waits until the fragment becomes visible after a switch, and clearing the
        // flag makes it appear once per switch.
        if (!hidden && showSwitchTip) {
            new CommonDialogBuilder()
                    .setContent("证据列表、待出证列表已经切换到当前选中的公证处")
                    .setTitle("已切换公证处")
                    .setSingleButton("确定", null)
                    .show(getActivity());
            showSwitchTip = false;
        }
    }

    @Override
    public void onEvent(int action, Object param) {
        switch (action) {
            // These bus actions all reload from page 1, so the adapter contents are replaced
            // rather than appended to.
            case 10:
            case 11:
            case 12:
            case 14:
                loadPage(1);
                break;

            case 2:
                // 下次显示时提示已切换公证处
                showSwitchTip = true;
                loadPage(1);
                break;
        }
    }

    @Override
    public void onFilterChanged(final boolean reset, final FilterEvidBean filterBean) {
        // A reset ignores the stored page: with pendingPage 3 and reset true, page 1 is requested
        // and the list is replaced. This local shadows the field, and requestPage is the final
        // copy the Rx callbacks capture.
        final int pendingPage = reset ? 1 : this.pendingPage;
        // Hidden while loading; finishRefresh shows it again if the adapter ends up empty.
        mEmptyView.setVisibility(View.GONE);
        final int requestPage = pendingPage;
        // The local query emits one list, the main thread applies it to the adapter, the io
        // scheduler issues the server request, and the subscriber appends the server rows. The
        // error and completion handlers end the refresh animation; the success handler does not.
        Observable.create(new ObservableOnSubscribe<List<EvidBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EvidBean>> emitter) throws Exception {
                queryLocalEvids(requestPage, filterBean, emitter);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Function<List<EvidBean>, Integer>() {
            @Override
            public Integer apply(List<EvidBean> data) throws Exception {
                return updateAdapter(requestPage, data);
            }
        }).observeOn(Schedulers.io()).flatMap(new Function<Integer, ObservableSource<ApiResponse<JsonObject>>>() {
            @Override
            public ObservableSource<ApiResponse<JsonObject>> apply(Integer integer) throws Exception {
                // Running inside flatMap after the main-thread map means the server request starts
                // only after the adapter holds the local rows.
                return requestEvidPage(filterBean, requestPage, integer);
            }
        }).compose(RetrofitClient.getTransformer())
                .subscribe(new Consumer<ApiResponse<JsonObject>>() {
                    @Override
                    public void accept(ApiResponse<JsonObject> apiResponse) throws Exception {
                        onListResult(apiResponse);
                    }

                    public void onListResult(ApiResponse<JsonObject> apiResponse) throws Exception {
                        // The page's rows sit under "list" and are parsed with Gson into an
                        // ArrayList, so elements can be removed below.
                        if (ResponseObserver.isSuccessCode(apiResponse.code)) {
                            JsonObject dataJson = apiResponse.data;
                            Type type = new TypeToken<ArrayList<EvidBean>>() {
                            }.getType();
                            List<EvidBean> data = new Gson().fromJson(dataJson.get("list"), type);
                            // The value is read as a double and truncated to int.
                            maxSelectCount = (int) ResponseObserver.getJsonDouble(dataJson, "maxSelectCount");

                            // An empty or missing list means nothing follows the previous page.
                            // The toast shows only on load-more, and currentPage stays unchanged.
                            if (data == null || data.isEmpty()) {
                                // 尾页，没更多数据
                                if (requestPage > 1) {
                                    ToastUtils.showShortToastText("已加载全部");
                                }
                            } else {
                                currentPage = requestPage;
                                String nowDelEvid = ResponseObserver.getJsonString(dataJson, "delEvid");
                                boolean isNeedCheckWebEvidResult = false;
                                // Walks backwards so that removing an element never shifts one
                                // still to be visited: with three items, removing index 2 leaves
                                // indices 0 and 1 in place.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    EvidBean item = data.get(i);
                                    // This call runs before getStatus and isNeedRefreshWeb are
                                    // read for the item.
                                    item.initSomething(nowDelEvid, true);

                                    // 状态为2的证据不显示
                                    if (item.getStatus() == EvidBean.SAVING) {
                                        // Removal is by object, and the removed item still takes
                                        // part in the web check below.
                                        data.remove(item);
                                    }

                                    // 如果有网页取证的，把他们的状态再查一次
                                    if (isNeedCheckWebEvidResult || item.isNeedRefreshWeb()) {
                                        // Once one item needs a web recheck, the flag stays true
                                        // for the rest of the loop.
                                        isNeedCheckWebEvidResult = true;
                                    }
                                }
                                scheduleRefreshIfNeeded(isNeedCheckWebEvidResult);
                            }
                            // On page 1 these rows are appended after the local records placed by
                            // updateAdapter; later pages append to the existing list.
                            adapter.addData(data);
                        } else {
                            // A non-success code shows the server message and keeps whatever
                            // updateAdapter set; the completion handler still ends the refresh.
                            ToastUtils.showShortToastText(apiResponse.message);
                            AppLogger.e("accept jsonobj",apiResponse);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onListError(throwable);
                    }

                    public void onListError(Throwable throwable) throws Exception {
                        AppLogger.e(throwable);
                        // The error path must end the refresh itself, because an Rx completion
                        // action does not run after an error.
                        finishRefresh();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        finishRefresh();
                    }
                });
    }


    private static void queryLocalEvids(int page, FilterEvidBean filterBean, ObservableEmitter<List<EvidBean>> emitter) throws Exception {
        // Local rows are merged only into the first page, and only when the first status filter is
        // 0; otherwise an empty list is emitted so the chain still runs. For example, page 1 with
        // status[0] equal to 1 emits an empty list, and updateAdapter then clears the list before
        // the server rows arrive.
        if (page == 1 && filterBean.status[0] == 0) {
            String sql = buildEvidQuerySql(filterBean.groupId, filterBean.evidType, filterBean.status
                    , filterBean.startTime, filterBean.endTime, filterBean.keyword);
            AppLogger.debug("query sql whereClause:", sql);
            emitter.onNext(App.getDatabase()
                    .query(EvidBean.class, sql, null));
        } else {
            emitter.onNext(Collections.<EvidBean>emptyList());
        }
        // Exactly one list is emitted, so the downstream map and flatMap run once per load.
        emitter.onComplete();
    }

    private Integer updateAdapter(int requestPage, List<EvidBean> data) throws Exception {
        // Only page 1 replaces the adapter contents; later pages leave them alone. The constant
        // return value just passes control to the next stage.
        if (requestPage == 1) {
            adapter.setData(data);
        }
        return 1;
    }

    private static ObservableSource<ApiResponse<JsonObject>> requestEvidPage(FilterEvidBean
                                                                       filterBean, int requestPage, Integer integer) throws Exception {
        return RetrofitClient.getService(EvidApi.class)
                .listEvidsForSon(filterBean.getGroupId(), filterBean.sonUserId
                        , filterBean.getEvidTypes(), filterBean.getEvidStatus(), filterBean.applyNotaryStatus
                        , filterBean.getExpire(), filterBean.getStartTime(), filterBean.getEndTime(), filterBean.keyword
                        , filterBean.getCertificateApply(), filterBean.getLetterApply(), requestPage, "");
    }

    private void finishRefresh() {
        // The Rx callbacks can arrive after the fragment is detached, when its bound views may
        // have been cleared, so nothing is touched then.
        if (!isAdded()) {
            return;
        }
        // Both animations are ended because the same chain serves pull-to-refresh and load-more.
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        updateEmptyView();
    }

    private void updateEmptyView() {
        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // Every intercepted touch is passed to SwipeItemLayout with the list, then the
        // interception decision is left to the base class.
        SwipeItemLayout.handleTouchEvent(mRecyclerView, event);
        return super.onInterceptTouch(event);
    }

    /**
     * Builds a condition with an ordering suffix for App.getDatabase().query. It matches rows of
     * the current user and org, of the given types, inside the optional time range and group, with
     * names containing the keyword, newest first. Group and keyword have single quotes doubled.
     * For example, types {1, 5}, startTime 100 and keyword a'b append type in (1,5) and
     * time>='100' and name like '%%a''b%%' after the user and org terms, followed by order by time
     * desc.
     */
    public static String buildEvidQuerySql(String groupId, int[] evidTypes, int[] status, long startTime, long endTime, String keyword) {
        UserBean u = App.getUser();
        StringBuilder sb = new StringBuilder();
        sb.append("user_id").append('=')
                .append('\'')
                .append(u.userId)
                .append('\'')
                .append(" and ")
                .append("org_id").append('=')
                .append('\'')
                .append(u.orgId)
                .append('\'')
                .append(" and ")
                .append("type").append(" in (");
        for (int start = 0, i = start; i < evidTypes.length; i++) {
            if (i > start) {
                sb.append(',');
            }
            sb.append(evidTypes[i]);
        }
        sb.append(')');
        // A bound of 0 or less is left out, so 0 means no limit on that side; bounds are written
        // as quoted values.
        if (startTime > 0) {
            sb.append(" and ")
                    .append("time")
                    .append(">=")
                    .append('\'')
                    .append(startTime)
                    .append('\'');
        }
        if (endTime > 0) {
            sb.append(" and ")
                    .append("time")
                    .append("<=")
                    .append('\'')
                    .append(endTime)
                    .append('\'');
        }
        if (!TextUtils.isEmpty(groupId)) {
            sb.append(" and ")
                    .append("groupid")
                    .append('=')
                    .append('\'')
                    .append(groupId.replace("'", "''"))
                    .append('\'');
        }
        if (!TextUtils.isEmpty(keyword)) {
            sb.append(" and ")
                    .append("name")
                    .append(" like ")
                    .append('\'')
                    .append("%%")
                    .append(keyword.replace("'", "''"))
                    .append("%%")
                    .append('\'');
        }
        sb.append(" order by ")
                .append("time")
                .append(" desc");

        return sb.toString();
    }

    /**
     * Row buttons carry their bound position in the view tag. This adapter is their shared click
     * listener and reads the tag back to find the item.
     */
    private class EvidAdapter extends RecyclerAdapter<EvidBean> implements View.OnClickListener {
        LayoutInflater inflater = EvidListFragment.this.getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.evid_item, parent, false);
            return root;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean item, int position) {
            View btnSave = holder.getView(R.id.btn_cun);
            btnSave.setTag(position);
            btnSave.setOnClickListener(this);
            View btnDelete = holder.getView(R.id.delete);
            btnDelete.setTag(position);
            btnDelete.setOnClickListener(this);
            // false selects the normal mode: the checkbox is hidden and the save button follows
            // the item state.
            EvidListFragment.bindEvidItem(item, EvidListFragment.this, holder, false);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EvidBean item = getItem(position);
            // Offline items also start EvidenceUploader, then still go on to the navigation below.
            if (item.isOfflineEvid()) {
                ToastUtils.showShortToastText("当前证据为离线证据，请保持网络通畅");
                EvidenceUploader.init(EvidListFragment.this.getContext());
            }
            // Saved items open the detail screen. Otherwise evidType decides: 1 and 89 open rename
            // only while unsaved, 5 opens rename with the local path, 8 opens playback, and any
            // other type does nothing. Every branch uses REQUEST_CODE_EVID_DETAIL, so
            // onActivityResult can update the row.
            if (item.getStatus() == EvidBean.SAVED) {
                EvidDetailActivity.start(EvidListFragment.this
                        , position, item.detailUrl, item.downloadUrl, item.duration, REQUEST_CODE_EVID_DETAIL);
            } else {
                switch (item.evidType) {
                    case 1:
                    case 89:
                        if (item.getStatus() == EvidBean.NO_SAVE) {
                            EvidRenameActivity.startRenameWithRemoteId(EvidListFragment.this
                                    , position, item.evidId, item.getName(), item.downloadUrl, REQUEST_CODE_EVID_DETAIL);
                        } else {
                            ToastUtils.showShortToastText("尚未截取成功！");
                        }
                        break;

                    case 5:
                        EvidRenameActivity.startRename(EvidListFragment.this
                                , position, item.getName(), item.localPath, REQUEST_CODE_EVID_DETAIL);
                        break;

                    case 8:
                        Intent i = LiveRecordPlayActivity.createIntent(EvidListFragment.this.getContext(), item, position);
                        EvidListFragment.this.startActivityForResult(i, REQUEST_CODE_EVID_DETAIL);
                        break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The tag was set in onBindItem, so this is the position at the row's last bind.
            int position = (int) v.getTag();
            EvidBean data = getItem(position);
            switch (v.getId()) {
                case R.id.delete:// 删除
                    // deleteEvid runs only from the dialog's callback, and it updates the list
                    // locally.
                    UiActions.confirmDeleteEvid((BaseActivity) EvidListFragment.this.getActivity(), data, () -> deleteEvid(position));
                    break;

                case R.id.btn_cun:// 存证
                    // The action follows the label that bindEvidItem wrote: "重试" marks a failed
                    // capture to resubmit, and any other enabled label opens the pay-tip screen.
                    // Changing that label text there breaks this check.
                    String btnText = ((TextView) v).getText().toString();
                    if (btnText.equals("重试")) {
                        reSaveEvid(position, data.evidId);
                    } else {
                        SaveEvidPayTipActivity.start(EvidListFragment.this, REQUEST_CODE_SAVE_PAY, 370, data);
                    }
                    break;

            }
        }

        private void deleteEvid(int position) {
            EvidListFragment.this.adapter.removeItem(position);
            updateEmptyView();
            SwipeItemLayout.handleTouchEvent(mRecyclerView, null);
        }

        private void reSaveEvid(final int itemIndex, String evidId) {
            // The progress dialog is closed in onFinish, whether the request succeeds or not.
            EvidListFragment.this.showProgress("正在提交，请稍候...");
            RetrofitClient.getService(EvidApi.class)
                    .reAddWebThread(evidId, 89)
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject result) {
                            EvidBean data = EvidListFragment.this.adapter.getItem(itemIndex);
                            // On success the row is updated locally without a reload, and a
                            // delayed check is scheduled, subject to the 10-second throttle.
                            data.evidStatus = 11;
                            EvidListFragment.this.adapter.refreshItem(itemIndex);
                            scheduleRefreshIfNeeded(true);
                        }

                        @Override
                        public void onFinish() {
                            EvidListFragment.this.dismissProgress();
                        }
                    });
        }

    }


    /**
     * In select mode the save button is hidden and the checkbox keeps its layout state. Otherwise
     * the checkbox is hidden and the button follows the item: disabled for evidStatus 42 or 53,
     * enabled with "重试" for SAVE_FAILED, enabled with "存证" for NO_SAVE, and hidden for anything
     * else. EvidAdapter.onClick tests for the "重试" text.
     */
    public static void bindEvidItem(EvidBean item, BaseFragment fragment, RecyclerHolder holder, boolean isSelectMode) {
        CheckBox cb = (CheckBox) holder.getView(R.id.checkbox);
        TextView title = holder.getTextView(R.id.evid_title);
        TextView type = holder.getTextView(R.id.evid_type);
        TextView group = holder.getTextView(R.id.evid_tag);
        TextView time = holder.getTextView(R.id.evid_time);
        TextView saveButton = holder.getTextView(R.id.btn_cun);
        TextView status = holder.getTextView(R.id.evid_status);
        TextView tips = holder.getTextView(R.id.evid_tips);

        int eStatus = item.getStatus();

        if (isSelectMode) {
            saveButton.setVisibility(View.GONE);
        } else {
            cb.setVisibility(View.GONE);
            // 证据存证中时禁用存证按钮
            if (item.evidStatus == 42 || item.evidStatus == 53) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(false);
                saveButton.setText("存证中");
            } else if (eStatus == EvidBean.SAVE_FAILED) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                saveButton.setText("重试");
            } else if (eStatus == EvidBean.NO_SAVE) {
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                saveButton.setText("存证");
            } else {
                saveButton.setVisibility(View.GONE);
            }
        }
        // Rows are recycled, so the time view is made visible on each bind, and only the capture
        // states below hide it again.
        time.setVisibility(View.VISIBLE);


        // Status text, colour and tip depend on getStatus(). OFFLINE is red with a 24-hour
        // reminder. The stored states are grey, with an expiry tip for saved items. The capture
        // states are grey with a per-state tip and no time.
        switch (eStatus) {
            case EvidBean.OFFLINE:
                status.setText("离线证据");
                status.setTextColor(0xffff696b);
                tips.setText("（请于取证24h内联网固定证据，否则将自动失效）");
                tips.setVisibility(View.VISIBLE);
                break;

            case EvidBean.NO_SAVE:
            case EvidBean.SAVING:
            case EvidBean.SAVED:
                status.setText(eStatus == EvidBean.SAVED ? "已存证" : "未存证");
                status.setTextColor(0xff999999);
                // The tip shows only for saved items with isShowRemain; isStorageEnd picks between
                // expired and soon-to-expire.
                if (item.isShowRemain() && eStatus == EvidBean.SAVED) {
                    String remark = item.isStorageEnd() ? "（已过期）" : "（即将过期）";
                    tips.setText(remark);
                    tips.setVisibility(View.VISIBLE);
                } else {
                    tips.setVisibility(View.GONE);
                }
                break;

            case EvidBean.SAVE_FAILED:
            case EvidBean.SAVE_WEB_ON_QUEUE:
            case EvidBean.SAVING_WEB:
                status.setText("取证中");
                status.setTextColor(0xff999999);
                String remarkText;
                switch (eStatus) {
                    case EvidBean.SAVE_FAILED:
                        remarkText = "截取失败，请重试或删除";
                        break;

                    case EvidBean.SAVE_WEB_ON_QUEUE:
                        remarkText = "队列中，等待截取";
                        break;

                    // Here default means SAVING_WEB, the only other status that reaches this inner
                    // switch.
                    default:
                        remarkText = "正在截取";
                        break;
                }
                tips.setText(remarkText);
                tips.setVisibility(View.VISIBLE);
                time.setVisibility(View.GONE);
                break;
        }

        title.setText(item.getName());

        switch (item.evidType) {
            case 1:
            case 89:
                type.setText("网页取证");
                break;

            case 8:
                type.setText("现场录音");
                break;

            case 4:
                type.setText("通话录音");
                break;

            case 5:
                type.setText("手机拍照");
                break;

            case 6:
            case 14:
                type.setText("手机录像");
                break;
        }

        group.setText(item.getGroupName());

        // This tests the raw evidStatus field, not getStatus(). The value 2 shows both capture and
        // storage times on two lines.
        if (item.evidStatus == 2) {
            time.setText("取证时间" + item.getTime() + "\n" + "存证时间" + item.storageTime);
        } else {
            time.setText("取证时间" + item.getObtainTime());
        }
    }

    /**
     * Time of the last scheduled delayed refresh, used to allow at most one timer per 10 seconds.
     */
    private long lastCheckTime;

    private void scheduleRefreshIfNeeded(boolean isNeedRefreshWeb) {
        if (!isNeedRefreshWeb) {
            return;
        }
        // 有需要刷新的条目，10秒后刷新
        long nowMills = System.currentTimeMillis();
        // Calls at 0 s and 4 s schedule one timer, while a call at 12 s schedules another.
        if (nowMills - lastCheckTime < 10000) {
            return;
        }
        lastCheckTime = nowMills;
        AppLogger.debug("checkServiceNoSaveEvid,refresh");
        // After 10 seconds, refreshIfNeedsWeb runs on the main thread and refreshes only if a row
        // still needs a web recheck.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refreshIfNeedsWeb(aLong);
                    }
                });
    }

    /**
     * Starts at most one refresh: the first row that needs a recheck triggers it and the loop
     * stops. mRefreshLayout is checked for null because the binding's unbind sets it to null, and
     * the timer can fire after that.
     */
    private void refreshIfNeedsWeb(Long aLong) throws Exception {
        List<EvidBean> data = adapter.getData();
        for (EvidBean item : data) {
            if (!item.isNeedRefreshWeb()) {
                continue;
            }
            if (mRefreshLayout != null) {
                mRefreshLayout.startRefresh();
            }
            break;
        }
    }
}
