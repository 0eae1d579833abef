/*
 * Shows a titled progress dialog that cannot be cancelled at first and becomes cancelable once it
 * has been on screen for 15 seconds.
 */
package com.telrevex.cloud.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    public static ProgressDialog show(Context context, CharSequence msg) {
        ProgressDialog dialog = new DelayedCancelProgressDialog(context);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.show();
        return dialog;
    }

    private static class DelayedCancelProgressDialog extends ProgressDialog implements Runnable {

        public DelayedCancelProgressDialog(Context context) {
            super(context);
            setCancelable(false);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The delay starts when the window attaches, and the callback is removed on detach so
            // a dismissed dialog is not switched to cancelable later.
            getWindow().getDecorView().postDelayed(this, 15000);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            getWindow().getDecorView().removeCallbacks(this);
        }

        @Override
        public void run() {
            setCancelable(true);
        }

    }
}
