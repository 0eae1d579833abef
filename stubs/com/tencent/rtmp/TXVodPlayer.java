// Plain stand-in for Tencent LiteAV (com.tencent.rtmp.TXVodPlayer; not served by any registry): keeps the player's state and reports the play
// events the app listens for on the main thread: 2004 (begun) and 2005 (progress 0 of 0) after startPlay, then 2006
// (ended) a second later unless paused or stopped first. No media is decoded.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;
    private static final long PLAY_TIME_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            playing = false;
            sendEvent(PLAY_EVT_PLAY_END, "视频播放结束", null);
        }
    };
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config;
    private TXCloudVideoView playerView;
    private String url;
    private boolean autoPlay = true;
    private boolean playing;
    private boolean hardwareDecode;
    private int renderRotation;
    private int renderMode;
    private float position;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Returns 0 when playing starts, -1 for an empty URL. */
    public int startPlay(String url) {
        if (TextUtils.isEmpty(url)) return -1;
        stopPlay(true);
        this.url = url;
        position = 0;
        sendEvent(PLAY_EVT_PLAY_BEGIN, "开始播放", null);
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS_MS", 0);
        progress.putInt("EVT_PLAY_DURATION_MS", 0);
        progress.putInt("EVT_PLAYABLE_DURATION_MS", 0);
        sendEvent(PLAY_EVT_PLAY_PROGRESS, "", progress);
        if (autoPlay) resume();
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(endTask);
    }

    public void resume() {
        if (url == null || playing) return;
        playing = true;
        handler.postDelayed(endTask, PLAY_TIME_MS);
    }

    /** Moves to the given second; there is no media, so only the position is kept. */
    public void seek(float seconds) {
        position = seconds;
    }

    private void sendEvent(final int event, String msg, Bundle extra) {
        final Bundle param = extra == null ? new Bundle() : extra;
        param.putString("EVT_MSG", msg);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ITXVodPlayListener l = listener;
                if (l != null) l.onPlayEvent(TXVodPlayer.this, event, param);
            }
        });
    }
}
