/*
 * getItemOffsets reserves the same gap beside and below each RecyclerView child, and onDraw fills
 * exactly that gap by setting bounds on the single drawable and drawing it twice per visible
 * child.
 */
package com.telrevex.cloud.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每个子项的右侧画 horizontalSize 宽、下方画 verticalSize 高的线。
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int horizontalSize;
    private final int verticalSize;

    public ColorDividerDecoration(Drawable divider, int horizontalSize, int verticalSize) {
        this.divider = divider;
        this.horizontalSize = horizontalSize;
        this.verticalSize = verticalSize;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applied to every child alike, so items in the last column and last row get a gap too.
        outRect.set(0, 0, horizontalSize, verticalSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            // Adding horizontalSize makes the bottom strip cover the corner where both gaps meet,
            // and the right strip spans from the margin edge to here; for example, right 100,
            // margin 4 and size 2 give a strip from 104 to 106.
            int right = child.getRight() + lp.rightMargin + horizontalSize;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // 下方
            divider.setBounds(left, bottom, right, bottom + verticalSize);
            divider.draw(c);
            // 右侧
            divider.setBounds(child.getRight() + lp.rightMargin, top, right, bottom);
            divider.draw(c);
        }
    }
}
