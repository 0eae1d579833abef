/*
 * Shows a web page described by a Build passed in the launching intent. Build is a serializable
 * record of URL, method, title and key/value parameters; show starts this activity with it, and
 * loadUrl sends the request. URLs the page navigates to go through handleUrlAction, and the back
 * key goes through handleRealNameUrl before web history. Finishing real-name verification posts
 * event 9 on EventBus and closes the screen.
 */
package com.telrevex.cloud.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.util.ViewUtil;

import butterknife.BindView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.center.SubAccountListActivity;
import com.telrevex.cloud.widget.X5WebView;
import com.jacky.log.AppLogger;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity {
    // 展示H5页面
    @BindView(R.id.web_view)
    X5WebView x5WebView;

    /**
     * Assigned in initViews before loading starts, so title callbacks that follow the load can
     * read it.
     */
    Build build;

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void initViews(Bundle state) {
        x5WebView.setOnWebViewClientListener(new X5WebView.WebViewListener() {
            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                return handleUrlAction(url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // When fixUrlTitle is true, the build's own title stays in place.
                if (build.fixUrlTitle == false) getToolBar().setTitle(title);
            }
        });

        Serializable sObj = null;
        Intent intent = getIntent();
        sObj = intent.getSerializableExtra("build");
        if (!(sObj instanceof Build)) {
            // Anything other than a Build, including a missing extra, is rejected; start this
            // screen through Build.show.
            throw new IllegalArgumentException("U input wrong params...." + sObj + ", u must use WebActivity.Build to startActivity");
        }
        build = (Build) sObj;
        build.loadUrl(x5WebView);

        getToolBar().setTitle(build.title);
        // The right action finishes the screen at once, whatever the web history holds.
        if (intent.getBooleanExtra("isShowClose", false)) {
            getToolBar().setRightText("关闭");
        }
    }

    @Override
    protected void onRightActionClick(View v) {
        super.onRightActionClick(v);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A true result means a dialog was shown or the screen is closing, so history is not
        // touched.
        if (handleRealNameUrl(x5WebView.getUrl())) return;
        if (x5WebView.canGoBack()) x5WebView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        x5WebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        x5WebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean handleRealNameUrl(String url) {
        if (url == null) return false;
        // Confirming the dialog only closes it and leaves the user on the page. Cancelling
        // finishes the activity.
        if (url.contains("realNameStatus=13")) {
            // 取证、申请保管（查询）、申请·出证，如未实名不可操作，实名认证
            new CommonDialogBuilder().setTitle("提示").setContent("取证、申请保管函、申请出证均需实名,未成完实名将无法进行以上操作，是否继续实名认证？")
                    .setOkButton("继续认证", null)
                    .setCancelButton("退出认证", (dialog, which) -> onExitConfirmed(dialog, which))
                    .show(self());
            return true;
        } else if (url.contains("https://h5.depot.example/realName")) {
            // 关闭实名认证
            EventBus.getInstance().post(9);
            finish();
            return true;
        }
        return false;
    }

    private void onExitConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }

    private boolean handleUrlAction(String url) {
        // A true return tells the web view not to load the URL, because this screen handles it and
        // finishes.
        if (url != null && url.contains("realNameStatus=comeback")) {
            // 实名认证通过后返回
            EventBus.getInstance().post(9);
            finish();
            return true;
        } else if (url != null && url.contains("realNameStatus=addSubAccount")) {
            // 跳转子账号列表
            ViewUtil.startActivity(this, SubAccountListActivity.class);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Serializable so it can travel in intent extras and fragment arguments. Its parameter list is
     * an ArrayList, which is also serializable.
     */
    public static class Build implements Serializable {
        boolean isPost;
        String url;
        String title;
        boolean fixUrlTitle = false;

        public Build(boolean isPost, String uri, String title) {
            this.isPost = isPost;
            // A URI without "://" is treated as a path on the fixed host. For example, "/H5/x.app"
            // becomes the host followed by "/H5/x.app".
            if (uri.contains("://")) {
                url = uri;
            } else {
                url = "https://h5.portal.example" + uri;
            }
            this.title = title;
        }

        public Build(String uri, String title) {
            this(false, uri, title);
        }

        /**
         * Holds keys and values alternately, as key, value, key, value. Duplicate keys are kept,
         * not merged.
         */
        List<String> mParms = new ArrayList<>();

        public Build addPart(String key, String value) {
            mParms.add(key);
            mParms.add(value);
            return this;
        }

        public Build fixUrlTitle(boolean value) {
            fixUrlTitle = value;
            return this;
        }

        public Build addToken() {
            // Values are added as they are; loadUrl does no URL encoding.
            addPart("appVersion", String.valueOf(4158));
            addPart("version", String.valueOf(4158));
            addPart("deviceType", "8");// 设备类型
            addPart("appType", "30");// 终端应用类型
            // The user is read when this is called. With nobody logged in, only the version,
            // device and app type parameters are added.
            UserBean user = App.getUser();
            if (user != null) {
                addPart("token", user.token);
                addPart("userId", user.userId);
                addPart("orgId", user.orgId);
            }

            return this;
        }

        public void loadUrl(X5WebView webView) {
            if (webView == null) {
                AppLogger.warn("input x5webview is null....");
                return;
            }
            AppLogger.debug("webview load url:", isPost ? "POST" : "GET", url);
            StringBuilder sb = new StringBuilder();
            List<String> parms = mParms;
            final int size = parms.size();
            // Each pair becomes "&key=value". A null value is appended as the text "null".
            for (int i = 0; i < size; i += 2) {
                sb.append('&');
                sb.append(parms.get(i));
                sb.append('=');
                sb.append(parms.get(i + 1));
            }
            if (isPost) {
                // The POST body drops the leading '&'. For example, pairs a=1 and b=2 give
                // "a=1&b=2", sent as UTF-8.
                if (size > 0) sb.deleteCharAt(0);
                webView.postUrl(url, sb.toString().getBytes(Charset.forName("utf-8")));
            } else {
                if (url.indexOf('?') == -1) {
                    if (size > 0) sb.setCharAt(0, '?');
                }
                sb.insert(0, url);
                webView.loadUrl(sb.toString());
            }
        }

        public void show(Context context) {
            show(context, false);
        }

        public void show(Context context, boolean showClose) {
            // A null context is ignored and nothing starts.
            if (context == null) return;
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("build", this);
            // WebActivity reads this flag to decide whether to show the close text.
            intent.putExtra("isShowClose", showClose);
            context.startActivity(intent);
        }


    }
}
