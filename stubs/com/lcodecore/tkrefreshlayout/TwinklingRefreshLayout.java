// Stands in for com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout (tkrefreshlayout, not served by any registry):
// holds one scrolling child; pulling down at the top calls onRefresh, pulling up at the end calls onLoadMore when
// load-more is on. The child follows the finger; there is no header or footer view.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private final float headerHeight;
    private float downY;
    private int dragDirection; // 1 pulling down, -1 pulling up, 0 none

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = 80 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Starts a refresh as if pulled down: onRefresh runs on the next main-loop turn. */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                doRefresh();
            }
        });
    }

    public void finishRefreshing() {
        refreshing = false;
        resetChild();
        if (listener != null) listener.onFinishRefresh();
    }

    public void finishLoadmore() {
        loadingMore = false;
        resetChild();
    }

    private void doRefresh() {
        if (refreshing) return;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
    }

    private void doLoadMore() {
        if (loadingMore) return;
        loadingMore = true;
        if (listener != null) listener.onLoadMore(this);
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * In this stub, the child jumps straight back to its resting place with no animation, while
     * the library's TwinklingRefreshLayout animates the return.
     */
    private void resetChild() {
        View child = child();
        if (child != null) child.setTranslationY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = child();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (child == null || refreshing || loadingMore) break;
                if (dy > touchSlop && enableRefresh && !child.canScrollVertically(-1)) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && enableLoadmore && !child.canScrollVertically(1)) {
                    dragDirection = -1;
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == 0) return super.onTouchEvent(ev);
        View child = child();
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float offset = dragDirection > 0 ? Math.max(0, Math.min(dy / 2, headerHeight * 1.5f))
                        : Math.min(0, Math.max(dy / 2, -headerHeight));
                if (child != null) child.setTranslationY(offset);
                if (dragDirection > 0 && listener != null) listener.onPullingDown(this, offset / headerHeight);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = dragDirection;
                dragDirection = 0;
                boolean far = Math.abs(dy / 2) >= headerHeight / 2 && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (direction > 0) {
                    if (listener != null) listener.onPullingDown(this, 0);
                    if (far) doRefresh(); else resetChild();
                } else {
                    if (far) doLoadMore(); else resetChild();
                }
                return true;
            default:
                return true;
        }
    }
}
