/*
 * Lists the familiar or the known friends of one user, one page at a time. start packs the type
 * and the user id into the intent. initViews reads them back, wires pull-to-refresh to page 1 and
 * load-more to the next page, then starts a refresh and attaches FriendsAdapter. loadFriends
 * fetches a page and turns its "friendList" JSON into Friends objects. It then replaces the
 * adapter's rows for page 1 or appends them for a later page, and ends both refresh animations.
 * currentPage and adapter are shared between the refresh listener and the response observer.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.Friends;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import io.reactivex.functions.Function;

import java.util.List;

public class InvitedFriendsListActivity extends BaseActivity {
    private static final int TYPE_FAMILIAR = 1;
    private static final int TYPE_KNOWN = 2;

    /**
     * The boolean becomes TYPE_FAMILIAR (1) or TYPE_KNOWN (2). A null or empty userId makes the
     * list show the logged-in user's friends.
     */
    public static void start(Activity self, boolean type_familiar, String userId) {
        Intent it = new Intent(self, InvitedFriendsListActivity.class);
        it.putExtra("friendsType", type_familiar ? TYPE_FAMILIAR : TYPE_KNOWN);
        it.putExtra("userId", userId);
        self.startActivity(it);
    }

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent it = getIntent();
        // When the extra is missing the type defaults to the familiar list.
        friendsType = it.getIntExtra("friendsType", TYPE_FAMILIAR);
        String userId = it.getStringExtra("userId");
        this.userId = TextUtils.isEmpty(userId) ? App.getUser().userId : userId;
        getToolBar().setTitle(friendsType == TYPE_FAMILIAR ? "熟识好友" : "相识好友");

        // onRefresh reloads from page 1. onLoadMore asks for the page after the last one that returned rows.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadFriends(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                loadFriends(currentPage + 1);
            }
        });
        mRefreshLayout.startRefresh();

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter = new FriendsAdapter());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_recyclerview_activity;
    }

    /**
     * currentPage starts at 0 and only moves when a page returns rows. For example, if pages 1 and
     * 2 loaded and page 3 came back empty, it stays 2 and the next onLoadMore asks for page 3 again.
     */
    private int friendsType, currentPage;
    /**
     * Holds the resolved user id sent with every page request.
     */
    private String userId;
    private FriendsAdapter adapter;

    private void loadFriends(int page) {
        // friendsType is sent as the integer 1 or 2, together with the user and the page number.
        RetrofitClient.getService(ApiService2.class).getFriendsList(friendsType, userId, page)
                .map(ResponseObserver.mapResponse(new Function<JsonObject, List<Friends>>() {
                    @Override
                    public List<Friends> apply(JsonObject root) throws Exception {
                        // A TypeToken keeps the List<Friends> element type, so Gson builds Friends
                        // objects and not generic maps.
                        return new Gson().fromJson(root.get("friendList"),
                                new TypeToken<List<Friends>>() {
                                }.getType());
                    }
                })).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<Friends>>() {
                    @Override
                    public void onSuccess(List<Friends> data) {
                        // An empty page changes nothing. On page 1 this means the rows already
                        // shown stay as they are.
                        if (data.isEmpty()) return;
                        currentPage = page;
                        // Replacing the data on page 1 keeps a pull-to-refresh from duplicating
                        // rows that are already loaded.
                        if (page == 1) {
                            adapter.setData(data);
                        } else {
                            adapter.addData(data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Both finishRefreshing() and finishLoadmore() are called, whether page 1 or a later page was
                        // requested.
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * The inflater is captured when the adapter is created. Each row shows the friend's account
     * name and avatar.
     */
    private class FriendsAdapter extends RecyclerAdapter<Friends> {
        LayoutInflater inflater = getLayoutInflater();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return inflater.inflate(R.layout.friends_list_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder viewHolder, Friends item, int position) {
            viewHolder.getTextView(R.id.tv_friend_name).setText(item.userAccount);
            ImageView iv = viewHolder.getImageView(R.id.iv_friend_avatar);

            // The placeholder icon is shown in the avatar view while the photo loads.
            Glide.with(self())
                    .load(item.userPhoto)
                    .apply(new RequestOptions().placeholder(R.mipmap.friend_default_icon))
                    .into(iv);
        }
    }

}
