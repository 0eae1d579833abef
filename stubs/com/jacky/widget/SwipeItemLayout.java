// Stands in for com.jacky.widget.SwipeItemLayout (jacky library, not served by any registry): a list item root whose
// first child is the content and whose second child is a menu that a swipe to the left reveals. One item is open at
// a time; handleTouchEvent closes it when a touch starts outside it.
package com.jacky.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class SwipeItemLayout extends ViewGroup {
    private static WeakReference<SwipeItemLayout> openedItem;

    private boolean canSwipe = true;
    private int offset; // how far the menu is revealed, 0..menu width
    private final int touchSlop;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
        if (!canSwipe) close();
    }

    public boolean isOpen() {
        return offset > 0;
    }

    public void close() {
        setOffset(0);
    }

    /**
     * Closes the open item unless ev is a touch starting inside it; a null ev closes it in any case.
     * ev is in screen coordinates (as an Activity's dispatchTouchEvent gets it).
     */
    public static void handleTouchEvent(ViewGroup list, MotionEvent ev) {
        SwipeItemLayout item = openedItem == null ? null : openedItem.get();
        if (item == null || !item.isOpen()) return;
        if (ev == null) {
            item.close();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int[] location = new int[2];
            item.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + item.getWidth(), location[1] + item.getHeight());
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) item.close();
        }
    }

    private View menu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int menuWidth() {
        View menu = menu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    private void setOffset(int value) {
        int newOffset = Math.max(0, Math.min(value, menuWidth()));
        if (newOffset == offset) return;
        offset = newOffset;
        if (offset > 0) {
            SwipeItemLayout other = openedItem == null ? null : openedItem.get();
            if (other != null && other != this) other.close();
            openedItem = new WeakReference<>(this);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getMeasuredHeight() != height) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.layout(-offset, 0, width - offset, content.getMeasuredHeight());
        }
        View menu = menu();
        if (menu != null) {
            menu.layout(width - offset, 0, width - offset + menu.getMeasuredWidth(), menu.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (canSwipe && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(downOffset - (int) (ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setOffset(offset > menuWidth() / 2 ? menuWidth() : 0);
                break;
            default:
                break;
        }
        return true;
    }
}
