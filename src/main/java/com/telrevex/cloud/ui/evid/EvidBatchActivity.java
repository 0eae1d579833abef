package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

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
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 批量操作：列出用户的证据（第一页含本地未存证证据，与证据列表相同），勾选至多 maxSelectCount 条后
 * 批量存证（SaveEvidPayTipActivity，类型 370）或批量移动分组（EvidGroupPopup）。
 */
public class EvidBatchActivity extends BaseActivity implements EvidFilterView.FilterListener {
    private static final int REQUEST_CODE_SAVE_PAY = 1;

    EvidFilterView mFilterView;
    TwinklingRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    TextView mEmptyView;
    CheckBox mSelectAll;
    TextView mSelectNum;

    EvidAdapter adapter;
    int currentPage;
    int pageToLoad;
    int maxSelectCount;
    /** Selected ids and their rows, kept across page reloads. */
    Set<String> selectedIds = new HashSet<>();

    public static void launch(Activity activity, int maxSelectCount) {
        Intent intent = new Intent(activity, EvidBatchActivity.class);
        intent.putExtra("maxSelectCount", maxSelectCount);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_batch_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getToolBar().setTitle("批量操作");
        maxSelectCount = getIntent().getIntExtra("maxSelectCount", 0);
        // 与待出证列表相同：未给出上限时按 100 条
        if (maxSelectCount <= 0) {
            maxSelectCount = 100;
        }
        mFilterView = findViewById(R.id.evid_filter);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty_view);
        mSelectAll = findViewById(R.id.btn_select_all);
        mSelectNum = findViewById(R.id.select_num);
        mSelectAll.setOnClickListener(this::onSelectAllClick);
        findViewById(R.id.btn_save).setOnClickListener(this::onSaveClick);
        findViewById(R.id.btn_group).setOnClickListener(this::onGroupClick);

        mEmptyView.setText("暂无证据");
        mFilterView.setFilterListener(this);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                requestPage(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                requestPage(currentPage + 1);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        if (OrgBean.isMainAccount()) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
        updateSelectCount();
        mRefreshLayout.startRefresh();
    }

    private void requestPage(int page) {
        pageToLoad = page;
        mFilterView.refresh();
    }

    @Override
    public void onFilterChanged(boolean filterChanged, FilterEvidBean filterBean) {
        final int page = filterChanged ? 1 : pageToLoad;
        mEmptyView.setVisibility(View.GONE);
        // 第一页先列出本地证据（与证据列表的条件相同），再接服务器的证据
        List<EvidBean> local = new ArrayList<>();
        if (page == 1 && filterBean.status[0] == 0) {
            String sql = EvidListFragment.buildEvidQuerySql(filterBean.groupId, filterBean.evidType, filterBean.status,
                    filterBean.startTime, filterBean.endTime, filterBean.keyword);
            List<EvidBean> rows = App.getDatabase().query(EvidBean.class, sql, null);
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
                        List<EvidBean> rows = new ArrayList<>(local);
                        if (list == null || list.isEmpty()) {
                            if (page > 1) {
                                ToastUtils.showShortToastText("已加载全部");
                            }
                        } else {
                            currentPage = page;
                            String delEvid = getJsonString(dataJson, "delEvid");
                            for (EvidBean item : list) {
                                item.initSomething(delEvid, true);
                                // 状态为2的证据不显示（同证据列表）
                                if (item.getStatus() != 2) {
                                    rows.add(item);
                                }
                            }
                        }
                        adapter.setData(rows, page > 1);
                    }

                    @Override
                    public void onFinish() {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        mEmptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        updateSelectCount();
                    }
                });
    }

    private void onSelectAllClick(View view) {
        if (mSelectAll.isChecked()) {
            for (EvidBean bean : adapter.getData()) {
                if (!selectedIds.contains(bean.evidId) && !selectEvid(bean.evidId, true)) {
                    break;
                }
            }
        } else {
            selectedIds.clear();
        }
        updateSelectCount();
        adapter.notifyDataSetChanged();
    }

    /** 批量存证：与列表单条“存证”相同，只对未存证的证据（类型 370）。 */
    private void onSaveClick(View view) {
        List<EvidBean> selected = getSelectedBeans();
        if (selected.isEmpty()) {
            ToastUtils.showShortToastText("您没有选择证据");
            return;
        }
        List<EvidBean> unsaved = new ArrayList<>();
        for (EvidBean bean : selected) {
            if (bean.getStatus() == 1) {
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
        boolean remote = false;
        String[] ids = new String[selected.size()];
        for (int i = 0; i < ids.length; i++) {
            EvidBean bean = selected.get(i);
            ids[i] = bean.evidId;
            remote |= bean.isSaveToServer();
        }
        String currentGroupId = ids.length == 1 ? selected.get(0).groupId : null;
        new EvidGroupPopup(self(), currentGroupId, remote, this::onGroupSelected)
                .setGroupIds(ids)
                .show3(view);
    }

    private void onGroupSelected(int index, String id, String name) {
        ToastUtils.showShortToastText("已移动到" + name);
        selectedIds.clear();
        mRefreshLayout.startRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SAVE_PAY && resultCode == RESULT_OK) {
            selectedIds.clear();
            mRefreshLayout.startRefresh();
        }
    }

    /** Selected rows among the loaded list, in list order. */
    private List<EvidBean> getSelectedBeans() {
        List<EvidBean> list = new ArrayList<>();
        for (EvidBean bean : adapter.getData()) {
            if (selectedIds.contains(bean.evidId)) {
                list.add(bean);
            }
        }
        return list;
    }

    private void updateSelectCount() {
        mSelectNum.setText(String.format(Locale.CHINESE, "已选%d/%d", selectedIds.size(), maxSelectCount));
    }

    private boolean selectEvid(String evidId, boolean fromSelectAll) {
        if (selectedIds.size() >= maxSelectCount) {
            ToastUtils.showShortToastText(String.format(Locale.CHINESE,
                    fromSelectAll ? "到达最大数量，已选中前%d条" : "到达单次最大数量%d条", maxSelectCount));
            return false;
        }
        selectedIds.add(evidId);
        return true;
    }

    private class EvidAdapter extends RecyclerAdapter<EvidBean> {
        LayoutInflater inflater = EvidBatchActivity.this.getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.evid_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean bean, int position) {
            ((SwipeItemLayout) holder.itemView).setCanSwipe(false);
            EvidListFragment.bindEvidItem(bean, null, holder, true);
            CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            checkBox.setChecked(selectedIds.contains(bean.evidId));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EvidBean bean = getItem(position);
            if (selectedIds.contains(bean.evidId)) {
                selectedIds.remove(bean.evidId);
            } else {
                selectEvid(bean.evidId, false);
            }
            notifyItemChanged(position);
            updateSelectCount();
        }
    }
}
