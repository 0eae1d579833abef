/*
 * Wraps a ViewPager in a frame with a bottom-centred row of dot indicators and an optional timer
 * that advances pages. After setAdapter, updateIndicators must be called to build the dots and
 * decide whether looping mode applies. The page listener then keeps the selected dot in step, and
 * in looping mode it jumps without animation away from the first and last items once scrolling
 * settles. Auto play is a self-reposting Runnable that is created on attach, paused by touches and
 * visibility changes, and discarded on detach.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.AppUtils;
import com.telrevex.cloud.R;

/**
 * 带无限轮播功能的 ViewPager
 */
public class LoopViewPager extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private boolean autoPlay;
    /**
     * Delay in milliseconds between automatic page steps, passed straight to postDelayed; the
     * default is 3000.
     */
    private int interval;
    private AutoPlayTask autoPlayTask;
    /**
     * Set only by updateIndicators. When true, adapter positions are offset by one from dot
     * indices, and the items at 0 and count - 1 are left as soon as scrolling settles.
     */
    private boolean looping;

    public LoopViewPager(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the styleable array, so these indices must
        // follow the order in which the attributes are declared.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoopViewPager);
        boolean showIndicator = array.getBoolean(3, true);
        autoPlay = array.getBoolean(0, false); // 是否自动播放
        interval = array.getInteger(2, 3000); // 播放间隔
        int indicatorMarginBottom = array.getDimensionPixelSize(1, 0);
        array.recycle();

        // The pager is added first so the indicator row, added second, draws on top of it at the
        // bottom centre.
        viewPager = new ViewPager(context);
        addView(viewPager);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = indicatorMarginBottom;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        indicatorLayout = new LinearLayout(context);
        addView(indicatorLayout, lp);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // State 0 is the idle state, reached when a drag or animated scroll has
                    // settled. In looping mode an edge item is swapped without animation: with a
                    // count of 5, settling on 0 moves to 3 and settling on 4 moves to 1.
                    case 0:
                        if (looping) {
                            int count = viewPager.getAdapter().getCount();
                            int currentItem = viewPager.getCurrentItem();
                            if (currentItem == 0) {
                                viewPager.setCurrentItem(count - 2, false);
                            } else if (currentItem == count - 1) {
                                viewPager.setCurrentItem(1, false);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int childCount = indicatorLayout.getChildCount();
                // Convert the adapter position to a dot index and wrap anything outside the dots.
                // In looping mode with count 5 and three dots, position 4 becomes 3 and wraps to
                // 0, and position 0 becomes -1 and wraps to 2.
                if (looping) {
                    position -= 1;
                }
                if (position >= childCount) {
                    position = 0;
                } else if (position < 0) {
                    position = childCount - 1;
                }
                for (int i = 0; i < childCount; i++) {
                    indicatorLayout.getChildAt(i).setSelected(i == position);
                }
            }
        });
        if (!showIndicator) {
            indicatorLayout.setVisibility(GONE);
        }
    }

    /**
     * Setting the adapter neither rebuilds the dots nor sets looping, so updateIndicators must
     * follow it, and must run again whenever the adapter's count changes.
     */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    /**
     * 更新指示器
     */
    public void updateIndicators() {
        // The adapter is read without a null check, so one must be set first. Looping is taken
        // from a BaseBannerAdapter only when its count is above 1, and then the first and last
        // items get no dot. For count 5 in looping mode the dots cover items 1 to 3, and a plain
        // adapter with count 4 gets dots for 0 to 3.
        indicatorLayout.removeAllViews();
        LinearLayout.LayoutParams lplp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lplp.leftMargin = AppUtils.dp2px(getContext(), 10.0F);
        PagerAdapter adapter = viewPager.getAdapter();
        int startIndex = 0;
        int endIndex = adapter.getCount();
        if (adapter instanceof BaseBannerAdapter && endIndex > 1) {
            looping = ((BaseBannerAdapter) adapter).looping;
        } else {
            looping = false;
        }
        if (looping) {
            startIndex = 1;
        }
        if (startIndex != 0) {
            endIndex -= 1;
        }
        for (int i = startIndex; i < endIndex; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(getIndicator());
            // The first dot gets no left margin, so the 10dp gap falls only between dots.
            if (i > startIndex) {
                iv.setLayoutParams(lplp);
            }
            iv.setSelected(i == startIndex);
            indicatorLayout.addView(iv);
        }
        // Start on the first item that has a dot, without animation, matching the dot selected
        // above.
        viewPager.setCurrentItem(startIndex, false);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a task created on attach with autoPlay enabled is started or stopped here.
        if (autoPlayTask == null) {
            return;
        }
        if (visibility == VISIBLE) {
            autoPlayTask.start();
        } else {
            autoPlayTask.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            // Detach discards the task, so each attach creates a new one; start ignores a second
            // call while running.
            if (autoPlayTask == null) {
                autoPlayTask = new AutoPlayTask();
            }
            autoPlayTask.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoPlayTask != null) {
            switch (ev.getAction()) {
                // A finger down pauses auto play. Lifting it, or a cancelled gesture, restarts the full interval.
                case MotionEvent.ACTION_DOWN:
                    autoPlayTask.stop();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    autoPlayTask.start();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoPlayTask != null) {
            autoPlayTask.stop();
        }
        // With the task gone, the visibility and touch handlers do nothing until the next attach.
        autoPlayTask = null;
    }

    private class AutoPlayTask implements Runnable {
        /**
         * run returns early once this is false, so a stray callback neither scrolls nor reposts
         * itself.
         */
        volatile boolean running;

        public void start() {
            // Prevents a second pending callback, which would double the stepping rate.
            if (running) {
                return;
            }
            running = true;
            postDelayed(autoPlayTask, interval);
        }

        public void stop() {
            running = false;
            removeCallbacks(autoPlayTask);
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            scrollToNext();
            // Each run schedules the next one, so stepping continues until stop removes the
            // pending callback.
            postDelayed(autoPlayTask, interval);
        }

        private void scrollToNext() {
            if (viewPager.getAdapter() == null) {
                return;
            }
            // Steps forward with animation. In looping mode, landing on count - 1 is followed by
            // the idle jump to 1, so the next step continues from there.
            int count = viewPager.getAdapter().getCount();
            int currentItem = viewPager.getCurrentItem();
            // 到最后一页时回到第一页
            currentItem = currentItem >= count - 1 ? 0 : currentItem + 1;
            viewPager.setCurrentItem(currentItem);
        }
    }


    /**
     * Builds a fresh selector for each dot, using 7dp circles that are dark when selected and
     * white otherwise. The selected state is added first because a StateListDrawable uses the
     * first matching entry, and the empty state set matches any state.
     */
    private Drawable getIndicator() {
        int size = AppUtils.dp2px(getContext(), 7.0F);
        StateListDrawable selector = new StateListDrawable();

        ShapeDrawable selectedDrawable = new ShapeDrawable(new OvalShape());
        selectedDrawable.getPaint().setColor(0xff373e4e);
        selectedDrawable.setIntrinsicWidth(size);
        selectedDrawable.setIntrinsicHeight(size);
        selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        ShapeDrawable normalDrawable = new ShapeDrawable(new OvalShape());
        normalDrawable.getPaint().setColor(0xffffffff);
        normalDrawable.setIntrinsicWidth(size);
        normalDrawable.setIntrinsicHeight(size);
        selector.addState(new int[0], normalDrawable);

        return selector;
    }
}
