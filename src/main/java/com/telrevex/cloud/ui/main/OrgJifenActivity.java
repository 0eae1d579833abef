/*
 * Shows the user's points, with partner and staff counts, above a paged list of sub-accounts and
 * their points. loadData(1) runs on start and on pull-down; it fetches the totals and the first
 * page and replaces the list. A pull-up loads page currentPage + 1 and appends it. currentPage
 * advances only when a page returns data, so after an empty page the next load-more asks for the
 * same page again. Tapping a row opens InvitedFriendsActivity for that sub-account.
 */
package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.functions.Function;

import java.util.List;

public class OrgJifenActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.my_jifen)
    TextView mTvMyJifen;
    @BindView(R.id.tv_parter_number)
    TextView mTvPartner;
    @BindView(R.id.tv_child_number)
    TextView mTvChild;

    /**
     * Last page that returned at least one item; it is 0 until the first non-empty page arrives.
     */
    private int currentPage;
    private SubAccountAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.org_jifen_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down restarts from page 1, which also refreshes the stats.
                loadData(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // For example, after pages 1 and 2 have loaded, currentPage is 2 and this requests
                // page 3.
                loadData(currentPage + 1);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(adapter = new SubAccountAdapter());

        loadData(1);
    }

    private void loadData(int page) {

        // the first page also refreshes the points and friend counts
        if (page == 1) {
            showProgress("");
            RetrofitClient
                    .getService(ApiService2.class)
                    .getPointsAndFriendsCount(App.getUser().userId)
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject result) {
                            // The values are read as doubles and truncated to long, so 12.9
                            // displays as 12.
                            long points = (long) getJsonDouble(result, "points");
                            long totalStaffAmount = (long) getJsonDouble(result, "totalStaffAmount");
                            long totalPartnerAmount = (long) getJsonDouble(result, "totalPartnerAmount");

                            showStats(points, totalPartnerAmount, totalStaffAmount);
                        }

                        @Override
                        public void showError(int code, String msg) {
                            super.showError(code, msg);
                            // On an error response all three numbers show 0, and showStats still
                            // closes the progress dialog opened above.
                            showStats(0, 0, 0);
                        }

                        private void showStats(long points, long partners, long staffs) {
                            mTvMyJifen.setText(String.valueOf(points));
                            mTvPartner.setText(String.valueOf(partners));
                            mTvChild.setText(String.valueOf(staffs));
                            // Closing the dialog here rather than in onFinish keeps it up until
                            // the stats are shown or zeroed.
                            dismissProgress();
                        }
                    });
        }

        // Captures the requested page so the observer knows whether to replace or append, and
        // which value to store in currentPage.
        final int pageIndex = page;
        RetrofitClient
                .getService(ApiService2.class)
                .getSubAccounts(page)
                .map(ResponseObserver.mapResponse(new Function<JsonObject, List<SubAccountBean>>() {
                    @Override
                    public List<SubAccountBean> apply(JsonObject response) throws Exception {
                        JsonObject json = (JsonObject) response;
                        JsonElement data = json.get("subAccountList");
                        return new Gson().fromJson(data, new TypeToken<List<SubAccountBean>>() {
                        }.getType());
                    }
                }))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<SubAccountBean>>() {
                    @Override
                    public void onSuccess(List<SubAccountBean> list) {
                        // A null or empty page changes neither the list nor currentPage; on page 1
                        // this keeps the previous list on screen.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        currentPage = pageIndex;
                        if (pageIndex == 1) {
                            adapter.setData(list);
                        } else {
                            adapter.addData(list);
                        }
                    }

                    @Override
                    public void onFinish() {
                        mRefreshLayout.finishLoadmore();
                        // Both are ended because the same request serves pull-down and pull-up,
                        // and the observer does not record which one started it.
                        mRefreshLayout.finishRefreshing();
                    }
                });
    }


    private class SubAccountAdapter extends RecyclerAdapter<SubAccountBean> {

        /**
         * Taken from the activity when initViews creates the adapter.
         */
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.org_jifen_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, SubAccountBean item, int position) {
            TextView mTvName = holder.getTextView(R.id.name);
            TextView mTvNumber = holder.getTextView(R.id.number);

            mTvName.setText(item.contact);
            mTvNumber.setText(String.valueOf(item.points));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks the item up through the activity's adapter field, which holds this same
            // adapter instance.
            SubAccountBean info = (SubAccountBean) adapter.getItem(position);
            Intent intent = new Intent(self(), InvitedFriendsActivity.class);
            // Passes the sub-account's own user id and contact name to the next screen.
            intent.putExtra("userId", info.sonUserId);
            intent.putExtra("userName", info.contact);
            startActivity(intent);
        }
    }

}
