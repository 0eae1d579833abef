// Plain stand-in for Tencent LiteAV (com.tencent.rtmp.TXLivePusher; not served by any registry): keeps the pusher's state and reports the push
// events the app listens for (1001 connected and 1002 push begun after startPusher) on the main thread. No
// camera is opened and nothing is sent.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_CONNECT_SUCC = 1001;
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;

    /** Called for each video frame texture before it is pushed. */
    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onDetectFacePoints(float[] points);

        void onTextureDestoryed();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean mirror;
    private boolean flashOn;
    private int videoQuality;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    /** Returns 0 when pushing starts, -1 for an empty URL. */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url)) return -1;
        this.url = url;
        pushing = true;
        paused = false;
        sendEvent(PUSH_EVT_CONNECT_SUCC, "已经连接推流服务器");
        sendEvent(PUSH_EVT_PUSH_BEGIN, "开始推流");
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPushing() {
        return pushing;
    }

    public void pausePusher() {
        paused = true;
    }

    public void resumePusher() {
        paused = false;
    }

    public void switchCamera() {
        config.frontCamera = !config.frontCamera;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /** Turns the flash on or off; the front camera has none. */
    public boolean turnOnFlashLight(boolean on) {
        if (config.frontCamera) return false;
        flashOn = on;
        return true;
    }

    /** The processor each frame texture would go through before it is pushed; no frame is pushed here. */
    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        videoQuality = quality;
    }

    public void onLogRecord(String log) {
        Log.i("TXLivePusher", log);
    }

    private void sendEvent(final int event, String msg) {
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", msg);
        param.putLong("EVT_TIME", System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePushListener l = listener;
                if (pushing && l != null) l.onPushEvent(event, param);
            }
        });
    }
}
