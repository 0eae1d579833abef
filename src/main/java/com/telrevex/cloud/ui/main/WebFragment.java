/*
 * Shows a web page inside a fragment. It loads the page described by a WebActivity.Build from the
 * arguments, or a default certificate login page that carries token parameters. When a page
 * finishes loading, its URL decides whether the toolbar shows an up arrow and, inside
 * OrderManageActivity, whether search is visible. The skipLoad flag is shared by onEvent, the
 * result callbacks and loadIfNeeded: a returning result makes the next reload check skip once.
 * goBackInWeb steps back through web history unless the index page is showing.
 */
package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.X5WebView;
import com.tencent.smtt.sdk.WebView;

public class WebFragment extends BaseFragment {
    // 在线申办URL INDEX_PAGE_URL
    private static final String INDEX_PAGE_URL = "v_indexMobile.htm";

    @BindView(R.id.web_view)
    X5WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    private WebActivity.Build build;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindRxBus();

        boolean hiddenToolbar = false;
        Bundle arg = getArguments();
        // Without arguments, the toolbar stays visible and build stays null, so the default page
        // below is used.
        if(arg != null) hiddenToolbar = arg.getBoolean("hiddenToolbar");
        build = arg == null ? null : (WebActivity.Build) arg.getSerializable("build");
        // 在线申办Url
        if (build == null) {
            // addToken reads the current user now, so these parameters stay fixed in the stored
            // build for every later reload.
            build = new WebActivity.Build("/H5/o_loginOperation.app?pageType=cert", "").addToken();
        }
        if (hiddenToolbar) getToolBar().setVisibility(View.GONE);
        else {
            getToolBar().setTitle("在线申办");
            // 首页不可按返回键
            getToolBar().setDisplayHomeAsUpEnabled(false);
        }

        mWebView.setFragment(this);
        mWebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // 只有在线申办页面会出现回退按钮
                boolean enableBack = !url.contains(INDEX_PAGE_URL)&&!url.contains("/H5/o_loginOperation.app?pageType=cert")&&!url.contains("H5/v_login.htm")&&!url.contains("exit.htm");
                getToolBar().setDisplayHomeAsUpEnabled(enableBack);

                FragmentActivity activity = getActivity();
                if(activity instanceof OrderManageActivity){
                    // Search shows only for URLs that begin with one of these two prefixes. Every
                    // other page hides it.
                    boolean visibility = url.startsWith("https://www.evidence-vault.example/custodyPaperTestify/myApplyList.htm")||url.startsWith("https://h5.notary-portal.example");
                    ((OrderManageActivity)activity).setSearchVisible(visibility);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // The page's title replaces the fixed title set above, each time a title arrives.
                getToolBar().setTitle(title);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                return false;
            }
        });

        // skipLoad starts false, so the first call loads the build unless the web view already
        // shows the index page.
        loadIfNeeded();
    }

    @Override
    public void onEvent(int msg, Object obj) {
        super.onEvent(msg, obj);
        switch (msg) {
            case 8:
                // 通用设计，在进入在线申办界面时，检查是否需要重新加载链接
                skipLoad = obj == null ? false : (boolean)obj;
                loadIfNeeded();
                break;
        }
    }

    /**
     * A one-shot flag, set by the result callbacks and by message 8, and always cleared by
     * loadIfNeeded.
     */
    private boolean skipLoad;

    private void loadIfNeeded() {
        // 检查是否要刷新链接
        if (!skipLoad) {
            // Reloads when nothing is loaded or the page is not the index. For example, a page at
            // ".../detail.htm" is reset to the build's page, while ".../v_indexMobile.htm" is
            // kept.
            if (mWebView.getUrl() == null || !mWebView.getUrl().contains(INDEX_PAGE_URL)) {
                loadBuild(build);
            }
        }
        // Cleared on every path, so a skip affects only a single check.
        skipLoad = false;
    }

    public void loadBuild(WebActivity.Build build) {
        // Loads the given build, not the stored field, so later reload checks still load the
        // stored one.
        build.loadUrl(mWebView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // Detaches this fragment from the web view once its view is gone.
            mWebView.setFragment(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the next reload check to be skipped, so the page that asked for this result is not
        // replaced when the screen is shown again.
        skipLoad = true;
        mWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Same reason as for activity results: the requesting page must survive the next reload
        // check.
        skipLoad = true;
        mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRightActionClick(View view) {
        // 触发web中的回退按钮
        goBackInWeb();
    }

    public boolean goBackInWeb() {
        // Back is refused on the index page even when history exists. false tells the caller that
        // nothing was consumed.
        if (mWebView.getUrl() == null || !mWebView.getUrl().contains(INDEX_PAGE_URL)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return false;
    }

    public String getCurrentUrl() {
        return mWebView.getUrl();
    }
}
