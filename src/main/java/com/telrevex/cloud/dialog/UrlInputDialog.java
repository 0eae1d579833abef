/*
 * Asks for a URL in a custom-layout dialog with confirm, cancel and an optional scan button. The
 * setters only store the title, text and listeners, and onCreate applies them to the views when
 * the dialog is first shown. The trimmed input is read through getText. Confirm leaves dismissal
 * to its listener, while cancel always dismisses.
 */
package com.telrevex.cloud.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class UrlInputDialog extends android.support.v7.app.AlertDialog {
  private DialogInterface.OnClickListener positiveListener, negativeListener, scanListener;
  private CharSequence title, hint, positiveText, negativeText, text;
  EditText input;

  public UrlInputDialog(@NonNull Context context) {
    this(context, "");
  }

  public UrlInputDialog(@NonNull Context context, CharSequence title) {
    super(context);
    setTitle(title);
  }

  /**
   * Only stores the title; onCreate applies it to the layout's own title view instead of the
   * standard dialog title.
   */
  @Override public void setTitle(CharSequence title) {
    this.title = title;
  }

  /**
   * Before onCreate the text is kept for later; afterwards it is also written into the field.
   */
  public UrlInputDialog setText(CharSequence text) {
    this.text = text;
    this.hint = hint;
    if (input != null) {
      input.setText(text);
    }
    return this;
  }

  public UrlInputDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.negativeText = text;
    this.negativeListener = listener;
    return this;
  }

  public UrlInputDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.positiveText = text;
    this.positiveListener = listener;
    return this;
  }

  public UrlInputDialog setScanListener(DialogInterface.OnClickListener listener) {
    this.scanListener = listener;
    return this;
  }

  /**
   * Needs onCreate to have run, because input is only assigned there.
   */
  public String getText() {
    return input.getText().toString().trim();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_web_url_layout);
    // AlertDialog may set this flag, which keeps the soft keyboard from appearing; clearing it and
    // requesting an always-visible input state lets the keyboard open for the field.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    TextView titleTv = ViewUtil.findView(this, R.id.title);
    if (!TextUtils.isEmpty(title)) {
      titleTv.setText(title);
    }

    input = ViewUtil.findView(this, R.id.content);
    input.setText(text);
    if (!TextUtils.isEmpty(text)) {
      // Places the cursor after any preset text.
      input.setSelection(text.length());
    }
    input.setFocusable(true);
    input.setFocusableInTouchMode(true);

    TextView posTv = ViewUtil.findView(this, R.id.btnOk);
    TextView negTv = ViewUtil.findView(this, R.id.btnCancel);
    View scan = ViewUtil.findView(this, R.id.ivWebScan);

    posTv.setText(TextUtils.isEmpty(positiveText) ? "确定" : positiveText);
    posTv.setOnClickListener(v -> onPositiveClick(v));
    negTv.setText(TextUtils.isEmpty(negativeText) ? "取消" : negativeText);
    negTv.setOnClickListener(v -> onNegativeClick(v));

    // The scan icon shows only when a scan listener was set before the dialog was created.
    scan.setVisibility(scanListener == null ? View.GONE : View.VISIBLE);
    scan.setOnClickListener(v -> onScanClick(v));
  }

  /**
   * Does not dismiss, so the listener can check the input and keep the dialog open.
   */
  private void onPositiveClick(View view) {
    if (positiveListener != null) {
      positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }
  }

  private void onNegativeClick(View view) {
    if (negativeListener != null) {
      negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }
    dismiss();
  }

  private void onScanClick(View view) {
    // The scan listener receives BUTTON_POSITIVE as its which value.
    if (scanListener != null) {
      scanListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }
  }
}
