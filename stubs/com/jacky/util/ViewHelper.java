// Stands in for com.jacky.util.ViewHelper (jacky library, not served by any registry): typed findViewById.
package com.jacky.util;

import android.view.View;

public final class ViewHelper {
    private ViewHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
