// Plain stand-in for Tencent LiteAV (com.tencent.rtmp.TXVodPlayConfig; not served by any registry): keeps the cache and header settings.
package com.tencent.rtmp;

import java.util.Map;

public class TXVodPlayConfig {
    String cacheFolderPath;
    int maxCacheItems;
    Map<String, String> headers;

    public void setCacheFolderPath(String path) {
        cacheFolderPath = path;
    }

    public void setMaxCacheItems(int count) {
        maxCacheItems = count;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
