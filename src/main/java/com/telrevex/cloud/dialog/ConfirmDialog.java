/*
 * A two-button confirmation dialog whose texts and listeners are set with chainable setters before
 * it is shown. onCreate applies them to the inflated layout, using default title and button labels
 * when a text is empty and hiding the message and tip views when theirs is empty. Each button
 * dismisses the dialog first, then calls its listener if one is set.
 */
package com.telrevex.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;

import app.util.ViewUtil;

public class ConfirmDialog extends android.support.v7.app.AlertDialog {

    private CharSequence titleText;
    private CharSequence tipText;
    private CharSequence contentText;
    private CharSequence leftText;
    private CharSequence rightText;

    private DialogInterface.OnClickListener leftListener;
    private DialogInterface.OnClickListener rightListener;

    /**
     * The empty title makes onCreate use the default title.
     */
    public ConfirmDialog(@NonNull Context context) {
        this(context, "");
    }

    public ConfirmDialog(@NonNull Context context, String title) {
        super(context);
        titleText = title;
    }

    /**
     * Field values are read only here, so setters take effect only if they are called before the
     * dialog is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dial_setting_dialog);

        TextView titleView = ViewUtil.findView(this, R.id.tv_title);
        TextView tv_content = ViewUtil.findView(this, R.id.tv_content);
        TextView tv_left = ViewUtil.findView(this, R.id.tv_left);
        TextView tv_right = ViewUtil.findView(this, R.id.tv_right);
        TextView contentTipsView = ViewUtil.findView(this, R.id.tv_content_tips);

        titleView.setText(TextUtils.isEmpty(titleText) ? "提示" : titleText);
        contentTipsView.setVisibility(TextUtils.isEmpty(tipText) ? View.GONE : View.VISIBLE);
        contentTipsView.setText(tipText);

        tv_content.setVisibility(TextUtils.isEmpty(contentText) ? View.GONE : View.VISIBLE);
        tv_content.setText(contentText);

        tv_left.setText(TextUtils.isEmpty(leftText) ? "取消" : leftText);
        tv_left.setOnClickListener(this::onLeftClick);
        tv_right.setText(TextUtils.isEmpty(rightText) ? "确定" : rightText);
        tv_right.setOnClickListener(this::onRightClick);
    }

    /**
     * The dialog is dismissed before the listener runs, and the listener receives BUTTON_NEGATIVE.
     */
    private void onLeftClick(View view) {
        dismiss();

        if (leftListener != null)
            leftListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    private void onRightClick(View view) {
        dismiss();

        if (rightListener != null)
            rightListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * A null or empty content or tip hides the matching view.
     */
    public ConfirmDialog setMessage(CharSequence content, CharSequence tips) {
        this.contentText = content;
        this.tipText = tips;
        return this;
    }

    /**
     * A null or empty text keeps the default label, and a null listener makes the button only
     * dismiss the dialog.
     */
    public ConfirmDialog setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
        return this;
    }

    public ConfirmDialog setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        return this;
    }
}
