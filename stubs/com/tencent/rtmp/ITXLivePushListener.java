// Plain stand-in for Tencent LiteAV (com.tencent.rtmp.ITXLivePushListener; not served by any registry).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
