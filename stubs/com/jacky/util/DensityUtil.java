// Stands in for com.jacky.util.DensityUtil (jacky library, not served by any registry): dp to pixels.
package com.jacky.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
