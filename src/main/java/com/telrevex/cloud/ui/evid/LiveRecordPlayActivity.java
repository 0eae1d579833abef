package com.telrevex.cloud.ui.evid;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.AutoScrollTextView;
import com.jacky.table.DbHelper;

/**
 * Plays the local file of one EvidBean on a loop, lets the user rename it, and reports a rename
 * back through the activity result.
 */
public class LiveRecordPlayActivity extends BaseActivity {
    @BindView(R.id.autoScrollTv)
    AutoScrollTextView autoScrollTv;
    @BindView(R.id.btn_rename)
    Button btnRename;
    @BindView(R.id.seekBarVolume)
    SeekBar seekBarVolume;
    @BindView(R.id.iv_play_disk)
    ImageView ivPlayDisk;
    @BindView(R.id.text_view_state)
    TextView tvPlayState;
    @BindView(R.id.text_view_time)
    TextView tvProgressTime;
    @BindView(R.id.seek_bar_schedule)
    SeekBar seekBarSchedule;
    @BindView(R.id.text_view_duration)
    TextView tvDuration;
    @BindView(R.id.iv_play_pause)
    ImageView ivPlayPause;

    private MediaPlayer mediaPlayer;
    private String recordName;
    private AudioManager audioManager;
    private int progress = 0;
    private int duration;

    private EvidBean evidBean;

    /**
     * The position is not used for playback. It is only echoed back as "index" in the rename
     * result, and reads as -1 if the extra is absent.
     */
    public static Intent createIntent(Context context, EvidBean evidBean,int position) {
        Intent intent = new Intent();
        intent.setClass(context, LiveRecordPlayActivity.class);
        intent.putExtra("EvidBean", evidBean);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_record_play_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        evidBean = (EvidBean) getIntent().getSerializableExtra("EvidBean");
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift for
        // records saved to the server.
        if (evidBean.isSaveToServer()) btnRename.setVisibility(View.INVISIBLE);

        recordName = evidBean.getName();
        showTitle(recordName);
        startPlayback();
    }

    /**
     * prepare() runs synchronously. Any failure in setDataSource, prepare or start shows a toast,
     * releases the player and finishes before any listener is attached.
     */
    private void startPlayback() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager != null) {
            seekBarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(evidBean.localPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            ToastUtils.showShortToastText("播放失败！");
            mediaPlayer.release();
            mediaPlayer = null;
            finish();
            return;
        }

        if (mediaPlayer == null) return;
        // Duration is kept in whole seconds and truncated, e.g. 95500 ms becomes 95. The schedule
        // bar therefore advances one step per second.
        duration = mediaPlayer.getDuration() / 1000;
        tvDuration.setText(TimeUtils.formatDuration(duration));
        seekBarSchedule.setMax(duration);

        scheduleProgressTick();
        seekBarSchedule.setOnSeekBarChangeListener(createSeekBarListener());
        seekBarVolume.setOnSeekBarChangeListener(createSeekBarListener());
        // Looping is done by hand. The counter goes back to 0 and playback restarts from the
        // start.
        mediaPlayer.setOnCompletionListener(mp -> {
            progress = 0;
            mediaPlayer.start();
            scheduleProgressTick();
        });
    }

    /**
     * Posts one progress tick a second from now. updateProgress posts the next tick itself while
     * playback continues.
     */
    private void scheduleProgressTick() {
        tvProgressTime.removeCallbacks(progressRunnable);
        tvProgressTime.postDelayed(progressRunnable, 1000);
    }

    @OnClick({R.id.btn_back, R.id.btn_rename, R.id.im_volume_reduce, R.id.iv_play_pause, R.id.iv_volume_add})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_rename:
                new InputDialog(this, "修改证据名称：")
                        .setTextAndHint(evidBean.getName(), "请输入证据名称")
                        .setOkButton(null, this::onRenameConfirm).show();
                break;
            case R.id.im_volume_reduce:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
            case R.id.iv_play_pause:
                if (mediaPlayer == null) return;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    tvPlayState.setText("暂停");
                    ivPlayDisk.setSelected(true);
                    ivPlayPause.setSelected(true);
                } else {
                    mediaPlayer.start();
                    // The tick chain ends once playback is paused, so resuming has to post a new
                    // one.
                    scheduleProgressTick();
                    tvPlayState.setText("播放中");
                    ivPlayDisk.setSelected(false);
                    ivPlayPause.setSelected(false);
                }
                break;
            case R.id.iv_volume_add:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                break;
        }
    }

    private void onRenameConfirm(DialogInterface dialog, int which) {
        String name = ((InputDialog) dialog).getInputText();
        // An empty name only shows a toast. An unchanged name does nothing and sets no result.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToastText("请输入文件名称");
        } else if (!name.equals(recordName)) {
            renameRecord(name);
            Intent intent = new Intent();
            // getName() is read after renameRecord, so "title" carries the new name only when the
            // database was available.
            intent.putExtra("title", evidBean.getName());
            intent.putExtra("index",getIntent().getIntExtra("position",-1));
            setResult(RESULT_OK, intent);
        }
    }

    private void renameRecord(String name) {
        DbHelper db = App.getDatabase();
        // With no database nothing changes: the bean, the title and the stored record keep the old
        // name.
        if (db == null) return;
        evidBean.setName(name);
        recordName = name;
        db.update(new EvidBean[]{evidBean});
        showTitle(name);
    }

    private void showTitle(String name) {
        autoScrollTv.setText(name);
        // init must run before startScroll so the text view can use the window size.
        autoScrollTv.prepareScroll(getWindowManager());
        autoScrollTv.startScroll();
    }

    /**
     * A single listener serves both bars and branches on the bar's id.
     */
    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                switch (seekBar.getId()) {
                    case R.id.seekBarVolume:
                        // The volume bar's max equals the stream's max, so progress is the volume
                        // index itself. Flag 0 shows no system volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progressValue, 0);
                        break;
                    case R.id.seek_bar_schedule:
                        // Only user drags seek. The per-second setProgress calls arrive with
                        // fromUser false and so do not trigger a seek. Seconds become
                        // milliseconds, e.g. 42 becomes 42000.
                        if (fromUser) { //用户手动拖动进度条时跳转到对应播放位置
                            progress = progressValue;
                            mediaPlayer.seekTo(progress * 1000);
                            tvProgressTime.setText(TimeUtils.formatDuration(progress));
                        }
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    Runnable progressRunnable = this::updateProgress;

    /**
     * Progress is counted by ticks rather than read from the player. The chain stops when the
     * player is gone, paused, or the count reaches duration.
     */
    private void updateProgress() {
        if (mediaPlayer == null || progress >= duration || !mediaPlayer.isPlaying())
            return;
        scheduleProgressTick();
        progress += 1;
        seekBarSchedule.setProgress(progress);
        tvProgressTime.setText(TimeUtils.formatDuration(progress));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed (true) so the default handling does not also run, and the
        // volume bar is kept in step.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Releasing here covers every exit path; a failed start has released the player already.
        // The null field makes pending ticks and later clicks return early.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.finish();
    }

}
