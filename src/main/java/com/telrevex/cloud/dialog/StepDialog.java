/*
 * Shows a numbered list of steps in a dialog, marking steps before the selected one as done, the
 * selected one as current and later ones as pending. The setters store options and return this for
 * chaining, and show then builds the views, binds the stored steps through a RecyclerView adapter
 * and opens the dialog. The tip toggle records a "do not show" choice in preferences, and the
 * cancel button calls the caller's listener before dismissing.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.util.PrefUtil;
import app.util.ViewUtil;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.StepBean;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;

import java.util.List;

/**
 * Step list dialog, highlighting the selected step.
 * <p>
 * <pre>
 * Usage:
 * new StepDialog().show(this);
 * </pre>
 */
public class StepDialog {
    private Dialog dialog;
    /**
     * Index of the current step; it stays 0 unless setSteps finds a selected step.
     */
    private int currentStep = 0;
    private List<StepBean> steps;
    private CharSequence title;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener cancelListener;
    private boolean tipEnabled = true;
    private BaseRecyclerAdapter<StepBean> adapter;

    /**
     * If several steps are selected, the last one wins: flags on indexes 1 and 3 give currentStep
     * 3. With none selected, the previous value is kept.
     */
    public StepDialog setSteps(List<StepBean> steps) {
        this.steps = steps;
        if (steps != null) {
            for (int i = 0; i < steps.size(); i++) {
                if (steps.get(i).isSelected) {
                    currentStep = i;
                }
            }
        }
        return this;
    }

    public StepDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public StepDialog setCancelButton(CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        this.cancelText = cancelText;
        return this;
    }

    public StepDialog setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
        return this;
    }


    public void show(final Activity activity) {
        // Returns without showing when the activity is gone or finishing, since a dialog cannot
        // attach to a closing window.
        if (activity == null || activity.isFinishing())
            return;

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_step_layout, null, false);
        RecyclerView recyclerView = ViewUtil.findView(view, R.id.recycler_view);
        TextView titleTv = ViewUtil.findView(view, R.id.title);
        TextView tipTv = ViewUtil.findView(view, R.id.tv_tip);
        Button cancelBtn = ViewUtil.findView(view, R.id.btnCancel);

        // An empty title or cancel text falls back to 提示 (tip) or 关闭 (close).
        titleTv.setText(TextUtils.isEmpty(title) ? "提示" : title);

        tipTv.setVisibility(tipEnabled ? View.VISIBLE : View.GONE);
        tipTv.setOnClickListener(v -> toggleNoShow(tipTv, v));

        cancelBtn.setText(TextUtils.isEmpty(cancelText) ? "关闭" : cancelText);
        cancelBtn.setOnClickListener(v -> onCancelClick(v));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<StepBean>() {
            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return activity.getLayoutInflater().inflate(R.layout.dialog_step_item, parent, false);
            }

            @Override
            public void onBindItem(RecyclerViewHolder holder, StepBean item, int position) {
                TextView content = holder.getTextView(R.id.tv_content);
                holder.getTextView(R.id.tv_title).setText(item.title);
                content.setText(item.content);

                TextView step = holder.getTextView(R.id.tv_step);
                // The number is set on every bind because a recycled holder may still carry the
                // cleared text from a previous current step.
                step.setText(String.valueOf(position + 1));

                View line = holder.getView(R.id.view_line);
                // The last step hides its connecting line.
                line.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

                // Each branch sets every toggled view explicitly, since a recycled holder keeps
                // the state of whatever position it showed before.
                if (position < currentStep) {
                    holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
                    holder.getView(R.id.view_part).setVisibility(View.GONE);
                    line.setSelected(true);
                    step.setSelected(true);

                } else if (position == currentStep) {
                    holder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
                    holder.getView(R.id.view_part).setVisibility(View.VISIBLE);
                    holder.getView(R.id.view_part).setSelected(true);
                    line.setSelected(false);
                    step.setSelected(true);
                    // The current step shows no number, only its selected marker.
                    step.setText("");

                } else {
                    holder.getView(R.id.iv_arrow).setVisibility(View.GONE);
                    holder.getView(R.id.view_part).setVisibility(View.GONE);
                    line.setSelected(false);
                    step.setSelected(false);
                }
            }
        });

        // Steps passed to setSteps after show do not reach this adapter.
        adapter.setData(steps);

        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(view);
        // Back or an outside tap closes the dialog without calling the cancel listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Flips the tip's selected state and stores that state as a boolean preference, so the stored
     * value matches what the tip shows.
     */
    private static void toggleNoShow(TextView tipTv, View v) {
        tipTv.setSelected(!tipTv.isSelected());
        PrefUtil.putBoolean("file_common", "call_no_show_step_dialog", tipTv.isSelected());
    }

    /**
     * Passes BUTTON_NEGATIVE to the listener, then dismisses; dialog is assigned in show, and the
     * button only exists after show.
     */
    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        dialog.dismiss();
    }
}
