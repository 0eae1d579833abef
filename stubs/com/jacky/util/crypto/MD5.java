// Stands in for com.jacky.util.crypto.MD5 (jacky library, not served by any registry): a file's MD5 in lower-case hex.
package com.jacky.util.crypto;

import java.io.File;

public final class MD5 {
    private MD5() {
    }

    public static String calcFileMD5(File file) {
        return Md5Util.getFileMd5(file);
    }
}
