/*
 * Shows the reward points and the counts of familiar and known invited friends for either the
 * logged-in user or a user whose id arrives in the intent, and lets the logged-in user share an
 * invitation. initViews resolves targetUserId and wires the refresh layout before starting a
 * refresh, and that refresh is what drives loadInviteStats, because the request reads
 * targetUserId. The response goes through setStats into three text views, which also ends the
 * refresh. Tapping a count row opens InvitedFriendsListActivity for the same user, unless the
 * displayed count is "0".
 */
package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class InvitedFriendsActivity extends BaseActivity {
    /**
     * Holds the intent's userId, or the logged-in user's id when that extra is missing or empty.
     * loadInviteStats sends it and both list rows pass it on.
     */
    private String targetUserId;

    @OnClick({R.id.btn_share, R.id.layout_familiar_friends, R.id.layout_know_friends})
    void onCLick(View view) {
        switch (view.getId()) {
            case R.id.layout_familiar_friends: {
                // The gate reads the text that setStats wrote. After a failed request it reads
                // "0", so the row shows a toast instead of opening an empty list.
                if (tvFamiliarNum.getText().toString().equals("0")) {
                    ToastUtils.showShortToastText("暂无熟识好友");
                } else {
                    // true selects the familiar list and false selects the known list.
                    InvitedFriendsListActivity.start(this, true, targetUserId);
                }
                break;
            }
            case R.id.layout_know_friends:
                if (tvKnownFriends.getText().toString().equals("0")) {
                    ToastUtils.showShortToastText("暂无相识好友");
                } else {
                    InvitedFriendsListActivity.start(this, false, targetUserId);
                }
                break;
            case R.id.btn_share:
                shareInvite();
                break;
        }
    }

    @BindView(R.id.tv_reward_points)
    TextView tvRewardPoints;

    @BindView(R.id.tv_familiar_friends_num)
    TextView tvFamiliarNum;

    @BindView(R.id.tv_know_friends_num)
    TextView tvKnownFriends;

    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout mRefreshLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent it = getIntent();
        String userId = it.getStringExtra("userId");
        String userName = it.getStringExtra("userName");
        // With no userId extra the screen shows the logged-in user's own stats. For example,
        // extras of userId "42" and userName "Li" give targetUserId "42" and the title "Li".
        targetUserId = TextUtils.isEmpty(userId) ? App.getUser().userId : userId;
        getToolBar().setTitle(TextUtils.isEmpty(userName) ? "邀请好友" : userName);
        // The share button is hidden when the screen shows another user, because shareInvite
        // always builds its text from App.getUser().
        if (!TextUtils.isEmpty(userId)) {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        // Each onRefresh callback sends a new stats request for targetUserId.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadInviteStats();
            }
        });
        // Called after the listener is set, so the refresh it starts reaches loadInviteStats.
        mRefreshLayout.startRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.invit_friend_activity;
    }

    private void loadInviteStats() {
        RetrofitClient.getService(ApiService2.class).getPointsAndFriendsCount(targetUserId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The (long) cast drops any fraction, so a value of 12.9 would show as 12.
                        setStats((long) getJsonDouble(data,"points"),
                                (long) getJsonDouble(data,"firstFriendsAmount"),
                                (long) getJsonDouble(data,"secondFriendsAmount"));
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        // On error all three counts show 0, which routes both count rows to the
                        // toast branch of onCLick.
                        setStats(0,0,0);
                    }

                    // The success and error paths both end here, so finishRefreshing() on the layout runs after
                    // either outcome.
                    private void setStats(long points, long familiar, long know) {
                        tvRewardPoints.setText(String.valueOf(points));
                        tvFamiliarNum.setText(String.valueOf(familiar));
                        tvKnownFriends.setText(String.valueOf(know));
                        mRefreshLayout.finishRefreshing();
                    }
                });
    }

    private void shareInvite() {
        UserBean user = App.getUser();
        // The name falls back to userAccount when realName is empty. The recommendCode fills the
        // second placeholder.
        String text = String.format("我是%s，邀请您加入公证云成为我的合作伙伴，邀请码：%s,我的邀请次数有限，赶快加入哦~",
                TextUtils.isEmpty(user.realName) ? user.userAccount : user.realName,
                user.infoBean.recommendCode);

        String url = user.infoBean.distributionPromotionUrl;

        // Any exception thrown while building or showing the share panel is only printed, so the
        // screen stays as it was.
        try {
            OnekeyShare msg = new OnekeyShare();
            msg.disableSSOWhenAuthorize();// 关闭sso授权
            msg.setTitle("好友邀请您成为合作伙伴");
            msg.setText(text);
            msg.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_11382265_1534726962/96");
            msg.setComment(text);//我对此分享内容的评论
            msg.setTitleUrl(url);
            msg.setUrl(url);
            msg.setSite(url);
            msg.setSiteUrl(url);
            msg.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
