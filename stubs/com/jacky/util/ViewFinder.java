// Stands in for com.jacky.util.ViewFinder (jacky library, not served by any registry): typed findViewById.
package com.jacky.util;

import android.view.View;

public final class ViewFinder {
    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
