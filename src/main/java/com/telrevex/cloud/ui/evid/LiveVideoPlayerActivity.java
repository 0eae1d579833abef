/*
 * Plays one or more video segments in order with the Tencent VOD player. The segment URLs come
 * from the intent extra "url". A play-button click starts from segment 0, confirming first when
 * not on Wi-Fi. Later clicks toggle pause and resume. onPlayEvent drives most state: it moves to
 * the next URL when a segment ends, updates the seek bar from progress events, and shows or hides
 * the loading spinner. playState and isSeeking are shared between the click handler, the player
 * callbacks and the lifecycle methods.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.jacky.log.AppLogger;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class LiveVideoPlayerActivity extends BaseActivity implements ITXVodPlayListener {

    private TXVodPlayer player;
    /**
     * True while the user drags the seek bar and for 500 ms afterwards. During that time progress
     * events are ignored so they do not move the thumb under the user's finger.
     */
    private boolean isSeeking = false;
    /**
     * Wall-clock time at which startPlay succeeded. It is used to log how long the first render
     * took.
     */
    private long playStartTime = 0;

    private static final int STATE_STOPPED = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    /**
     * One of the STATE_ constants. STOPPED means the next play click restarts from the first
     * segment. PLAYING and PAUSED are toggled by clicks and read by onPause/onResume.
     */
    private int playState;
    /**
     * Ordered segment URLs. urlIndex is the segment now playing and is advanced when a segment
     * finishes.
     */
    ArrayList<String> urls;
    int urlIndex;

    private TXVodPlayConfig playConfig;
    @BindView(R.id.btnPlay) ImageView mBtnPlay;
    @BindView(R.id.video_view) TXCloudVideoView mPlayerView;
    @BindView(R.id.seekbar) SeekBar mSeekBar;
    @BindView(R.id.play_start) TextView mTextStart;
    @BindView(R.id.duration) TextView mTextDuration;
    @BindView(R.id.loadingImageView) ProgressBar mLoadingView;
    @BindView(R.id.tv_tip) View tips;


    @Override
    public boolean needsToolBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_video_player_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
       // The list is read once here. playFromStart reads element 0, so it needs at least one URL.
       urls = getIntent().getStringArrayListExtra("url");
        ToastUtils.showShortToastText("视频点播功能仅供预览，可能会产生多个分段");
        playConfig = new TXVodPlayConfig();
        player = new TXVodPlayer(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar values are milliseconds. For example, progress 90500 becomes 90 seconds
                // by integer division before formatting.
                mTextStart.setText(TimeUtils.formatDuration(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;

            }

            // The bar's millisecond position is divided by 1000 as a float, so 90500 ms seeks to
            // 90.5 s.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //注意，腾讯云SDK的seek接口，单位是秒
                player.seek((float)(seekBar.getProgress()) / 1000);
                // Clearing isSeeking after a delay lets the player report positions from the new
                // location before progress events update the bar again.
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetSeeking();
                    }
                }, 500);

            }

            private void resetSeeking(){
                isSeeking = false;
            }
        });
    }

    /**
     * The back button only finishes the activity. Both the play button and the tip view act as the
     * play control: they start playback when stopped and otherwise toggle pause and resume.
     */
    @OnClick({R.id.btn_back, R.id.tv_tip, R.id.btnPlay}) void onClick(View view){
        if(view.getId() == R.id.btn_back){
            finish();
            return;
        }
        // Any play action hides the end-of-playback tip that onPlayEvent shows after the last
        // segment.
        tips.setVisibility(View.GONE);
        if(playState == STATE_STOPPED){
            // Any network category other than 1 opens a confirmation dialog, and playback starts
            // only when the OK button runs onContinueConfirmed. Cancel leaves the state at
            // STOPPED.
            if (AppUtils.getNetworkTypeCategory(this) != 1) {
                new CommonDialogBuilder()
                        .setTitle("提示").setContent("当前网络处于非WIFI状态，是否继续播放?")
                        .setOkButton(null, (dialog, which) -> {onContinueConfirmed(dialog, which);})
                        .setCancelButton(null, null)
                        .show(self());
            }else {
                playFromStart();
            }
        } else {
            // Paused versus playing is decided from the player itself, not from playState, and
            // playState is then updated to match.
            if(!player.isPlaying()){
                mBtnPlay.setImageResource(R.mipmap.paly_button_pause);
                player.resume();
                playState = STATE_PLAYING;
            } else {
                mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
                player.pause();
                playState = STATE_PAUSED;
            }
        }
    }

    private void onContinueConfirmed(DialogInterface dialog, int which){
        playFromStart();
    }

    /**
     * Always restarts the segment list at index 0 and marks the state as playing before the player
     * is configured.
     */
    private void playFromStart(){
        urlIndex = 0;
        playState = STATE_PLAYING;
        startPlay(urls.get(urlIndex));
    }

    /**
     * Reattaches the view and listener on every call because stopPlayback detaches the listener
     * between segments. The cache folder and a five-item cache limit are applied through
     * playConfig before startPlay.
     */
    private void startPlay(String videoUrl){
        mBtnPlay.setImageResource(R.mipmap.paly_button_pause);
        player.setPlayerView(mPlayerView);
        player.setVodListener(this);
        player.enableHardwareDecode(false);
        player.setRenderRotation(0);
        player.setRenderMode(0);
        //设置缓存配置
        playConfig.setCacheFolderPath(StorageDirs.getVideoCacheDir().getAbsolutePath());
        playConfig.setMaxCacheItems(5);
        //设置视频播放HTTP请求头信息
        HashMap<String, String> headers = new HashMap<String, String>();
        // An empty header map, so no extra HTTP headers are sent with the video requests.
        playConfig.setHeaders(headers);
        player.setConfig(playConfig);

        player.setAutoPlay(true);
        // The SDK returns 0 on success. On any other value only the button icon goes back to the
        // play icon, and no spinner or timer is started.
        int result = player.startPlay(videoUrl);
        if (result != 0) {
            mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
        }else {
            Log.w("video render", "timetrack start play");
            showLoading();
            // Read back when event 2004 arrives to log the time to first render.
            playStartTime =  System.currentTimeMillis();
        }
    }

    /**
     * 停止播放并清理播放器状态
     */
    private void stopPlayback() {
        // Removing the listener stops further events from this player until startPlay sets it
        // again. stopPlay(true) is asked to clear the last frame.
        mBtnPlay.setImageResource(R.mipmap.paly_button_paly);
        hideLoading();
        if (player != null) {
            player.setVodListener(null);
            player.stopPlay(true);
        }
        playState = STATE_STOPPED;
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
        String msg = param.getString("EVT_MSG");
        AppLogger.debug(event, msg);
        // Event codes are compared against the SDK's integer constants. One code just stops
        // playback. The next group stops playback and also resets the time text and the bar.
        if(event == -2305) {
            stopPlayback();
        }else if(event == -2303
                || event == -2301
                || event == 2006){
            //视频播放结束
            stopPlayback();
            mTextStart.setText("00:00:00");
            mSeekBar.setProgress(0);

            // Only 2006 moves on to the next URL. For example, with three URLs the third 2006
            // makes urlIndex 3, which equals size(), so the end toast and the tip are shown
            // instead of another startPlay.
            if (event == 2006) {
                urlIndex++;
                if(urlIndex>=urls.size()){
                    ToastUtils.showShortToastText("播放结束");
                    tips.setVisibility(View.VISIBLE);
                }else {
                    startPlay(urls.get(urlIndex));
                    ToastUtils.showShortToastText("播放证据的下一个视频");
                }
            }
        }else if(event == 2009){
            // 不处理
        }else if(event == 2103){
            showLoading();
        }else if(event == 2003){//视频可以正常播放
            hideLoading();
        }else if(event == 2004){//开始播放
            long newTime = System.currentTimeMillis();
            long cost = newTime - playStartTime;
            AppLogger.debug("PlayFirstRender,cost=", cost);
            hideLoading();
        }else if (event == 2005) {
            // Returning early keeps the user's drag position from being overwritten by the
            // player's own position.
            if (isSeeking){
                return;
            }
            // All three values are in milliseconds, the same unit the seek bar uses, so they are
            // passed to it unchanged. The secondary progress shows how far the video has buffered.
            int progress = param.getInt("EVT_PLAY_PROGRESS_MS");
            int duration = param.getInt("EVT_PLAY_DURATION_MS");
            int playable = param.getInt("EVT_PLAYABLE_DURATION_MS");
            if(mSeekBar != null){
                mSeekBar.setProgress(progress);
                mSeekBar.setSecondaryProgress(playable);
                mSeekBar.setMax(duration);
                AppLogger.debug(" progress ", progress, " secondary progress ", playable, duration);
            }
            mTextStart.setText(TimeUtils.formatDuration(progress/1000));
            mTextDuration.setText(TimeUtils.formatDuration(duration/1000));
        }else if (event == 2007){
            // 当缓冲是空的时候
            showLoading();
        }else {
            // Any event code not handled above shows the SDK's own message text to the user.
            ToastUtils.showShortToastText(msg);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        String log = " Current status CPU:"+bundle.getString("CPU_USAGE")+
                ", RES:"+bundle.getInt("VIDEO_WIDTH")+"*"+ bundle.getInt("VIDEO_HEIGHT")+
                ", SPD:"+bundle.getInt("NET_SPEED")+"Kbps"+
                ", FPS:"+bundle.getInt("VIDEO_FPS")+
                ", ARA:"+bundle.getInt("AUDIO_BITRATE")+"Kbps"+
                ", VRA:"+bundle.getInt("VIDEO_BITRATE")+"Kbps";
        AppLogger.debug(log);
    }

    private void showLoading(){
        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading(){
        if(mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a playing video is paused here. A video the user paused stays paused when onResume
        // runs, because that state is PAUSED.
        if(playState == STATE_PLAYING) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(playState == STATE_PLAYING){
            player.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and released before the video view is destroyed, and both
        // references are nulled so later calls skip them.
        if (player != null) {
            player.stopPlay(true);
            player = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
    }

}
