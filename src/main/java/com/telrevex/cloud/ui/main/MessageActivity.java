/*
 * Shows a pull-to-refresh list of messages fetched from the server, opens article messages in a
 * web page, and deletes a message after a long press and confirmation. initViews wires the refresh
 * gesture to loadData, installs the adapter and starts the first load. loadData replaces the whole
 * list, keeping only entries whose isMsg() is true. Each bound row stores its adapter position in
 * the content view's tag, and the click, long-click and delete callbacks read that tag to find the
 * item. deleteMessage asks the server to remove the item and removes the row locally only on
 * success, with a progress dialog shown around each request.
 */
package com.telrevex.cloud.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.MessageBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Created once in setupAdapter and used by both loadData and deleteMessage, so setupAdapter
     * must run before the first load, as initViews orders it.
     */
    private RecyclerAdapter<MessageBean> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_recyclerview_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getToolBar().setTitle("");
        // Only pull-down refresh is used; the list comes back in one request with no paging, so
        // load-more is turned off.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadData();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
        // Initial fetch; later fetches come only from the pull-to-refresh callback.
        loadData();
    }

    private void setupAdapter() {
        adapter = new RecyclerAdapter<MessageBean>() {

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return getLayoutInflater().inflate(R.layout.message_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerHolder holder, MessageBean item, int position) {
                TextView tvTime = holder.getTextView(R.id.tvTime);
                TextView tvTitle = holder.getTextView(R.id.tvTitle);
                ImageView ivImg = (ImageView) holder.getView(R.id.ivImg);
                TextView tvContent = holder.getTextView(R.id.tvContent);
                View tvLine = holder.getView(R.id.tvLine);
                TextView tvToDetail = holder.getTextView(R.id.tvToDetail);
                View layoutContent = holder.getView(R.id.layoutContent);

                tvTime.setText(item.getCreateTime());
                tvTitle.setText(item.msgTitle);
                tvContent.setText(item.msgContent);

                if (item.hasLogo()) {
                    ivImg.setVisibility(View.VISIBLE);
                    // The message id is appended as a query parameter to the logo URL, so a logo
                    // URL L and msgId 7 become "L?msgId=7".
                    ImageLoader.load(self(), ivImg, String.format("%s?msgId=%s", item.logoUrl, item.msgId));
                } else {
                    ivImg.setVisibility(View.GONE);
                }

                // Rows are recycled, so every property set in one branch is reset in the other;
                // otherwise a plain message bound into a row last used for an article would keep
                // its two-line ellipsis and detail link.
                if (item.isArticle()) {
                    ViewUtil.setRipple(layoutContent);
                    tvContent.setMaxLines(2);
                    tvContent.setEllipsize(TextUtils.TruncateAt.END);
                    tvLine.setVisibility(View.VISIBLE);
                    tvToDetail.setVisibility(View.VISIBLE);
                } else {
                    // Drops any touch listener on the recycled row, since only the article branch
                    // sets up the ripple.
                    layoutContent.setOnTouchListener(null);
                    tvContent.setMaxLines(Integer.MAX_VALUE);
                    tvContent.setEllipsize(null);
                    tvLine.setVisibility(View.GONE);
                    tvToDetail.setVisibility(View.GONE);
                }

                // the item position is read back from the tag in the click handlers
                layoutContent.setTag(position);
                // The long press opens the delete dialog for every item type; showDeleteDialog
                // returns true to consume the event, so the normal click does not also fire.
                layoutContent.setOnLongClickListener((View v) -> showDeleteDialog(v));
                // The click is set on every row, but openArticle acts only when the item is an
                // article.
                layoutContent.setOnClickListener((View v) -> openArticle(v));
            }

            private boolean showDeleteDialog(View v) {
                // Only the OK button has a listener, so the delete request is sent only when the
                // user confirms.
                new CommonDialogBuilder()
                        .setTitle("")
                        .setContent("")
                        .setOkButton(null, (DialogInterface dialog, int which) -> confirmDelete(v, dialog, which))
                        .show(self());
                return true;
            }

            private void confirmDelete(View v, DialogInterface dialog, int which) {
                // Uses the position tagged when the row was bound; the dialog and which arguments
                // are not used.
                int position = (int) v.getTag();
                deleteMessage(position);
            }

            private void openArticle(View v) {
                int position = (int) v.getTag();
                MessageBean info = getItem(position);
                if (info.isArticle()) {
                    // Opens the article's detailUrl in WebActivity, using the message title.
                    new WebActivity.Build(info.detailUrl, info.msgTitle).fixUrlTitle(true).show(self());
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
    }

    private void loadData() {
        showProgress("");
        RetrofitClient
                .getService(ApiService.class)
                .getMessageList()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // Parses the response's "data" element into MessageBean objects; Gson
                        // returns null when that element is absent, which the null check below
                        // guards against.
                        List<MessageBean> list =
                                new Gson().fromJson(result.get("data"), new TypeToken<ArrayList<MessageBean>>() {
                                }.getType());
                        // keep only the entries that are messages
                        if (list != null) {
                            // Walks backwards so that removing index i does not shift entries
                            // still to be checked; for example, [msg, other, other] loses index 2
                            // and then index 1, leaving [msg].
                            for (int i = list.size() - 1; i >= 0; i--) {
                                if (!list.get(i).isMsg()) {
                                    list.remove(i);
                                }
                            }
                        }
                        // Replaces the adapter contents outright, because each refresh reloads the
                        // full list.
                        adapter.setData(list);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends both the pull-to-refresh animation and the progress dialog that
                        // loadData started.
                        mRefreshLayout.finishRefreshing();
                        dismissProgress();
                    }
                });
    }

    /**
     * Reads msgId from the adapter item at position when the request is built; position comes from
     * the row tag set at bind time.
     */
    private void deleteMessage(int position) {
        showProgress("");
        RetrofitClient
                .getService(ApiService.class)
                .deleteMessage(adapter.getItem(position).msgId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.showShortToastText("");
                        // The row is removed locally only after the server reports success, so a
                        // failed delete leaves the list as it was.
                        adapter.removeItem(position);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }
}
