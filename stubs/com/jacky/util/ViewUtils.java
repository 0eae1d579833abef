// Stands in for com.jacky.util.ViewUtils (jacky library, not served by any registry): findViewById on a view.
package com.jacky.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
