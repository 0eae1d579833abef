/*
 * Lists the user's relationship entries, fetched from the server, with pull-to-refresh, an add
 * button and tap-to-edit. loadRelationships shows a progress dialog and requests the list.
 * parseRelationships turns the response into beans and drops deleted entries, then the result
 * fills the adapter and toggles the empty hint. Adding and editing open RelationshipAddActivity
 * for a result, and any RESULT_OK result triggers a full reload.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RelationshipBean;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RelationshipActivity extends BaseActivity {
    /**
     * Passed to RelationshipAddActivity.start. onActivityResult does not tell them apart.
     */
    private static final int REQUEST_CODE_ADD = 23;
    private static final int REQUEST_CODE_EDIT = 24;

    @BindView(R.id.refresh_layout) TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.empty_hint_view) EmptyHintView emptyHintView;

    private BaseRecyclerAdapter<RelationshipBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.relationship_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<RelationshipBean>() {
            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerViewHolder holder, RelationshipBean bean, int position) {
                // Each row has three lines: name, ID type name and ID number. A null realName is
                // replaced by a placeholder text.
                holder.getTextView(R.id.tv_content).setText(
                        String.format("姓名：%s\n证件类型：%s\n证件号码：%s",
                                bean.realName == null ? "（姓名未知）" : bean.realName,
                                PersonalInfoActivity.getIdTypeName(bean.relationIdType),
                                bean.card));
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                RelationshipBean bean = getItem(position);
                // Edit passes the tapped bean; the add button passes null instead.
                RelationshipAddActivity.start(self(), bean, REQUEST_CODE_EDIT);
            }
        });

        // Only pull-to-refresh is enabled, and each refresh reloads the whole list.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadRelationships();
            }
        });

        loadRelationships();
    }

    @OnClick({R.id.btn_relationship_add})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_relationship_add:
                RelationshipAddActivity.start(this, null, REQUEST_CODE_ADD);
                break;
        }
    }

    private void loadRelationships() {
        showProgress("正在加载数据 ...");
        // ResponseObserver.mapResponse wraps parseRelationships inside the stream, before the
        // shared transformer is applied, so the observer receives the already-filtered bean list.
        RetrofitClient.getService(UserApi.class).getRelationList()
                .map(ResponseObserver.mapResponse((JsonObject resp) -> RelationshipActivity.this.parseRelationships(resp)))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<RelationshipBean>>() {
                    @Override
                    public void onSuccess(List<RelationshipBean> data) {
                        adapter.setData(data);
                        // The empty hint reflects the list after deleted entries are removed.
                        emptyHintView.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                        refreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Expects a "tbRelation" array in the response and returns a raw List of RelationshipBean.
     */
    private List parseRelationships(JsonObject jsonObject) throws Exception {
        JsonElement jsonEl = jsonObject.get("tbRelation");
        Gson g = new Gson();
        List<RelationshipBean> list = g.fromJson(jsonEl, new com.google.gson.reflect.TypeToken<ArrayList<RelationshipBean>>() {
        }.getType());
        // Removing an entry shifts the later entries left, so i-- makes the loop check the same
        // index again. Example: for [A, B(deleted), C], B is removed at i=1, C moves to index 1,
        // and i goes back to 0 and then up to 1, so C is checked.
        for (int i = 0; i < list.size(); i++) {
            RelationshipBean bean = list.get(i);
            if (bean.isDelete()) {
                list.remove(bean);
                i--;
                // Logs each removed entry's name and delete flag.
                AppLogger.e("bean.realName=" + bean.realName + ";bean.isDelete=" + bean.isDelete);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result reloads the list, whether it came from an add or an edit.
        if (resultCode == RESULT_OK) {
            loadRelationships();
        }
    }
}
