package com.telrevex.cloud.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telrevex.cloud.dialog.ProgressDialogHelper;
import com.telrevex.cloud.widget.ToolBar;

import io.reactivex.disposables.Disposable;

/**
 * Fragment 基类：视图为标题栏 + getLayoutId() 的布局，并由 ButterKnife 绑定。
 * 标题栏在第一次 getToolBar() 时才显示，不用它的页面没有标题栏。
 */
public abstract class BaseFragment extends Fragment implements EventBus.EventListener {

    private ToolBar toolBar;
    private boolean toolBarShown;
    private ProgressDialog progressDialog;
    private Disposable eventDisposable;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        toolBar = new ToolBar(getContext());
        toolBar.setDisplayHomeAsUpEnabled(false);
        toolBar.setVisibility(toolBarShown ? View.VISIBLE : View.GONE);
        toolBar.setOnClickListener(this::onToolBarClick);
        root.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = inflater.inflate(getLayoutId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ButterKnife.bind(this, root);
        return root;
    }

    /**
     * The fragments treat the toolbar's left view (back arrow or left icon) as their "right" action
     * and the right view as their "left" action: WebFragment goes back in the page from
     * onRightActionClick, EvidListFragment's left icon opens the wait-apply list there (its right
     * text opens the batch screen from onLeftActionClick), and HomeFragment's right message icon
     * opens messages from onLeftActionClick.
     */
    private void onToolBarClick(View v) {
        if (v.getId() == android.R.id.home) {
            onRightActionClick(v);
        } else if (v == toolBar.getTitleView()) {
            onTitleClick(v);
        } else {
            onLeftActionClick(v);
        }
    }

    public ToolBar getToolBar() {
        if (!toolBarShown) {
            toolBarShown = true;
            if (toolBar != null) toolBar.setVisibility(View.VISIBLE);
        }
        return toolBar;
    }

    protected void onLeftActionClick(View v) {
    }

    protected void onRightActionClick(View v) {
    }

    protected void onTitleClick(View v) {
    }

    /** 宿主转发的触摸事件，返回 true 表示已处理 */
    public boolean onInterceptTouch(MotionEvent event) {
        return false;
    }

    public void showProgress(CharSequence msg) {
        dismissProgress();
        progressDialog = ProgressDialogHelper.show(getActivity(), msg);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void bindRxBus() {
        if (eventDisposable == null || eventDisposable.isDisposed()) {
            eventDisposable = EventBus.getInstance().subscribe(this);
        }
    }

    @Override
    public void onEvent(int what, Object data) {
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.unsubscribe(eventDisposable);
        super.onDestroy();
    }
}
