package com.telrevex.cloud.ui.center;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toast shadow makes toasts without a view, where a real Toast.makeText (the app
 * targets SDK 23) gives one; app.util.ToastUtils hangs a listener on it. This gives it a view.
 */
@Implements(Toast.class)
public class CenterToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(new View(context));
        return toast;
    }
}
