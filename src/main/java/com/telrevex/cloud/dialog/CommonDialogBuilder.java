/*
 * Collects text, listeners and flags through chained setters, then builds and shows a transparent
 * AlertDialog from an inflated layout in show. show fills the title and content, picks either the
 * single-button row or the OK/Cancel row and hides the other, and applies the cancel settings.
 * Each button click first calls dismiss and then passes the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to the stored listener. dismiss closes the dialog only while
 * cancelOnTouchOutside is true, so that flag also decides whether button clicks close it.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class CommonDialogBuilder {

    private CharSequence title;
    private CharSequence content;

    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener okListener;

    private CharSequence cancelText;
    private CharSequence okText;

    private DialogInterface.OnDismissListener dismissListener;

    //cancel相关
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;

    //单个按钮模式
    private boolean singleButtonMode = false;

    /**
     * A null value leaves the content gravity as the layout sets it in two-button mode, or centres
     * it in single-button mode; true or false forces CENTER or START.
     */
    private Boolean gravityCenter = null;

    /**
     * Set by show and replaced on each call, so dismiss and the click handlers act on the most
     * recently shown dialog.
     */
    private AlertDialog dialog;

    /**
     * Any replacement layout must contain the same ids (title, content, btnOk, btnCancel,
     * btn_single), because show looks up all of them.
     */
    private int layoutId = R.layout.dialog_common_layout;

    public CommonDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CommonDialogBuilder setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public CommonDialogBuilder setCancelButton(CharSequence text,
                                               DialogInterface.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public CommonDialogBuilder setOkButton(CharSequence text,
                                           DialogInterface.OnClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public CommonDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public CommonDialogBuilder setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    public CommonDialogBuilder setGravityCenter(boolean center) {
        this.gravityCenter = center;
        return this;
    }

    /**
     * Shares okText and okListener with setOkButton, so whichever of the two is called last
     * supplies the text and listener.
     */
    public CommonDialogBuilder setSingleButton(CharSequence text,
                                               DialogInterface.OnClickListener listener) {
        this.singleButtonMode = true;
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public CommonDialogBuilder setPassThroughCallLayout() {
        this.layoutId = R.layout.dialog_pass_through_call_layout;
        return this;
    }

    public CommonDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Returns silently for a null or finishing activity, so no dialog is created and later dismiss
     * calls find none.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View layout = LayoutInflater.from(activity).inflate(layoutId, null, false);
        ((TextView) ViewUtil.findView(layout, R.id.title)).setText(title);

        TextView contentView = ViewUtil.findView(layout, R.id.content);
        contentView.setText(content);
        if (gravityCenter != null) {
            contentView.setGravity(gravityCenter ? Gravity.CENTER : Gravity.START);
        }

        TextView btnOk = ViewUtil.findView(layout, R.id.btnOk);
        TextView btnCancel = ViewUtil.findView(layout, R.id.btnCancel);
        TextView btnSingle = ViewUtil.findView(layout, R.id.btn_single);
        if (singleButtonMode) {
            if (gravityCenter == null) {
                //默认为居中显示
                contentView.setGravity(Gravity.CENTER);
            }
            // A null or empty text falls back to 确定.
            btnSingle.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
            btnSingle.setOnClickListener(this::onSingleClick);
            ((View) btnOk.getParent()).setVisibility(View.GONE);
        } else {
            btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
            btnOk.setOnClickListener(this::onOkClick);
            btnCancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
            btnCancel.setOnClickListener(this::onCancelClick);
            ((View) btnSingle.getParent()).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTransparent);
        builder.setView(layout);
        dialog = builder.create();
        dialog.setCancelable(cancelable);
        // Outside touches cancel only when the dialog is cancelable too; cancelable false with
        // cancelOnTouchOutside true gives false.
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
    }

    /**
     * Same steps as onOkClick: the listener runs after dismiss is requested, and it still receives
     * the dialog instance.
     */
    private void onSingleClick(View view) {
        dismiss();
        if (okListener != null) {
            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void onOkClick(View view) {
        dismiss();
        if (okListener != null) {
            okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Does nothing when cancelOnTouchOutside is false, so then button clicks leave the dialog
     * open; it also does nothing before show or once the dialog is already hidden.
     */
    public void dismiss() {
        if (!cancelOnTouchOutside) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
