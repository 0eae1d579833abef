// Plain stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePushConfig; not served by any registry): keeps the push settings.
package com.tencent.rtmp;

public class TXLivePushConfig {
    int hardwareAcceleration;
    boolean frontCamera = true;
    boolean touchFocus;
    boolean autoAdjustBitrate = true;
    int videoBitrate;

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }
}
