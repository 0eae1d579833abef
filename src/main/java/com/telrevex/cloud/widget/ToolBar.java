/*
 * The constructor builds every child in code at a fixed 48 dp height with framework ids (home,
 * title, button1, icon), so one shared click listener can tell them apart with getId. The two
 * right-hand views share one right-aligned slot, and the setters keep at most one of them visible.
 * The left view shows either the tinted back arrow kept in homeAsUp or an icon set by
 * setLeftImage.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.content.ContextCompat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回/图标 (id android.R.id.home)，居中标题，右侧文字或图标。
 * setOnClickListener 设置的监听接收这几个子控件的点击。
 */
public class ToolBar extends RelativeLayout {

    public static final int COLOR_BACKGROUND = Color.parseColor("#3FC2FF");

    private ImageView leftView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightImageView;
    /**
     * Kept so setDisplayHomeAsUpEnabled can put the arrow back after setLeftImage has replaced it.
     */
    private Drawable homeAsUp;

    public ToolBar(Context context) {
        this(context, null);
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(COLOR_BACKGROUND);
        int height = dp(48);
        int pad = dp(12);

        leftView = new ImageView(context);
        leftView.setId(android.R.id.home);
        leftView.setScaleType(ImageView.ScaleType.CENTER);
        leftView.setPadding(pad, 0, pad, 0);
        homeAsUp = ContextCompat.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        if (homeAsUp != null) {
            // mutate() gives this drawable its own state, so the white tint does not change other
            // uses of the same resource.
            homeAsUp = DrawableCompat.wrap(homeAsUp.mutate());
            DrawableCompat.setTint(homeAsUp, Color.WHITE);
        }
        leftView.setImageDrawable(homeAsUp);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, lp);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // Caps the title at screen width minus 160 dp, leaving 80 dp on each side for the side
        // views; a 1080 px screen at density 3 allows 1080 - 480 = 600 px.
        titleView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels - dp(160));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);

        rightTextView = new TextView(context);
        rightTextView.setId(android.R.id.button1);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(pad, 0, pad, 0);
        rightTextView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightTextView, lp);

        rightImageView = new ImageView(context);
        rightImageView.setId(android.R.id.icon);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER);
        rightImageView.setPadding(pad, 0, pad, 0);
        rightImageView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        // Same right-aligned slot as the text view; the setters below hide one whenever the other
        // gets content.
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightImageView, lp);
    }

    private int dp(float dp) {
        // Converts dp to pixels and truncates, so 12 dp at density 2.625 gives 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /** null 或空文字隐藏右侧文字 */
    public void setRightText(CharSequence text) {
        rightTextView.setText(text);
        // Empty text hides only this view and leaves the image as it was; non-empty text takes the
        // slot from the image.
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(text)) rightImageView.setVisibility(GONE);
    }

    public void setRightImage(@DrawableRes int resId) {
        rightImageView.setImageResource(resId);
        // Resource id 0 hides the icon; any other id shows it and hides the right text.
        rightImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
        if (resId != 0) rightTextView.setVisibility(GONE);
    }

    /** 左侧显示该图标（代替返回箭头） */
    public void setLeftImage(@DrawableRes int resId) {
        leftView.setImageResource(resId);
        leftView.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        // Enabling restores the stored arrow even after setLeftImage changed the icon; disabling
        // only hides the view.
        if (enabled) leftView.setImageDrawable(homeAsUp);
        leftView.setVisibility(enabled ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes to the four children and not to the bar, so the bar itself gets no
        // click listener from this call.
        leftView.setOnClickListener(l);
        titleView.setOnClickListener(l);
        rightTextView.setOnClickListener(l);
        rightImageView.setOnClickListener(l);
    }
}
