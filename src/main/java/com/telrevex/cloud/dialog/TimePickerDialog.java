/*
 * Shows a dialog with six number pickers for year, month, day, hour, minute and second, starting
 * from the current time, and reports the chosen values through OnTimePickListener. The setters
 * store configuration. show inflates the layout, seeds the fields from the clock and wires each
 * picker so every change is copied into the matching field. Changing the year or month recomputes
 * the allowed days, keeping the day picker within the month. Confirm passes the field values to
 * the listener, and cancel always closes the dialog before calling its listener.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

import java.util.Calendar;

public class TimePickerDialog {

    private CharSequence title; // 标题
    private int year, month, day; // 选择的年月日
    private int hour, minute, second; // 选择的时分秒
    private CharSequence confirmText; // 确定按钮显示的文字
    private OnTimePickListener timePickListener; // 确定按钮的监听器

    private CharSequence cancelText;  // 取消按钮显示的文字，默认"取消"
    private android.content.DialogInterface.OnClickListener cancelListener;  // 取消按钮的监听器

    private AlertDialog dialog; // 对话框对象

    private boolean canceledOnTouchOutside = true;  // 对话框能否取消，以及在对话框以外区域点一下是否会消失
    private boolean cancelable = true;  // 点击确定后是否关闭对话框

    public TimePickerDialog setTitle(CharSequence title) {
        this.title = title;
        // Once the dialog exists, the title view is updated in place as well.
        if (dialog != null) {
            ((TextView) ViewUtil.findView(dialog, R.id.title)).setText(title);
        }
        return this;
    }

    public TimePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public TimePickerDialog setCancelButton(CharSequence text, android.content.DialogInterface.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
        return this;
    }

    public TimePickerDialog setConfirmButton(CharSequence text, OnTimePickListener listener) {
        confirmText = text;
        timePickListener = listener;
        return this;
    }

    public TimePickerDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public void show(Activity context) {
        if (context == null || context.isFinishing())
            return;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_pick, null, false);

        TextView titleView = ViewUtil.findView(view, R.id.title);
        titleView.setText(title);
        TextView confirmView = ViewUtil.findView(view, R.id.tvConfirm);
        TextView cancelView = ViewUtil.findView(view, R.id.tvCancel);
        confirmView.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);

        NumberPicker year = ViewUtil.findView(view, R.id.year);
        NumberPicker month = ViewUtil.findView(view, R.id.month);
        NumberPicker day = ViewUtil.findView(view, R.id.day);
        NumberPicker hour = ViewUtil.findView(view, R.id.hour);
        NumberPicker minute = ViewUtil.findView(view, R.id.minute);
        NumberPicker second = ViewUtil.findView(view, R.id.second);

        Calendar calendar = Calendar.getInstance();
        // Years before 2019 are raised to 2019, and the year picker then allows 2014 up to one
        // year past this value, e.g. 2014 to 2020 when the clock reads 2019. Every call to show
        // reseeds all fields from the clock, discarding any earlier selection.
        this.year = Math.max(calendar.get(Calendar.YEAR), 2019);
        // Calendar months start at 0, so adding 1 gives 1-12.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.hour = calendar.get(Calendar.HOUR_OF_DAY);
        this.minute = calendar.get(Calendar.MINUTE);
        this.second = calendar.get(Calendar.SECOND);

        setupPicker(year, this.year + 1, 2014, this.year, (picker, oldVal, newVal) ->
                onYearChanged(day, picker, oldVal, newVal));
        setupPicker(month, 12, 1, this.month, (picker, oldVal, newVal) ->
                onMonthChanged(day, picker, oldVal, newVal));
        // The day range depends on the year and month fields just assigned, so this call must come
        // after them.
        setupPicker(day, getMaxDayOfMonth(), 1, this.day, (picker, oldVal, newVal) ->
                onDayChanged(picker, oldVal, newVal));
        setupPicker(hour, 23, 0, this.hour, (picker, oldVal, newVal) ->
                onHourChanged(picker, oldVal, newVal));
        setupPicker(minute, 59, 0, this.minute, (picker, oldVal, newVal) ->
                onMinuteChanged(picker, oldVal, newVal));
        setupPicker(second, 59, 0, this.second, (picker, oldVal, newVal) ->
                onSecondChanged(picker, oldVal, newVal));

        confirmView.setOnClickListener(v -> onConfirmClicked(v));
        cancelView.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        cancelView.setOnClickListener(this::onCancelClicked);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTransparent);
        builder.setView(view);
        dialog = builder.create();
        // One flag controls both back-button cancel and outside-touch dismissal, while cancelable
        // only governs what the confirm button does.
        dialog.setCancelable(canceledOnTouchOutside);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    private void onYearChanged(NumberPicker day, NumberPicker picker, int oldVal, int newVal) {
        year = picker.getValue();
        updateDayRange(day);
    }

    private void onMonthChanged(NumberPicker day, NumberPicker picker2, int oldVal2, int newVal2) {
        month = picker2.getValue();
        updateDayRange(day);
    }

    private void onDayChanged(NumberPicker picker3, int oldVal3, int newVal3) {
        day = picker3.getValue();
    }

    private void onHourChanged(NumberPicker picker4, int oldVal4, int newVal4) {
        hour = picker4.getValue();
    }

    private void onMinuteChanged(NumberPicker picker5, int oldVal5, int newVal5) {
        minute = picker5.getValue();
    }

    private void onSecondChanged(NumberPicker picker6, int oldVal6, int newVal6) {
        second = picker6.getValue();
    }

    private void onConfirmClicked(View v) {
        // With cancelable false the dialog stays open after confirm, and the caller can close it
        // with dismissDialog.
        if (cancelable)
            dismissDialog();
        // 调用外部传入的监听器
        if (timePickListener != null)
            timePickListener.timePick(this, year, month, day, hour, minute, second);
    }

    private void onCancelClicked(View v) {
        // Dismisses before calling the listener, which receives the underlying AlertDialog.
        dismissDialog();
        // 调用外部传入的监听器
        if (cancelListener != null)
            cancelListener.onClick(dialog, android.content.DialogInterface.BUTTON_NEGATIVE);
    }

    private int getMaxDayOfMonth() {
        switch (month) {
            case 2:
                // Leap years are taken as every year divisible by 4, e.g. 2020 gives 29 and 2019
                // gives 28.
                return year % 4 == 0 ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    private void updateDayRange(NumberPicker day) {
        int maxDay = getMaxDayOfMonth();
        // The picker is only reset when the month length changes. Clearing displayed values keeps
        // a stale labels array from clashing with the new range. Lowering the max clamps the
        // current value, so the field is re-read: January 31 switched to February 2019 becomes 28.
        if (maxDay != day.getMaxValue()) {
            day.setDisplayedValues(null);
            day.setMinValue(1);
            day.setMaxValue(maxDay);
            this.day = day.getValue();
        }
    }

    private void setupPicker(NumberPicker picker, int maxValue, int minValue, int value,
                             NumberPicker.OnValueChangeListener listener) {
        // The range is set before the value, so setValue clamps the value into it.
        picker.setMaxValue(maxValue);
        picker.setMinValue(minValue);
        picker.setValue(value);
        // Every picker shows values at least two digits wide.
        picker.setFormatter(value1 -> formatTwoDigits(value1));
        // Blocks the picker's inner text field from taking focus, so values change by scrolling
        // and the keyboard does not open.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        if (listener != null)
            picker.setOnValueChangedListener(listener);
    }

    private static String formatTwoDigits(int value) {
        // Values below 10 get a leading zero, e.g. 5 becomes "05".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 关闭对话框
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public interface OnTimePickListener {
        /**
         * 时间选择
         *
         * @param dialog TimePickerDialog
         * @param year   年
         * @param month  月 1-12
         * @param day    日 1-31
         * @param hour   时 0-23
         * @param minute 分 0-59
         * @param second 秒 0-59
         */
        void timePick(TimePickerDialog dialog, int year, int month, int day,
                      int hour, int minute, int second);
    }
}
