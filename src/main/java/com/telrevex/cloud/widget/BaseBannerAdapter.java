/*
 * Turns a data array into ViewPager pages, with getCount and getItem applying the same looping
 * layout; subclasses build each page in createItemView from the pager position, and getItem
 * resolves that same position to its item.
 */
package com.telrevex.cloud.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 轮播图适配器。looping 且多于 1 项时首尾各多一页：第 0 页是最后一项，第 n+1 页是第一项。
 */
public abstract class BaseBannerAdapter<T> extends PagerAdapter {

    public boolean looping;
    private T[] data;

    public BaseBannerAdapter(boolean looping) {
        this.looping = looping;
    }

    public void setData(T[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private int getRealCount() {
        return data == null ? 0 : data.length;
    }

    /** 按页面位置取数据项 */
    public T getItem(int pagerPos) {
        int n = getRealCount();
        if (looping && n > 1) {
            if (pagerPos == 0) return data[n - 1];
            if (pagerPos == n + 1) return data[0];
            // With three items, pages 0 to 4 show items 2, 0, 1, 2, 0, so each end page copies the
            // item at the opposite end.
            return data[pagerPos - 1];
        }
        return data[pagerPos];
    }

    public abstract View createItemView(ViewGroup container, int position);

    @Override
    public int getCount() {
        int n = getRealCount();
        return looping && n > 1 ? n + 2 : n;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createItemView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager rebuild every existing page after setData notifies a change, so new data
        // appears at once.
        return POSITION_NONE;
    }
}
