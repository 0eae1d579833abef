/*
 * Runs the account centre screen, which shows the balance, points, avatar and the account name
 * with its real-name audit status, plus a three-column grid of tiles that open other screens.
 * onViewCreated sets up the grid, starts the balance query, checks account status, subscribes to
 * bus events and hooks pull-to-refresh. Pull-to-refresh and a tap on the money area both run
 * reloadAll, which requeries the balance and refreshes the user info. Any action that needs the
 * user's infoBean goes through runAfterUserInfo, which loads that info first when it is missing.
 * Results returned from the recharge and org-info screens refresh the balance or the avatar.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.PrefUtil;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.ImagePickerDialogFragment;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.BillActivity;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.ui.center.ClientServiceActivity;
import com.telrevex.cloud.ui.center.OptionFeedbackActivity;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.center.OrgInfoActivity;
import com.telrevex.cloud.ui.center.PersonalInfoActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.telrevex.cloud.ui.center.RelationshipActivity;
import com.telrevex.cloud.ui.center.SubAccountListActivity;
import com.telrevex.cloud.ui.center.SystemSettingActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.ColorDividerDecoration;
import com.google.gson.JsonObject;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CenterFragment extends BaseFragment {

    /**
     * Request codes must stay distinct, because onActivityResult and onRequestPermissionsResult
     * tell results apart only by these values.
     */
    private static final int REQUEST_RECHARGE = 12;
    private static final int REQUEST_ORG_INFO = 13;
    private static final int REQUEST_STORAGE_PERMISSION = 14;

    @BindView(R.id.image_view_avtar) ImageView mIvAvtar;
    @BindView(R.id.text_view_money)  TextView mTvMoney;
    @BindView(R.id.tvGiven) TextView tvGiven;
    @BindView(R.id.invite_code) TextView mInviteCode;
    @BindView(R.id.qr_code) ImageView mQrcodeView;
    @BindView(R.id.refresh_layout) TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.top_background) ImageView mTopView;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.tv_account) TextView mTvAccount;
    @BindView(R.id.layout_jifen) View mJIfenLayout;
    @BindView(R.id.tv_jifen) TextView mTvJifen;

    @Override public int getLayoutId() {
        return R.layout.center_fragment;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A userType of 4 marks an organisation. A stored accountType of 1 counts as a sub-account
        // only for organisations, so a personal user is never a sub-account.
        boolean isOrg = App.getUser().userType == 4;
        boolean isSubAccount = isOrg &&
                PrefUtil.getInt("file_user", "accountType") == 1;

        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        final int dividerSize = AppUtils.dp2px(getContext(), 0.5f);
        mRecyclerView.addItemDecoration(new ColorDividerDecoration(new ColorDrawable(0xFFDFE3E5), dividerSize, dividerSize));
        // Setting the adapter after a delay lets the RecyclerView be laid out first.
        // FunctionAdapter sizes its tiles from mRecyclerView.getHeight(), so it needs a measured
        // height.
        mRecyclerView.postDelayed(() -> setFunctionAdapter(isOrg, isSubAccount), 300);

        loadUserStats();
        // The points row stays hidden, but loadUserStats still fills mTvJifen.
        mJIfenLayout.setVisibility(View.GONE);
        // This first check passes false for the dialog flag. Only bus event 9 in onEvent passes
        // true.
        checkAccountStatus(false);

        bindRxBus();
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            // The 80dp extra stretch is converted to pixels once per listener rather than on every
            // pull callback.
            int offsetPx = AppUtils.dp2px(getActivity(), 80f);

            @Override public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTopView.getLayoutParams();
                // The background height is the avatar container's height plus the pull fraction
                // times 80dp. For example, with offsetPx 240, fraction 0.5 and a container 600px
                // tall, the height is 120 + 600 = 720px.
                params.height = (int) (offsetPx * fraction) + ((View) mIvAvtar.getParent()).getHeight();
                mTopView.setLayoutParams(params);
            }

            @Override public void onFinishRefresh() {
                // A fraction of 0 shrinks the background back to exactly the avatar container's
                // height.
                onPullingDown(mRefreshLayout, 0);
            }

            @Override public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                reloadAll();
            }
        });
        // The result arrives in onRequestPermissionsResult under REQUEST_STORAGE_PERMISSION, which
        // then loads the avatar or shows a dialog.
        AppUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, new String[]{});
    }

    private void setFunctionAdapter(boolean isOrg, boolean isSubAccount) {
        FunctionAdapter functionAdapter = new FunctionAdapter(isOrg, isSubAccount);
        mRecyclerView.setAdapter(functionAdapter);
    }

    private void checkAccountStatus(boolean showDialog) {
        // showAccountInfo is passed as the callback that writes the account line.
        UiActions.ensureRealName(showDialog, this::showAccountInfo);
    }

    private void showAccountInfo() {
        // The callback can run after unbind has set the bound fields to null, so it returns early
        // in that case.
        if (mTvAccount == null) {
            return;
        }
        UserBean userBean = App.getUser();
        String accountInfo = userBean == null ? "" : userBean.userAccount;
        // The status goes inside full-width parentheses after the account, as in "acct（status）".
        // Only the range from accountInfo.length() to the end, the parenthesised status, is made
        // clickable and orange. With no user, accountInfo is empty and the whole string is
        // clickable.
        String content = String.format("%s（%s）", accountInfo,
                UserRealName.getStatus(UserRealName.getInstance().auditState));
        ViewUtil.setClickableText(mTvAccount, content,
                accountInfo.length(), content.length(), 0xFFFF9933, false, this::openRealNameWeb);
    }

    private void openRealNameWeb(View v) {
        // Opens the real-name web page, adding the account type and the login token to the
        // request.
        new WebActivity.Build("https://h5.evidence-store.example/realName/realName.html", "")
                .addPart("accountType", UserRealName.getH5RealNameType())
                .addToken().show(getActivity(), false);
    }


    @Override public void onResume() {
        super.onResume();
        // On every resume the invite code and QR code views are hidden, once user info is known to
        // be present.
        runAfterUserInfo(this::hideInviteViews);
    }

    private void hideInviteViews() {
        mInviteCode.setVisibility(View.GONE);
        mQrcodeView.setVisibility(View.GONE);
    }


    /**
     * The refresh spinner is stopped by loadUserStats' onFinish, not here.
     */
    private void reloadAll() {
        loadUserStats();
        UiActions.refreshUserInfo();
    }

    @Override public void onEvent(int what, Object event) {
        super.onEvent(what, event);
        // Event 9 rechecks the real-name status with the dialog enabled, but only while the
        // fragment is attached to an activity.
        if (what == 9 && getActivity() != null) {
            checkAccountStatus(true);
        }
    }

    /**
     * The ViewBinding class wires these ids to this method through debouncing click listeners.
     */
    @OnClick({R.id.image_view_avtar, R.id.qr_code, R.id.layout_jifen, R.id.text_view_recharge, R.id.text_view_bill,R.id.fl_money})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_money:
                reloadAll();
                break;
            case R.id.qr_code:
                ViewUtil.startActivity(getActivity(), MyQrCodeActivity.class);
                break;

            case R.id.image_view_avtar:
                // Organisations edit their avatar in the org-info screen and reload it when that
                // screen returns. Other users pick and upload an image, and updateAvatar receives
                // the uploaded file name.
                if (OrgBean.isOrgAccount()) {
                    ViewUtil.startActivityForResult(this, OrgInfoActivity.class, REQUEST_ORG_INFO);
                } else {
                    ImagePickerDialogFragment dialog = new ImagePickerDialogFragment()
                            .setUploadListener(this::updateAvatar);
                    dialog.show(getChildFragmentManager(), "image");
                }
                break;

            case R.id.layout_jifen:
                runAfterUserInfo(this::onJifenClick);
                break;
            case R.id.text_view_recharge:
                ViewUtil.startActivityForResult(this, RechargeActivity.class, REQUEST_RECHARGE);
                break;

            case R.id.text_view_bill:
                ViewUtil.startActivity(getActivity(), BillActivity.class);
                break;
        }
    }

    private void updateAvatar(String fileName) {
        UserBean userBean = App.getUser();
        // The file name is stored on the shared user object so later avatar loads, after a
        // permission grant or an org-info result, use the new image.
        userBean.photoUploadTime = fileName;
        ImageLoader.loadAvatar(this, mIvAvtar, userBean.userId, fileName, userBean.token);
    }

    private void onJifenClick() {
        // This runs only through runAfterUserInfo. Distributors open the points screen and
        // everyone else opens the invite screen.
        if (App.getUser().infoBean.isDistributor) {
            ViewUtil.startActivity(getActivity(), OrgJifenActivity.class);
        } else {
            ViewUtil.startActivity(getActivity(), InvitedAttendActivity.class);
        }
    }

    /**
     * When infoBean is already present the runnable runs at once. Otherwise it runs only when the
     * load succeeds, so on failure the action is silently dropped. App.getUser() is assumed to be
     * non-null here.
     */
    private void runAfterUserInfo(Runnable runnable) {
        if (App.getUser().infoBean != null) {
            runnable.run();
        } else {
            UiActions.loadUserInfo(new ResponseObserver<UserInfoBean>() {
                @Override public void onSuccess(UserInfoBean userInfoBean) {
                    runnable.run();
                }
            });
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // The avatar loads only after the permission grant, using the photoUploadTime already
            // stored on the user. A denial shows a single-button notice instead.
            if (AppUtils.isAllGranted(permissions, grantResults)) {
                UserBean userBean = App.getUser();
                ImageLoader.loadAvatar(this, mIvAvtar, userBean.userId, userBean.photoUploadTime, userBean.token);
            } else {
                new CommonDialogBuilder()
                        .setTitle("")
                        .setContent("\u5b58\u50a8\u6743\u9650\u672a\u5f00\u542f")
                        .setSingleButton(null, null)
                        .show(getActivity());
            }
        }
    }

    private void loadUserStats() {
        // The balance is cleared and the bonus label hidden before the request, so stale values
        // are not shown while it loads.
        mTvMoney.setText("");
        tvGiven.setVisibility(View.GONE);
        RetrofitClient.getService(ApiService2.class)
                .queryBalance(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override public void onSuccess(JsonObject jsonObject) {
                        // The casts drop any fraction, so a token value of 12.9 shows as "12".
                        // Points are cast to long so large totals are not squeezed into an int.
                        mTvMoney.setText(String.valueOf((int) getJsonDouble(jsonObject, "token")));
                        mTvJifen.setText(String.valueOf((long) getJsonDouble(jsonObject, "points")));
                        tvGiven.setVisibility(View.VISIBLE);
                        tvGiven.setText(String.format(Locale.CHINESE,"",(int) getJsonDouble(jsonObject, "present")));
                    }

                    @Override public void showError(int code, String message) {
                        super.showError(code, message);
                        // On error the balance text is cleared rather than keeping the old figure.
                        mTvMoney.setText("");
                    }

                    @Override public void onFinish() {
                        // Ends the pull-to-refresh animation that onRefresh started through
                        // reloadAll.
                        mRefreshLayout.finishRefreshing();
                    }
                });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK trigger a reload, so cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_RECHARGE:
                    loadUserStats();
                    break;
                case REQUEST_ORG_INFO:
                    UserBean userBean = App.getUser();
                    if (userBean != null) {
                        ImageLoader.loadAvatar(this, mIvAvtar, userBean.userId, userBean.photoUploadTime, userBean.token);
                    }
                    break;
            }
        }
    }

    /**
     * Builds a one-key share panel with fixed text, image and links. It is opened from the share
     * tile's case in FunctionAdapter.
     */
    private void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle("");
        oks.setTitleUrl("https://cas.notary-service.example/manualService.htm");
        oks.setText("\u516c\u8bc1\u670d\u52a1\uff0c\u4f60\u6211\u5171\u4eab");
        oks.setImageUrl("https://cas.notary-service.example/templates_com/images/alliance/images/index/scan2.png");
        oks.setUrl("https://cas.notary-service.example/manualService.htm");
        oks.setComment("\u516c\u8bc1\u670d\u52a1\uff0c\u4f60\u6211\u5171\u4eab");
        oks.setSite("https://cas.notary-service.example/manualService.htm");
        oks.setSiteUrl("https://cas.notary-service.example/manualService.htm");

        oks.show(getActivity());
    }

    /**
     * Each tile's icon resource id also serves as its action key in onItemClick, so two tiles must
     * never share an icon.
     */
    private class FunctionAdapter extends RecyclerAdapter<TypedInfo> {

        LayoutInflater inflater = getLayoutInflater();
        /**
         * A value of 0 means the tile height is not yet computed. After the first inflate the
         * cached value is reused.
         */
        int itemHeight = 0;
        boolean isOrg;
        boolean isSubAccount;

        FunctionAdapter(boolean isOrg, boolean isSubAccount) {
            this.isOrg = isOrg;
            this.isSubAccount = isSubAccount;
            List<TypedInfo> infoList = new ArrayList<>();

            infoList.add(new TypedInfo(R.mipmap.item_address_manage, ""));
            infoList.add(new TypedInfo(R.mipmap.item_apply_info, ""));
            infoList.add(new TypedInfo(R.mipmap.item_account_info, ""));
            // Only main organisation accounts get the child-account tile, which gives 8 tiles
            // instead of 7, still three rows in the 3-column grid.
            if (isOrg && !isSubAccount) {
                infoList.add(new TypedInfo(R.mipmap.item_child_account, ""));
            }
            infoList.add(new TypedInfo(R.mipmap.item_phone_manage, ""));
            infoList.add(new TypedInfo(R.mipmap.item_system_set, ""));
            infoList.add(new TypedInfo(R.mipmap.item_opinion_feedback, ""));
            infoList.add(new TypedInfo(R.mipmap.item_service_center, ""));

            setData(infoList);
        }


        @Override public View onCreateItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.center_func_item, parent, false);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (itemHeight == 0) {
                // Each tile gets a third of the grid's height less one divider. For example, a
                // 900px grid with a 1px divider gives 300 - 1 = 299px.
                itemHeight = mRecyclerView.getHeight() / 3 - AppUtils.dp2px(getContext(), 0.5f);
            }
            layoutParams.height = itemHeight;
            return view;
        }

        @Override public void onBindItem(RecyclerHolder holder, TypedInfo item, int pos) {
            holder.getImageView(R.id.image_view).setImageResource(item.type);
            holder.getTextView(R.id.text_view).setText(item.info);
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TypedInfo typedInfo = getItem(position);
            // The tapped tile's icon id selects the screen to open.
            switch (typedInfo.type) {
                case R.mipmap.item_share_info:
                    showShareDialog();
                    break;

                case R.mipmap.item_relation_manage:
                    ViewUtil.startActivity(getActivity(), RelationshipActivity.class);
                    break;

                case R.mipmap.item_account_info:
                    // Personal users see their personal info. Organisations open org info for a
                    // result, so the avatar reloads on return.
                    if (!isOrg) {
                        ViewUtil.startActivity(getActivity(), PersonalInfoActivity.class);
                    } else {
                        ViewUtil.startActivityForResult(CenterFragment.this, OrgInfoActivity.class, REQUEST_ORG_INFO);
                    }
                    break;
                case R.mipmap.item_address_manage:
                    ViewUtil.startActivity(getActivity(), AddressManageActivity.class);
                    break;
                case R.mipmap.item_system_set:
                    ViewUtil.startActivity(getActivity(), SystemSettingActivity.class);
                    break;
                case R.mipmap.item_opinion_feedback:
                    ViewUtil.startActivity(getActivity(), OptionFeedbackActivity.class);
                    break;
                case R.mipmap.item_service_center:
                    ViewUtil.startActivity(getActivity(), ClientServiceActivity.class);
                    break;

                case R.mipmap.item_invited_vip:
                    // Opening the invite screen needs infoBean, so it waits for user info.
                    runAfterUserInfo(this::openInviteActivity);
                    break;
                case R.mipmap.item_phone_manage:
                    ViewUtil.startActivity(getActivity(), CallingNumberListActivity.class);
                    break;
                case R.mipmap.item_apply_info:
                    ViewUtil.startActivity(getContext(), OrderManageActivity.class);
                    break;
                case R.mipmap.item_child_account:
                    ViewUtil.startActivity(getActivity(), SubAccountListActivity.class);
                    break;
            }
        }

        private void openInviteActivity() {
            UserInfoBean infoBean = App.getUser().infoBean;
            // Users with a recommendation code go to their invited-friends list, and all others go
            // to the invite screen.
            if (infoBean != null && !TextUtils.isEmpty(infoBean.recommendCode)) {
                ViewUtil.startActivity(getActivity(), InvitedFriendsActivity.class);
            } else {
                ViewUtil.startActivity(getActivity(), InvitedAttendActivity.class);
            }
        }
    }
}
