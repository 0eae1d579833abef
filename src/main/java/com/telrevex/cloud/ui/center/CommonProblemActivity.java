/*
 * Shows question-and-answer items fetched from the server, with pull-to-refresh and at most one
 * answer expanded at a time. loadProblems runs on start and on each refresh. parseProblems turns
 * the "text" array into TextBean items. onSuccess fills the adapter and shows the empty hint when
 * nothing came back, showError shows a failure hint, and onFinish closes both the progress and the
 * refresh indicator. Tapping a row toggles selectedPosition and rebinds every row.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.table.Unproguard;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.List;

public class CommonProblemActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_hint_view)
    EmptyHintView emptyHintView;

    private RecyclerAdapter<TextBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.common_problem_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Only pull-down refresh is used; loading more at the bottom is turned off.
        refreshLayout.setEnableLoadmore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter = new RecyclerAdapter<TextBean>() {
            // Index of the one expanded row, or -1 when all rows are collapsed.
            int selectedPosition = -1;

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.common_problem_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, TextBean bean, int position) {
                TextView tvProblem = holder.getTextView(R.id.tv_problem);
                TextView tvAnswer = holder.getTextView(R.id.tv_answer);
                ImageView ivNext = holder.getImageView(R.id.iv_next);
                View layoutAnswer = holder.getView(R.id.layout_answer);
                tvProblem.setText(bean.title);
                tvAnswer.setText(bean.content);
                // Only the row at selectedPosition shows the fold icon and its answer; every other
                // row is collapsed.
                ivNext.setImageResource(selectedPosition == position ? R.mipmap.img_common_problem_fold : R.mipmap.ic_next);
                layoutAnswer.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                // For example, with row 2 expanded, tapping 2 sets -1 and collapses it. Tapping 4
                // sets 4, so row 4 opens and row 2 closes. Two rows change, which is why the whole
                // set is rebound.
                selectedPosition = selectedPosition == position ? -1 : position;
                notifyDataSetChanged();
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                loadProblems();
            }
        });
        loadProblems();
    }

    private void loadProblems() {
        // The progress dialog shows on pull-to-refresh as well as on the first load.
        showProgress("请稍后...");
        RetrofitClient.getService(UserApi.class)
                .getTextDescribe()
                .map(ResponseObserver.mapResponse(this::parseProblems))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<TextBean>>() {
                    @Override
                    public void onSuccess(List<TextBean> response) {
                        // A null or empty list shows the empty hint; a list with items hides it.
                        if (response == null || response.size() == 0) {
                            emptyHintView.setUpText("暂无数据");
                            emptyHintView.setVisibility(View.VISIBLE);
                        } else {
                            emptyHintView.setVisibility(View.GONE);
                        }
                        adapter.setData(response);
                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        super.showError(errorCode, errorMsg);
                        // The failure hint is shown but the adapter is not touched, so rows from
                        // an earlier load remain.
                        emptyHintView.setUpText("加载失败");
                        emptyHintView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                        // Stops the pull-to-refresh animation after success or error alike.
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Reads the "text" member as a list of TextBean. When that key is missing, get returns null
     * and Gson yields null, which onSuccess shows as empty.
     */
    private Object parseProblems(JsonObject jsonObject) throws Exception {
        Gson gson = new Gson();
        List<TextBean> list = gson.fromJson(jsonObject.get("text"), new TypeToken<List<TextBean>>() {
        }.getType());
        return list;
    }

    /**
     * Filled by Gson through the title and content fields, which match the keys of each item in
     * the "text" array.
     */
    class TextBean implements Unproguard {
        String title;
        String content;
    }
}
