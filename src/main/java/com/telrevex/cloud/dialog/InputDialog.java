/*
 * AlertDialog with a custom layout holding a title, one text field and two buttons, configured
 * through chained setters. The stored settings are only applied in onCreate, so they must be set
 * before the dialog first shows. getInputText reads the field afterwards, trimmed. A button click
 * calls the matching listener and then dismisses the dialog, unless dismissOnClick is false.
 */
package com.telrevex.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class InputDialog extends AlertDialog {

    private CharSequence titleText;
    /**
     * Default limit is 50 characters, with this message passed to the length filter;
     * setMaxLengthAndPlaceholder replaces both.
     */
    private CharSequence placeholderText = "请输入50字符以内的证据名称";
    private int maxLength = 50;
    private CharSequence hintText;
    private CharSequence initialText;
    private CharSequence okText;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;
    private boolean multiLine;
    private boolean dismissOnClick = true;

    public InputDialog(@NonNull Context context, CharSequence title) {
        super(context);
        setTitle(title);
    }

    public InputDialog(@NonNull Context context) {
        this(context, "");
    }

    @Override
    public void setTitle(CharSequence title) {
        this.titleText = title;
    }

    public InputDialog setTextAndHint(CharSequence text, CharSequence hint) {
        initialText = text;
        hintText = hint;
        return this;
    }

    public InputDialog setDismissOnClick(boolean dismiss) {
        dismissOnClick = dismiss;
        return this;
    }

    public InputDialog setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        return this;
    }

    public InputDialog setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public InputDialog setOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
        okText = text;
        okListener = listener;
        return this;
    }

    /**
     * 设置输入的字串长度限制
     *
     * @param length      字串长度，0表示不限制长度
     * @param placeholder 长度过滤器使用的提示语
     * @return this
     */
    public InputDialog setMaxLengthAndPlaceholder(int length, CharSequence placeholder) {
        maxLength = length;
        placeholderText = placeholder;
        return this;
    }

    public String getInputText() {
        // inputField is assigned in onCreate, so this must only be called after the dialog has
        // been created; leading and trailing whitespace is dropped.
        return inputField.getText().toString().trim();
    }

    EditText inputField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_layout);
        Window window = getWindow();
        // Clearing this flag lets the EditText bring up the soft keyboard inside the AlertDialog,
        // and the soft-input mode opens the keyboard as soon as the dialog appears.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ((TextView) (ViewUtil.findView(this, R.id.title))).setText(titleText);
        inputField = ViewUtil.findView(this, R.id.content);
        inputField.setHint(hintText);
        inputField.setText(initialText);
        if (!TextUtils.isEmpty(initialText)) {
            // Places the cursor after any prefilled text.
            inputField.setSelection(inputField.getText().length());
        }
        // A limit of 0 keeps only the illegal-character filter; otherwise that filter is combined
        // with a length filter of maxLength.
        if (maxLength == 0) {
            AppUtils.setIllegalCharFilter(inputField);
        } else {
            inputField.setFilters(new InputFilter[]{AppUtils.createIllegalCharFilter(),
                    AppUtils.createLengthFilter(maxLength, placeholderText)});
        }
        // Multi-line fields start five lines tall; otherwise the field is restricted to one line.
        if (multiLine)
            inputField.setMinLines(5);
        else
            inputField.setSingleLine();
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);

        TextView btnOk = ViewUtil.findView(this, R.id.btnOk);
        TextView btnCancel = ViewUtil.findView(this, R.id.btnCancel);
        // Empty or unset labels fall back to the default OK and Cancel texts.
        btnOk.setText(TextUtils.isEmpty(okText) ? "确定" : okText);
        btnOk.setOnClickListener(this::onOkClicked);
        btnCancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        btnCancel.setOnClickListener(this::onCancelClicked);
    }

    private void onOkClicked(View v) {
        // The listener gets this dialog and BUTTON_POSITIVE before any dismiss; with
        // dismissOnClick false the dialog stays open and closing is left to the caller.
        if (okListener != null)
            okListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        if (dismissOnClick)
            dismiss();
    }

    private void onCancelClicked(View v) {
        // Same order as the OK button, but reporting BUTTON_NEGATIVE.
        if (cancelListener != null)
            cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        if (dismissOnClick)
            dismiss();
    }

}
