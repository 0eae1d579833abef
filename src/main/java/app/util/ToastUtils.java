/*
 * Shows toasts and snackbars, replacing any earlier toast shown through this class. Each toast
 * method first calls showToast, which cancels the previous toast and stores a new centered one in
 * the shared static field. Only after that does the method set the text and show it, so that order
 * must stay. A detach listener clears the field once that toast's view leaves the window.
 * showIfEmpty and showIfTrue show a hint and return their condition, so a caller can check and
 * return in one step.
 */
package app.util;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telrevex.cloud.App;

public final class ToastUtils {

    /**
     * The toast this class currently owns, or null once its view has detached.
     */
    private static Toast toast;

    public static void showShortToast(@StringRes int msg) {
        showToast(Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static void showShortToastText(CharSequence msg) {
        showToast(Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static void showLongToast(@StringRes int msg) {
        showToast(Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    public static void showLongToastText(CharSequence msg) {
        showToast(Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    private static void showToast(int duration) {
        if (toast != null) toast.cancel();
        // Created with empty text from the application context, because every caller sets the text
        // right after this.
        toast = Toast.makeText(App.getInstance(), "", duration);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The view check stops an older toast's detach from clearing the reference to a
                // newer toast.
                if (toast != null && toast.getView() == v) toast = null;
            }
        });
    }

    public static void showSnackbarShort(Activity activity, CharSequence msg) {
        Snackbar.make(activity.getWindow().getDecorView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackbarLong(Activity activity, CharSequence msg) {
        Snackbar.make(activity.getWindow().getDecorView(), msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbarFragment(Fragment f, CharSequence msg) {
        // Needs the fragment's view to exist, since the snackbar is anchored to it.
        Snackbar.make(f.getView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    public static boolean showIfEmpty(String content, String hint) {
        boolean empty = content == null || content.length() == 0;
        if (empty) {
            showShortToastText(hint);
        }
        return empty;
    }

    public static boolean showIfTrue(boolean condition, String hint) {
        if (condition) {
            showShortToastText(hint);
        }
        return condition;
    }
}
