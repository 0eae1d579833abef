/*
 * Turns on JavaScript and DOM storage, and forwards URL overrides, page start and finish, and
 * titles to one optional listener. When a page asks for a file, it launches a content picker from
 * the set Fragment, or else from the hosting Activity. The host must forward onActivityResult here
 * so the pending page callback receives the chosen Uri or null.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 腾讯 X5 WebView：页面事件转给 WebViewListener，网页选择文件时打开系统的文件选择。
 */
public class X5WebView extends WebView {

    /**
     * Request code for the picker; onActivityResult ignores any other code. The value fits in the
     * lower 16 bits that Fragment request codes are limited to.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5f11;

    private WebViewListener listener;
    private Fragment fragment;
    /**
     * The page's callback for the picker in flight; it is cleared once answered, so it is invoked
     * at most once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public interface WebViewListener {
        boolean shouldOverrideUrl(WebView webView, String url);

        void onPageStarted(WebView webView, String url, Bitmap favicon);

        void onPageFinished(WebView webView, String url);

        void onReceivedTitle(WebView webView, String title);
    }

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener, the WebView loads every URL itself.
                return listener != null && listener.shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) listener.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A new request first answers the unfinished one with null, so the earlier page
                // callback is not left waiting.
                if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                if (fragment != null) {
                    fragment.startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
                } else {
                    // With no Fragment and a non-Activity context there is nowhere to receive the
                    // result, so the callback is dropped and false reports that it will not be
                    // invoked.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public void setOnWebViewClientListener(WebViewListener listener) {
        this.listener = listener;
    }

    /** 在 Fragment 中使用时设置（文件选择的结果回到该 Fragment），null 取消 */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** 宿主转发的 onActivityResult，把选择的文件交给网页 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) return;
        Uri[] result = null;
        // A cancelled picker, or one returning no data Uri, passes null, so the page gets no file.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        filePathCallback.onReceiveValue(result);
        // Cleared so a later request does not answer this callback a second time.
        filePathCallback = null;
    }

    /** 宿主转发的权限结果；文件选择不需要额外权限 */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
