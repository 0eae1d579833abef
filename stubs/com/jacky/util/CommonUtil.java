// Stands in for com.jacky.util.CommonUtil (jacky library, not served by any registry): small view and activity helpers.
package com.jacky.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class CommonUtil {
    private CommonUtil() {
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public static void startActivity(Activity activity, Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }
}
