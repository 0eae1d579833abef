// Stands in for org.gzy.commons.codec.text.StringDecoder (not served by any registry): decodes Base64 text.
package org.gzy.commons.codec.text;

import android.util.Base64;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
