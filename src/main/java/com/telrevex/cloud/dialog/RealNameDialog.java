/*
 * Builds and shows a dialog with a title, a message, up to four buttons and an optional four-step
 * progress bar. The setters only store values. show inflates a new layout, fills it from those
 * values and creates a fresh Dialog, which the click handlers dismiss before reporting the click.
 * Buttons with empty text are hidden, and the step bar comes from an inner adapter that colors
 * steps before the highlight index as done.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class RealNameDialog {

    private CharSequence title;
    private CharSequence message;
    // extra 对应 tvLeft、tvRight 两个文字按钮
    private CharSequence leftText, rightText;
    private CharSequence extraLeftText, extraRightText;
    /**
     * Defaults to 0, which shows the step bar with no step completed; a negative value hides the
     * bar.
     */
    private int highlightIndex;
    private DialogInterface.OnClickListener leftListener, rightListener;
    private DialogInterface.OnClickListener extraLeftListener, extraRightListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Replaced on every show call, so the click handlers dismiss and report whichever dialog was
     * shown last.
     */
    private Dialog dialog;

    public RealNameDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public RealNameDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public RealNameDialog setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        leftText = text;
        leftListener = listener;
        return this;
    }

    public RealNameDialog setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        rightText = text;
        rightListener = listener;
        return this;
    }

    public RealNameDialog setExtraLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        extraLeftText = text;
        extraLeftListener = listener;
        return this;
    }

    public RealNameDialog setExtraRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        extraRightText = text;
        extraRightListener = listener;
        return this;
    }

    /**
     * 如果索引小于0，不显示步骤条
     *
     * @param index 小于该索引的步骤显示为已完成
     * @return this
     */
    public RealNameDialog setHighlightIndex(int index) {
        highlightIndex = index;
        return this;
    }

    public RealNameDialog setOnDismissListener(DialogInterface.OnDismissListener l) {
        dismissListener = l;
        return this;
    }

    public void show(Activity context) {
        // A null or finishing activity returns before any view or dialog is created.
        if (context == null || context.isFinishing())
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_org_real_name, null);
        TextView tvTitle = ViewUtil.findView(view, R.id.title);
        TextView tvContent = ViewUtil.findView(view, R.id.content);
        RecyclerView recyclerView = ViewUtil.findView(view, R.id.recycler_view);
        Button leftView = ViewUtil.findView(view, R.id.left);
        Button rightView = ViewUtil.findView(view, R.id.right);
        TextView extraLeftView = ViewUtil.findView(view, R.id.tvLeft);
        TextView extraRightView = ViewUtil.findView(view, R.id.tvRight);

        // An empty title or message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);
        if (!TextUtils.isEmpty(message))
            tvContent.setText(message);
        // Buttons without text are hidden rather than shown blank.
        setTextOrHide(leftView, leftText);
        setTextOrHide(rightView, rightText);
        setTextOrHide(extraLeftView, extraLeftText);
        setTextOrHide(extraRightView, extraRightText);

        // Index 2, for example, marks the first two steps done and leaves steps 3 and 4 gray and
        // numbered.
        if (highlightIndex >= 0) {
            String[] strings = {"主账号实名认证", "添加子账号", "子账号实名认证", "子账户登录取证"};
            AccountListAdapter adapter = new AccountListAdapter(context);
            adapter.setData(strings);
            adapter.setHighlightIndex(highlightIndex);
            // One grid column per step puts all four steps in a single row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, strings.length));
            recyclerView.setAdapter(adapter);

        } else {
            recyclerView.setVisibility(View.GONE);
        }

        leftView.setOnClickListener(this::onLeftClicked);
        rightView.setOnClickListener(this::onRightClicked);
        extraLeftView.setOnClickListener(this::onExtraLeftClicked);
        extraRightView.setOnClickListener(this::onExtraRightClicked);

        // A Dialog themed with DialogTransparent hosts the inflated view; the dismiss listener is
        // attached only when one was set.
        dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(view);
        if (dismissListener != null)
            dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    private void onLeftClicked(View v) {
        // The dialog is dismissed before the listener runs, so the listener receives a dialog that
        // is already closed. Left-side buttons report BUTTON_POSITIVE and right-side ones
        // BUTTON_NEGATIVE, so the which value alone does not tell main and extra buttons apart.
        dialog.dismiss();
        dispatchClick(leftListener, DialogInterface.BUTTON_POSITIVE);
    }

    private void onRightClicked(View v) {
        dialog.dismiss();
        dispatchClick(rightListener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void onExtraLeftClicked(View v) {
        dialog.dismiss();
        dispatchClick(extraLeftListener, DialogInterface.BUTTON_POSITIVE);
    }

    private void onExtraRightClicked(View v) {
        dialog.dismiss();
        dispatchClick(extraRightListener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void dispatchClick(DialogInterface.OnClickListener listener, int which) {
        // A button with no listener just closes the dialog.
        if (listener != null)
            listener.onClick(dialog, which);
    }

    private void setTextOrHide(TextView view, CharSequence text) {
        if (!TextUtils.isEmpty(text))
            view.setText(text);
        else
            view.setVisibility(View.GONE);
    }

    class AccountListAdapter extends com.jacky.widget.RecyclerAdapter<String> {

        /**
         * Starts at -1, where every position counts as pending, until show sets the real index.
         */
        private int highlightIndex = -1;
        Activity context;

        AccountListAdapter(Activity ctx) {
            super();
            context = ctx;
        }

        private void setHighlightIndex(int index) {
            highlightIndex = index;
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(context).inflate(R.layout.dialog_org_real_name_item, parent, false);
        }

        @Override
        public void onBindItem(com.jacky.widget.RecyclerHolder holder, String items, int position) {
            TextView posView = holder.getTextView(R.id.item_pos);
            TextView textView = holder.getTextView(R.id.item_text);
            View line1 = holder.getView(R.id.line1);
            View line2 = holder.getView(R.id.line2);
            ImageView statusView = holder.getImageView(R.id.item_status);
            // The connector before the first step and the one after the last step are hidden,
            // leaving lines only between steps.
            line1.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            line2.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            // Steps are labeled from 1, e.g. position 0 shows "1".
            posView.setText(String.valueOf(position + 1));
            textView.setText(items);
            int gray = 0xffe6e6e6;
            int blue = 0xff72b5e9;
            int grayText = 0xffdfe3e5;
            int blueText = 0xff276faa;
            // Pending steps show their number in gray. Finished steps hide the number and show the
            // blue success icon, with blue connectors and text.
            if (position >= highlightIndex) {
                posView.setTextColor(gray);
                line1.setBackgroundColor(gray);
                line2.setBackgroundColor(gray);
                textView.setTextColor(grayText);
                posView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
            } else {
                posView.setTextColor(blue);
                line1.setBackgroundColor(blue);
                line2.setBackgroundColor(blue);
                textView.setTextColor(blueText);
                posView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.mipmap.ic_success_blue);
            }
        }

    }
}
