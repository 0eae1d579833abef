package com.telrevex.cloud.ui.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Bitmap.createBitmap of a whole mutable bitmap gives a copy, as the platform does: the legacy
 * shadow hands back the source itself, which the view's drawing cache then recycles.
 */
@Implements(Bitmap.class)
public class CopiedBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight()
                && (m == null || m.isIdentity())) {
            return src.copy(src.getConfig(), false);
        }
        return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, m, filter);
    }
}
