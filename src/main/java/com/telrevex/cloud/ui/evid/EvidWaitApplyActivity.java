/*
 * Shows a paged, filterable list of evidence waiting for certification. Users can select items up
 * to a cap supplied by the server, then either open the batch certification dialog or remove the
 * selected items after confirming. Pull-down and pull-up only record the page wanted in pageToLoad
 * and ask the filter view to refresh. The request itself is made in onFilterChanged, the
 * FilterListener callback, which reads that page and the current filter. selectedIds is shared by
 * the adapter's bind and click handlers, the select-all checkbox and both action buttons. The
 * "selected/max" label is re-read from it after each load and each toggle.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.main.EvidListFragment;
import com.telrevex.cloud.widget.EvidFilterView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.util.ViewUtils;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.SwipeItemLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EvidWaitApplyActivity extends BaseActivity implements EvidFilterView.FilterListener {
    @BindView(R.id.evid_filter)
    EvidFilterView mFilterView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.btn_group)
    TextView mBtnGroup;
    @BindView(R.id.btn_wait_apply)
    TextView mBtnWaitApply;
    @BindView(R.id.btn_select_all)
    CheckBox mSelectAll;
    @BindView(R.id.select_num)
    TextView mSelectNum;
    @BindView(R.id.btn_batch)
    TextView mBtnBatch;

    /**
     * Adapter kept in a field because the buttons and the load callback read its loaded rows and
     * reset its data.
     */
    EvidAdapter adapter;
    /**
     * Last filter handed to onFilterChanged; replaced on every callback.
     */
    FilterEvidBean filterBean;

    /**
     * Page number of the last response that returned rows; pull-up requests currentPage + 1.
     */
    int currentPage;
    /**
     * Page chosen by requestPage, consumed by onFilterChanged when the filter itself did not
     * change.
     */
    int pageToLoad;
    /**
     * Selection cap taken from each list response; a zero value is replaced by 100.
     */
    int maxSelectCount;
    /**
     * Ids of checked items; a set, so selecting the same id twice does not raise the count.
     */
    Set<String> selectedIds = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.evid_wait_apply_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mEmptyView.setText("暂无证据");
        mFilterView.setFilterListener(this);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // pull down: reload from the first page
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                EvidWaitApplyActivity.this.requestPage(1);
            }

            // pull up: load the next page
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                EvidWaitApplyActivity.this.requestPage(EvidWaitApplyActivity.this.currentPage + 1);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new EvidAdapter());

        // The layout's group button is hidden, and its wait-apply button is relabelled to act as
        // "remove".
        mBtnGroup.setVisibility(View.GONE);
        mBtnWaitApply.setText("移除");
        mBtnBatch.setText("立即出证");

        boolean isMainAccount = OrgBean.isMainAccount();
        if (isMainAccount) {
            mFilterView.setAccountViewVisible(View.VISIBLE);
        }
        mFilterView.setSaveOrApplyView(false);
        mFilterView.setGroupViewEnable(false);
        // Starts a refresh on open so the first page is requested through the listener above.
        mRefreshLayout.startRefresh();
    }

    /**
     * Does not call the service directly; the stored page is picked up when the filter view's
     * refresh reaches onFilterChanged.
     */
    private void requestPage(int page) {
        pageToLoad = page;
        mFilterView.refresh();
    }

    @Override
    public void onFilterChanged(boolean filterChanged, FilterEvidBean bean) {
        // A changed filter always restarts at page 1, so new results never append to old ones.
        // Example: currentPage 3 and pull-up set pageToLoad to 4; an unchanged filter loads 4, a
        // changed one loads 1.
        final int page = filterChanged ? 1 : pageToLoad;
        this.filterBean = bean;
        mEmptyView.setVisibility(View.GONE);
        RetrofitClient.getService(EvidApi.class).getCertifiedList(filterBean.getGroupId(),
                filterBean.sonUserId, filterBean.getEvidTypes(), filterBean.getEvidStatus(),
                filterBean.applyNotaryStatus, filterBean.getExpire(), filterBean.getStartTime(),
                filterBean.getEndTime(), filterBean.keyword, filterBean.getCertificateApply(),
                filterBean.getLetterApply(), page)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        JsonElement element = jsonObject.get("certifiedList");
                        // The cap is read as a double and truncated to int.
                        EvidWaitApplyActivity.this.maxSelectCount = (int) getJsonDouble(jsonObject,"maxTestifySelectCount");
                        if (EvidWaitApplyActivity.this.maxSelectCount == 0) {
                            EvidWaitApplyActivity.this.maxSelectCount = 100;
                        }
                        // Rows sit one level down, under certifiedList.rows, and are parsed into
                        // EvidBean objects.
                        List<EvidBean> list = new Gson().fromJson(element.getAsJsonObject().get("rows"), new TypeToken<ArrayList<EvidBean>>() {
                        }.getType());
                        // currentPage advances only when rows arrive. An empty page 4 leaves it at
                        // 3, so the next pull-up asks for 4 again; the "all loaded" toast shows
                        // only for pages after the first.
                        boolean nonDataLoaded = list == null || list.isEmpty();
                        if (nonDataLoaded) {
                            if (page > 1) {
                                ToastUtils.showShortToastText("已加载全部");
                            }
                        } else {
                            EvidWaitApplyActivity.this.currentPage = page;
                        }
                        // Pages after the first are appended; page 1 replaces the list.
                        adapter.setData(list, page > 1);
                    }

                    @Override
                    public void onFinish() {
                        // Stops both spinners and refreshes the empty view and counter once the
                        // request ends.
                        EvidWaitApplyActivity.this.onLoadFinished();
                    }
                });
    }

    @OnClick({R.id.btn_wait_apply, R.id.btn_select_all, R.id.btn_batch})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_all:
                // Select-all walks only the rows loaded so far and stops at the first refusal, so
                // only one toast appears. Example: cap 100 with 120 rows loaded adds the first
                // 100, then stops.
                if (mSelectAll.isChecked()) {
                    for (EvidBean bean : adapter.getData()) {
                        if (!selectEvid(bean.evidId, true)) {
                            break;
                        }
                    }
                } else {
                    selectedIds.clear();
                }
                updateSelectCount();
                // A full rebind is needed so every row's checkbox is re-read from selectedIds.
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_batch:
                int size = selectedIds.size();
                if (size <= 0) {
                    ToastUtils.showShortToastText("您没有选择证据");
                    return;
                }
                // The button is disabled and re-enabled 2000 ms later, so repeated taps cannot
                // open several dialogs.
                view.setEnabled(false);
                view.postDelayed(() -> enableView(view), 2000);
                // The array is sized to the selection but filled only with selected beans still
                // present in the loaded rows. i counts the matches, and copyOf trims the array to
                // that count. Example: 5 ids selected, 3 still loaded, gives 3 beans.
                EvidBean[] selectedEvidences = new EvidBean[size];
                int i = 0;
                for (EvidBean bean : adapter.getData()) {
                    if (selectedIds.contains(bean.evidId)) {
                        selectedEvidences[i++] = bean;
                    }
                }
                if (i == 0) {
                    ToastUtils.showShortToastText("您没有选择证据");
                    return;
                }
                CertificateDialog.showBatch(self(), Arrays.copyOf(selectedEvidences, i));
                break;
            case R.id.btn_wait_apply:
                int size1 = selectedIds.size();
                if (size1 <= 0) {
                    ToastUtils.showShortToastText("您没有选择证据");
                    return;
                }
                // The selection size is captured at tap time and passed to the confirm handler.
                new CommonDialogBuilder().setTitle("移除证据").setContent("确定要移除吗？可从证据管理重新加入待出证")
                        .setOkButton(null, (dialog, which) -> onRemoveConfirmed(size1,dialog, which))
                        .show(self());
                break;
        }
    }

    private static void enableView(View view) {
        view.setEnabled(true);
    }

    private void onRemoveConfirmed(int size, DialogInterface dialog, int which) {
        // Selected ids are joined into one string for the removal request.
        String evidIds = AppUtils.join(selectedIds.toArray(new String[size]));
        removeEvidences(evidIds);
    }

    private void removeEvidences(String evidIds) {
        showProgress(getString(R.string.loading));
        RetrofitClient.getService(EvidApi.class).delCertified(evidIds)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        ToastUtils.showShortToastText("移除成功");
                        // After removal the selection is emptied and the list reloads from page 1
                        // via a refresh.
                        EvidWaitApplyActivity.this.selectedIds.clear();
                        EvidWaitApplyActivity.this.mRefreshLayout.startRefresh();
                    }

                    @Override
                    public void onFinish() {
                        EvidWaitApplyActivity.this.dismissProgress();
                    }
                });
    }

    private void onLoadFinished() {
        mRefreshLayout.finishRefreshing();
        mRefreshLayout.finishLoadmore();
        updateEmptyView();
        updateSelectCount();
    }

    private void updateEmptyView() {
        boolean empty = adapter.isEmpty();
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the count against the cap, for example 3 selected of 100 gives "已选3/100";
     * Locale.CHINESE fixes the number formatting.
     */
    void updateSelectCount() {
        int selected = selectedIds.size();
        int max = maxSelectCount;
        mSelectNum.setText(String.format(Locale.CHINESE, "已选%d/%d", selected, max));
    }

    /**
     * Checks the size before adding, so this path never pushes the set past the cap. Returns false
     * and shows a toast when the cap is reached; fromSelectAll only chooses the toast text.
     */
    private boolean selectEvid(String evidId, boolean fromSelectAll) {
        int max = maxSelectCount;
        if (selectedIds.size() >= max) {
            ToastUtils.showShortToastText(
                    String.format(fromSelectAll ? "到达最大数量，已选中前%d条" : "到达单次最大数量%d条", max));
            return false;
        }
        selectedIds.add(evidId);
        return true;
    }

    /**
     * Adapter over EvidBean rows; checkbox state comes from selectedIds, not from the views.
     */
    class EvidAdapter extends RecyclerAdapter<EvidBean> {
        LayoutInflater inflater = EvidWaitApplyActivity.this.getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.evid_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean bean, int position) {
            ((SwipeItemLayout) holder.itemView).setCanSwipe(false);
            // Row content is bound by the shared list-fragment binder; only the checkbox is
            // handled here.
            EvidListFragment.bindEvidItem(bean, null, holder, true);
            CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            // Views are recycled, so each bind must set the checkbox from the set, or a reused row
            // would keep another item's check.
            checkBox.setChecked(selectedIds.contains(bean.evidId));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox) ViewUtils.findView(view, R.id.checkbox);
            // The click toggles the checkbox first, then syncs the set. If the cap refuses the
            // add, the toggle is reverted so view and set agree.
            checkBox.toggle();
            EvidBean bean = getItem(position);
            if (checkBox.isChecked()) {
                if (!selectEvid(bean.evidId, false)) {
                    checkBox.setChecked(false);
                }
            } else {
                selectedIds.remove(bean.evidId);
            }
            updateSelectCount();
        }
    }
}
