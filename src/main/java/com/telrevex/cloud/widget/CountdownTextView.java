/*
 * Text view that, once started, disables itself and counts down from 60 once per second, showing
 * the remaining seconds, then re-enables itself with a resend label.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

public class CountdownTextView extends AppCompatTextView {
    private int remainingSeconds;
    private int finishThreshold;
    /**
     * Each run decrements first, so the first value shown is 59; it reposts itself every second
     * until remainingSeconds reaches finishThreshold or below.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            String hintText = String.format(Locale.CHINESE, "重新发送 %d ", remainingSeconds);
            setText(hintText);
            if (remainingSeconds <= finishThreshold) {
                setEnabled(true);
                setText("重新发送");
            }
            else {
                postDelayed(this, 1000L);
            }
        }
    };

    public CountdownTextView(Context context) {
        super(context);
    }


    public CountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //*************************************************************
    // self methods

    public void startCountdown() {
        setEnabled(false);
        remainingSeconds = 60;
        finishThreshold = 0;
        postDelayed(tickRunnable, 1000L);
    }

    public void cancelCountdown() {
        // The next tick takes the count to -1, which passes the threshold and ends the countdown,
        // up to a second later.
        remainingSeconds = 0;
    }
}
