/*
 * Builds the home screen: a looping banner pager fed from the cached user's banner list, a list of
 * capture functions whose rows are sized after the list is laid out, and a dismissible notice bar
 * refreshed from the server on every resume. Bus events reload the banner and toolbar title from
 * App.getUser(), switch the host activity to its evidence tab, or open a URL-entry dialog whose
 * confirmed address is submitted as web evidence. A tap on a function row passes an org-account
 * check and, when capture is not supported, a real-name check, under a click lock that stops a
 * second tap from starting another flow. Permission and activity results are forwarded to
 * UiActions, so scan requests started here are completed there.
 */
package com.telrevex.cloud.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.PrefUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Constants;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BannerBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.UrlInputDialog;
import com.telrevex.cloud.http.ApiService;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.BaseBannerAdapter;
import com.telrevex.cloud.widget.LoopViewPager;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;

public class HomeFragment extends BaseFragment {

    /**
     * Filled in by HomeFragment_ViewBinding from the inflated layout and set back to null by its
     * unbind, like the other two bound views.
     */
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.viewpager)
    LoopViewPager mViewPager;
    @BindView(R.id.tvMessageInfo)
    TextView mTvMessage;

    /**
     * Kept so bus event 2 can replace the banner data on the same adapter the pager already holds.
     */
    private BannerAdapter bannerAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row heights are a fifth of the list's own height, read in onCreateItemView, so the
        // adapter is attached only after a 300 ms delay, once the list has been measured;
        // attaching it here would read a height of 0 before the first layout pass.
        mRecyclerView.postDelayed(this::initRecycler, 300);// 解决按钮高度的显示

        mViewPager.setAdapter(bannerAdapter = new BannerAdapter());
        // Precondition: App.getUser() returns a user with orgInfo set when the view is created,
        // since both are dereferenced directly here and below.
        bannerAdapter.setData(App.getUser().tbBanner);
        mViewPager.updateIndicators();

        getToolBar().setTitle(App.getUser().orgInfo.orgName);
        getToolBar().setRightImage(R.mipmap.ic_message);

        bindRxBus();
        initPushSetting();
    }

    private void initRecycler() {
        // The view may have been unbound during the 300 ms delay, and unbind sets mRecyclerView to
        // null, so the posted call checks before attaching.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(new FunctionAdapter());
        }
    }

    /**
     * Re-applies the stored push preference (key msg_push in file_user, true when never saved)
     * each time the view is created, so push stays on unless the user turned it off.
     */
    private void initPushSetting() {
        boolean push = PrefUtil.getBoolean("file_user", "msg_push", true);
        AppUtils.setPushEnabled(push, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the message screen re-reads the unread flag and
        // the latest notice.
        fetchHomeMessage();
    }

    @Override
    protected void onLeftActionClick(View v) {
        // Resets the toolbar to the plain message icon before opening MessageActivity, clearing
        // the unread marker fetchHomeMessage may have set; the next resume fetches the flag again.
        getToolBar().setRightImage(R.mipmap.ic_message);
        ViewUtil.startActivity(getContext(), MessageActivity.class);
    }

    @Override
    protected void onTitleClick(View v) {
        ToastUtils.showShortToastText("当前运行的是测试环境，请不要外传。正式环境下该按钮会消失");
    }

    @Override
    public void onEvent(int tag, Object data) {
        switch (tag) {
            case 12:
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    // mEvid is checked and then passed to MainActivity.onClick, so the host
                    // handles it as it would a tap on that view.
                    MainActivity main = (MainActivity) getActivity();
                    main.mEvid.setChecked(true);
                    main.onClick(main.mEvid);
                }
                break;
            case 13:
                // Only opens while this fragment is visible, so a fragment in the background does
                // not pop a dialog; null data opens it with an empty field.
                if (isVisible()) {
                    String url = data == null ? "" : (String) data;
                    showUrlInputDialog(url);
                }
                break;
            case 2:
                // Clearing the flag makes the next runWithAuthority call fetch the business tips
                // again.
                authorityChecked = false;
                UserBean user = App.getUser();
                // Unlike onViewCreated, this path tolerates a null user and then leaves the banner
                // and title as they are.
                if (user != null) {
                    bannerAdapter.setData(user.tbBanner);
                    mViewPager.updateIndicators();
                    getToolBar().setTitle(user.orgInfo.orgName);
                }
                break;
        }
    }

    private void showUrlInputDialog(String url) {
        // Prefills the dialog with url; confirm goes to onUrlConfirmed and the scan button to
        // onScanClick, both receiving the dialog as DialogInterface.
        UrlInputDialog inputDialog = new UrlInputDialog(getActivity());
        inputDialog.setText(url)
                .setPositiveButton(null, this::onUrlConfirmed)
                .setScanListener(this::onScanClick).show();
    }

    private void onUrlConfirmed(DialogInterface dialog, int which) {
        String url = ((UrlInputDialog) dialog).getText();
        // Submission and dismissal happen only when both showIfTrue calls return false, and with
        // && the URL check runs only after the empty check passes; otherwise the dialog stays open
        // so the text can be corrected.
        if (!ToastUtils.showIfTrue(TextUtils.isEmpty(url), "")
                && !ToastUtils.showIfTrue(!TimeUtils.isUrl(url), "请输入正确的网址")) {
            UiActions.submitWebEvidence(this, url);
            dialog.dismiss();
        }
    }

    private void onScanClick(DialogInterface dialog, int which) {
        // Starts the permission request under REQUEST_CODE_SCAN; its outcome arrives in
        // onRequestPermissionsResult below, which hands it to UiActions.
        AppUtils.requestPermissions(this, UiActions.REQUEST_CODE_SCAN, new String[]{});
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded unchanged with this fragment, since the scan request was started from this
        // fragment.
        UiActions.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UiActions.onScanResult(this, requestCode, resultCode, data);
    }

    private void fetchHomeMessage() {
        // msgHint equal to YES switches the toolbar to the unread icon; any other value, or none,
        // restores the plain one. The notice bar shows only when lastNotice exists and its msgId
        // differs from the noticeId saved by onclick: e.g. saved id 17 and incoming 17 keeps it
        // hidden, incoming 18 shows that notice's title.
        RetrofitClient.getService(ApiService.class).getMessageHint()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String msgHint = getJsonString(response, "msgHint");
                        if ("YES".equals(msgHint)) {
                            getToolBar().setRightImage(R.mipmap.ic_message2);
                        } else {
                            getToolBar().setRightImage(R.mipmap.ic_message);
                        }

                        boolean hide = true;
                        if (response.has("lastNotice")) {
                            JsonObject notice = response.getAsJsonObject("lastNotice");
                            String msgTitle = getJsonString(notice, "msgTitle");
                            String msgId = getJsonString(notice, "msgId");
                            String noticeId = PrefUtil.getString("file_common", "noticeId");

                            // 检查上次的消息id和当前id一致，则不显示消息内容
                            if (!noticeId.equals(msgId)) {
                                mTvMessage.setText(msgTitle);
                                // The id rides on the view so onclick can save it as the last
                                // handled notice.
                                mTvMessage.setTag(msgId);
                                hide = false;
                            }
                        }
                        if (hide) {
                            hideMessageBar();
                        } else {
                            ((View) mTvMessage.getParent()).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void showError(int code, String errorMsg) {
                        // A failed request hides the bar rather than leaving an earlier notice on
                        // screen.
                        hideMessageBar();
                    }
                });
    }

    @OnClick({R.id.ivMessageClose, R.id.tvMessageInfo})
    void  onclick(View v) {
        if (v.getId() == R.id.tvMessageInfo) {
            onLeftActionClick(v);
        }

        // 消息拒绝、消息查看完毕
        PrefUtil.putString("file_common", "noticeId", (String) mTvMessage.getTag());
        hideMessageBar();
    }

    private void hideMessageBar() {
        ((View) mTvMessage.getParent()).setVisibility(View.GONE);
    }

    /**
     * True once business tips have been fetched; reset by bus event 2.
     */
    private boolean authorityChecked;

    /**
     * Runs action at once when tips were already fetched. Otherwise it fetches them, sets the
     * flag, and runs action directly when all three flags are true, or only after the single
     * button of a dialog listing opened and unopened businesses is pressed. action is run only
     * from onSuccess, so a failed fetch leaves the flag false and action not run.
     */
    private void runWithAuthority(Runnable action) {
        if (authorityChecked) {
            action.run();
            return;
        }

        UiActions.fetchBizTips(getActivity(), new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                authorityChecked = true;
                boolean testifyOpen = getJsonBoolean(response, "testifyOpen");
                boolean credibleOpen = getJsonBoolean(response, "");
                boolean custodyOpen = getJsonBoolean(response, "custodyPaperOpen");

                if (testifyOpen && credibleOpen && custodyOpen) {
                    action.run();
                    return;
                }

                StringBuilder content = new StringBuilder("当前公证处开通业务如下，请悉知：");

                content.append("\n已开通业务：");
                if (testifyOpen) content.append("出证公证书、");
                if (credibleOpen) content.append("");
                if (custodyOpen) content.append("");

                content.append("\n未开通业务：");
                if (!testifyOpen) content.append("出证公证书、");
                if (!credibleOpen) content.append("");
                if (!custodyOpen) content.append("");

                new CommonDialogBuilder().setGravityCenter(false).setTitle("")
                        .setContent(content.toString())
                        .setSingleButton("", (d, w) -> action.run())
                        .show(getActivity());
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_fragment;
    }

    /**
     * One ImageView per banner page, stretched to fit and tagged with the banner's link; the
     * adapter is the shared click listener and opens the link in WebActivity only when
     * TimeUtils.isUrl accepts it.
     */
    private class BannerAdapter extends BaseBannerAdapter<BannerBean> implements View.OnClickListener {
        BannerAdapter() {
            super(true);
        }

        @Override
        public View createItemView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(this);

            BannerBean item = getItem(position);
            ImageLoader.load(HomeFragment.this, imageView, item.bannerImg);
            // Stored under the R.id.image_view key so onClick can read the link back from
            // whichever page was tapped.
            imageView.setTag(R.id.image_view, item.bannerUrl);

            return imageView;
        }

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag(R.id.image_view);
            AppLogger.d("banner url", url);
            if (TimeUtils.isUrl(url)) {
                new WebActivity.Build(url, "").show(getContext());
            }
        }
    }

    /**
     * One row per entry of EvidenceUploader.iconResIds; title and description come from the same
     * index, so those arrays must be at least as long as iconResIds, and rows are filled by
     * position alone.
     */
    private class FunctionAdapter extends RecyclerAdapter<Object> {
        /**
         * 0 means not yet computed; set from the first row created, e.g. a 1000 px list gives 200
         * px rows so five fill it. If the list is under 5 px tall the result stays 0 and is
         * recomputed for the next row.
         */
        int itemHeight = 0;

        FunctionAdapter() {
        }

        @Override
        public int getItemCount() {
            return EvidenceUploader.iconResIds.length;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, Object item, int position) {
            holder.getTextView(R.id.text_view).setText(EvidenceUploader.titles[position]);
            holder.getTextView(R.id.text_view_info).setText(EvidenceUploader.descriptions[position]);
            holder.getImageView(R.id.image_view).setImageResource(EvidenceUploader.iconResIds[position]);
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.home_fragment_item, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (itemHeight == 0) {
                itemHeight = mRecyclerView.getHeight() / 5;
            }
            lp.height = itemHeight;
            return itemView;
        }

        /**
         * Click lock: set false on tap and true again when a check's second callback runs, when
         * the function is refused, or a second after it opens, so repeated taps do not start two
         * flows.
         */
        private boolean clickable = true;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!clickable) return;
            clickable = false;
            // The first runnable continues the flow; unlockClick is passed as the second callback
            // so that path can release the lock.
            UiActions.checkOrgAccountThen(
                    () -> checkAndOpen(position),
                    this::unlockClick);
        }

        private void checkAndOpen(int position) {
            // The real-name check is needed only when EvidenceUploader.isSupported() is false.
            if (EvidenceUploader.isSupported()) {
                openFunctionByType(position);
            } else {
                UiActions.checkRealNameThen(
                        () -> openAfterRealName(position),
                        this::unlockClickAfterCheck);
            }
        }

        private void unlockClickAfterCheck() {
            clickable = true;
        }

        private void openAfterRealName(int position) {
            openFunctionByType(position);
        }

        private void unlockClick() {
            clickable = true;
        }

        private void openFunctionByType(int position) {
            // Dispatches on the icon resource rather than the position, so reordering the arrays
            // needs no remapping; each icon pairs a function code checked against the user's
            // authority with a capture type passed to UiActions.
            switch (EvidenceUploader.iconResIds[position]) {
                case R.mipmap.home_ic_callsave: {
                    openFunction(8001, 4);
                    break;
                }
                case R.mipmap.home_ic_websave: {
                    openFunction(8003, 1);
                    break;
                }
                case R.mipmap.home_ic_photosave: {
                    openFunction(8002, 5);
                    break;
                }
                case R.mipmap.home_ic_phone_video: {
                    openFunction(8011, 6);
                    break;
                }
                case R.mipmap.home_ic_recordsave: {
                    openFunction(8004, 8);
                    break;
                }
            }
        }

        private void openFunction(@Constants.FunctionCode int functionCode, @Constants.CaptureType int captureType) {
            // Only functions enabled for the user's org proceed; otherwise a dialog explains and
            // the lock is released at once.
            if (App.getUser().isFunctionAuthorityOpen(functionCode)) {
                Runnable action = () -> handleCapture(captureType);
                if (EvidenceUploader.isSupported()) {
                    action.run();
                } else {
                    action.run();
                }

                if (getView() != null) {
                    // Keeps the lock one more second after starting capture to absorb double taps;
                    // with no view to post on, it is released immediately.
                    getView().postDelayed(this::unlockClickDelayed, 1000);
                } else {
                    clickable = true;
                }
            } else {
                new CommonDialogBuilder().setTitle("")
                        .setContent("当前公证处未开通此功能！").setSingleButton(null, null)
                        .show(getActivity());
                clickable = true;
            }
        }

        private void handleCapture(int captureType) {
            // Passes the outer fragment, not the adapter, so UiActions acts on the fragment.
            UiActions.handleCaptureType(HomeFragment.this, captureType);
        }

        private void unlockClickDelayed() {
            clickable = true;
        }

    }
}
