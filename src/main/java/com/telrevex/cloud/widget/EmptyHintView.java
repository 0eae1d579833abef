/*
 * Placeholder shown for empty content: an icon, an upper hint line, an optional lower hint line
 * and an optional bottom icon, inflated from a fixed layout into this FrameLayout. Text, colours,
 * text sizes, icon and bottom-icon visibility come from the EmptyHintView styled attributes when
 * the view is built, and the public setters change the icon, texts and icon visibility afterwards.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class EmptyHintView extends FrameLayout {
    private ImageView iconView;
    private TextView upHintView;
    private TextView downHintView;
    private ImageView bottomIconView;

    public EmptyHintView(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public EmptyHintView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        setId(R.id.empty_hint_view);
        // Attributes are read by index from the styleable array, and the array is recycled before
        // the values are applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyHintView);
        String upHint = a.getString(5);
        String downHint = a.getString(1);
        int upColor = a.getColor(6, 0xFF404040);
        int downColor = a.getColor(2, 0xFF404040);
        // A size of 0 means the attribute was absent, and the checks below then keep the layout's
        // own text size.
        int upTextSize = a.getDimensionPixelSize(7, 0);
        int downTextSize = a.getDimensionPixelSize(3, 0);
        // Falls back to a built-in mipmap when no icon attribute is given.
        int iconResId = a.getResourceId(0, R.mipmap.ic_tip3);
        boolean showBottomIcon = a.getBoolean(4, true);
        a.recycle();

        // Attaching with this view as parent puts the layout's children inside it so they can be
        // found by id.
        LayoutInflater.from(context).inflate(R.layout.empty_hint_view_layout, this, true);
        iconView = ViewUtil.findView(this, R.id.iv_hint);
        upHintView = ViewUtil.findView(this, R.id.tv_up_hint);
        downHintView = ViewUtil.findView(this, R.id.tv_down_hint);
        bottomIconView = ViewUtil.findView(this, R.id.iv_bottom_hint);

        // An empty or absent upper hint keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(upHint)) {
            upHintView.setText(upHint);
        }
        upHintView.setTextColor(upColor);
        if (upTextSize != 0) {
            upHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, upTextSize);
        }

        // The lower line is shown only when a hint is given, and hidden otherwise.
        if (!TextUtils.isEmpty(downHint)) {
            downHintView.setText(downHint);
            downHintView.setVisibility(View.VISIBLE);
        }
        else {
            downHintView.setVisibility(View.GONE);
        }
        downHintView.setTextColor(downColor);
        if (downTextSize != 0) {
            downHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, downTextSize);
        }

        // A resource id of 0 leaves the layout's icon unchanged.
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
        // The bottom icon is shown by default, when the attribute is absent.
        bottomIconView.setVisibility(showBottomIcon ? VISIBLE : GONE);
    }

    //**********************************************************************************************
    // self method

    public void setImageHint(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setUpText(CharSequence text) {
        // Non-empty text makes the line visible, but empty or null text never hides it; it only
        // clears the text.
        if (! TextUtils.isEmpty(text)) {
            upHintView.setVisibility(View.VISIBLE);
        }
        upHintView.setText(text);
    }

    public void setDownText(CharSequence text) {
        // Like setUpText: this can reveal a lower line that was hidden for lack of a hint, but
        // never hides it again.
        if (! TextUtils.isEmpty(text)) {
            downHintView.setVisibility(View.VISIBLE);
        }
        downHintView.setText(text);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setImageHintVisible(int visible) {
        iconView.setVisibility(visible);
    }
}
