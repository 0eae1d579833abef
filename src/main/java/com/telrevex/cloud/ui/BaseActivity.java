/*
 * Wraps each screen's layout under a ToolBar, binds ButterKnife views and then calls initViews, so
 * subclasses can use bound fields and getToolBar there. A layout ID of 0 yields an empty View, and
 * needsToolBar returning false drops the ToolBar. ToolBar clicks send the home view to
 * onBackPressed and other views, except the title, to onRightActionClick. Each instance holds one
 * progress dialog and one EventBus subscription, and both are released in onDestroy.
 */
package com.telrevex.cloud.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telrevex.cloud.dialog.ProgressDialogHelper;
import com.telrevex.cloud.widget.ToolBar;

import io.reactivex.disposables.Disposable;

/**
 * 所有界面的基类：内容为标题栏 + getLayoutId() 的布局，ButterKnife 绑定后调用 initViews。
 */
public abstract class BaseActivity extends AppCompatActivity implements EventBus.EventListener {

    private ToolBar toolBar;
    private ProgressDialog progressDialog;
    private Disposable eventDisposable;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because AppCompat installs its own factory there, and an
        // inflater accepts only one factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new TintLayoutFactory(this));
        super.onCreate(savedInstanceState);
        View content = getLayoutId() == 0 ? new View(this) : getLayoutInflater().inflate(getLayoutId(), null);
        if (needsToolBar()) {
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            toolBar = new ToolBar(this);
            toolBar.setTitle(getTitle());
            toolBar.setOnClickListener(this::onToolBarClick);
            root.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1 lets the content fill whatever space the ToolBar leaves.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        } else {
            setContentView(content);
        }
        ButterKnife.bind(this);
        initViews(savedInstanceState);
    }

    private void onToolBarClick(View v) {
        if (v.getId() == android.R.id.home) {
            onBackPressed();
        } else if (v != toolBar.getTitleView()) {
            onRightActionClick(v);
        }
    }

    /** 返回 false 时不显示标题栏 */
    public boolean needsToolBar() {
        return true;
    }

    /**
     * Returns null when needsToolBar is false, since the ToolBar is then never created.
     */
    public ToolBar getToolBar() {
        return toolBar;
    }

    /** 标题栏右侧文字/图标的点击 */
    protected void onRightActionClick(View v) {
    }

    public BaseActivity self() {
        return this;
    }

    public void showProgress(CharSequence msg) {
        // Any earlier dialog is closed first, so at most one is held.
        dismissProgress();
        progressDialog = ProgressDialogHelper.show(this, msg);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** 订阅 EventBus，事件经 onEvent 送达，onDestroy 时取消 */
    public void bindRxBus() {
        // Subscribes again only when no live subscription exists, so repeated calls add no
        // duplicate listener.
        if (eventDisposable == null || eventDisposable.isDisposed()) {
            eventDisposable = EventBus.getInstance().subscribe(this);
        }
    }

    @Override
    public void onEvent(int what, Object data) {
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        EventBus.unsubscribe(eventDisposable);
        super.onDestroy();
    }
}
