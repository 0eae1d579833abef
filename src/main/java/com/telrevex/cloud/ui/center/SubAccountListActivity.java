/*
 * Loads the sub-accounts from the server page by page and shows them sorted in a list with
 * pull-to-refresh and load-more; it also opens the add and detail screens. loadPage fetches one
 * page and parses the "SonAccountList" array from the JSON reply. Page 1 replaces the list and
 * later pages are appended; the whole list is then re-sorted, and the page number is recorded only
 * after a success. Both child screens are started for a result, and any RESULT_OK answer reloads
 * from page 1.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 子账号列表
 */
public class SubAccountListActivity extends BaseActivity {
  /**
   * Request codes for the add and detail screens. onActivityResult does not compare them, so a
   * RESULT_OK from either one triggers the reload.
   */
  static final int REQUEST_CODE_ADD = 12;
  static final int REQUEST_CODE_DETAIL = 13;
  @BindView(R.id.recycler_view_sub)
  RecyclerView recyclerView;
  @BindView(R.id.refresh_layout)
  TwinklingRefreshLayout refreshLayout;
  @BindView(R.id.empty_hint_view)
  EmptyHintView emptyHintView;

  private SubAccountAdapter adapter;
  /**
   * The last page that loaded successfully. Load-more asks for page + 1, and a failed load leaves
   * this value unchanged, so the same page is asked for again.
   */
  private int page = 1;

  @Override
  protected int getLayoutId() {
    return R.layout.sub_account_list_activity;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(adapter = new SubAccountAdapter());
    // Progress is shown only before the first load, and onFinish dismisses it after every load.
    showProgress("请稍后...");
    loadPage(page);
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        loadPage(1);
      }

      @Override
      public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        loadPage(page + 1);
      }
    });

  }

  @OnClick(R.id.button_add)
  void onClick(View view) {
    if (view.getId() == R.id.button_add) {
      ViewUtil.startActivityForResult(this, SubAccountAddActivity.class, REQUEST_CODE_ADD);
    }
  }

  private void loadPage(int pageNum) {
    SubAccountListActivity self = this;
    RetrofitClient.getService(UserApi.class)
            .getSonAccountList(pageNum)
            .map(ResponseObserver.mapResponse((JsonObject json) -> self.parseResponse(json)))
            .compose(RetrofitClient.getTransformer())
            .subscribe(new ResponseObserver<ArrayList<SubAccountBean>>() {
              @Override
              public void onSuccess(ArrayList<SubAccountBean> subAccountAdapter) {
                // Page 1 replaces the data and re-enables load-more. A later page with fewer than
                // 50 items is taken as the last one: pages of 50, 50 and 12 give 112 rows and turn
                // load-more off.
                if (pageNum == 1) {
                  adapter.setData(subAccountAdapter);
                  refreshLayout.setEnableLoadmore(true);
                } else {
                  adapter.addData(subAccountAdapter);
                  if (subAccountAdapter.size() < 50) {
                    ToastUtils.showShortToastText("已加载全部");
                    refreshLayout.setEnableLoadmore(false);
                  } else {
                    refreshLayout.setEnableLoadmore(true);
                  }
                }
                // The merged list is sorted after every load to keep it in comparator order, so
                // appended items may land among earlier rows.
                Collections.sort(adapter.getData(),
                        new SubAccountBean.SubAccountComparator());
                adapter.notifyDataSetChanged();
                // The empty hint follows the combined data, not just the page that was loaded.
                emptyHintView.setVisibility(adapter.getData().size() == 0 ? View.VISIBLE : View.GONE);
                page = pageNum;
              }

              @Override
              public void onFinish() {
                super.onFinish();
                dismissProgress();
                // Both finish calls run after every load, so whichever gesture started it is
                // stopped.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
              }
            });
  }

  /**
   * Reads only the "SonAccountList" member of the reply and converts it with Gson; the TypeToken
   * keeps the element type, so the items are SubAccountBean objects.
   */
  private Object parseResponse(JsonObject json) throws Exception {
    return new Gson().fromJson(json.get("SonAccountList"), new TypeToken<ArrayList<SubAccountBean>>() {
    }.getType());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      loadPage(1);
    }
  }

  class SubAccountAdapter extends RecyclerAdapter<SubAccountBean> {
    @Override
    public View onCreateItemView(ViewGroup parent, int viewType) {
      View view = getLayoutInflater().inflate(R.layout.sub_account_item, parent, false);
      return view;
    }

    @Override
    public void onBindItem(RecyclerHolder holder, SubAccountBean bean, int position) {
      TextView tvName = holder.findView(R.id.textView_name);
      TextView tvState = holder.findView(R.id.textViewState);
      TextView tvAccount = holder.findView(R.id.textViewAccount);
      TextView tvNum = holder.findView(R.id.textViewPhone);
      TextView tvNoRealName = holder.findView(R.id.tvNoRealName);
      tvName.setText(bean.contact);
      tvState.setText(bean.getAccountState());
      tvAccount.setText(bean.accountName);
      tvNum.setText(bean.contactPhone);
      // The no-real-name tag is hidden only when auditState is exactly "9".
      tvNoRealName.setVisibility("9".equals(bean.auditState) ? View.GONE : View.VISIBLE);
      // Activated accounts get opaque white text on the blue shape; all others get dark gray text
      // on the white shape.
      if (bean.isActivated()) {
        tvState.setBackgroundResource(R.drawable.round_corner_blue_shape);
        tvState.setTextColor(0xffffffff);
      } else {
        tvState.setBackgroundResource(R.drawable.round_corner_white_shape);
        tvState.setTextColor(0xff404040);
      }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      super.onItemClick(parent, view, position, id);
      SubAccountBean subAccountBean = getItem(position);
      // Passes the tapped bean to the detail screen; a successful save there returns RESULT_OK and
      // this list reloads.
      SubAccountDetailActivity.start(self(), subAccountBean, REQUEST_CODE_DETAIL);
    }
  }
}
