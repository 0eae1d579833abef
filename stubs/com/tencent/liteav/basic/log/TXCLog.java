// Plain stand-in for Tencent LiteAV (com.tencent.liteav.basic.log.TXCLog; not served by any registry): the SDK's log switch; logs nothing.
package com.tencent.liteav.basic.log;

public final class TXCLog {
    private TXCLog() {
    }

    public static void init() {
    }
}
