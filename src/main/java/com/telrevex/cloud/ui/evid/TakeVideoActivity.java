/*
 * Records a video with audio of up to 30 seconds, then returns its details to the caller. onResume
 * picks a timestamped base name and creates a shared muxer plus the audio and video recorders. The
 * surface callback starts the video preview. A button press fetches an id and key material from
 * the server before recording begins. A one-second timer updates the elapsed time, turns it red at
 * 20 seconds and stops at 30. Stopping after a real recording writes encrypted frame-info files,
 * sets RESULT_OK and finishes. onPause stops any recording and deletes the files when the muxed
 * .mp4 is empty.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.CryptoUtils;
import app.util.MediaUtil;
import app.util.StorageDirs;
import app.util.CryptoUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.UiActions;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

public class TakeVideoActivity extends BaseActivity {

    /**
     * The timer emits 0 through 30, which is 31 ticks, so the stop happens on the tick showing 30
     * seconds.
     */
    private static final int MAX_RECORD_SECONDS = 30;
    private static final int WARNING_SECONDS = 20;

    @BindView(R.id.surface_view)
    SurfaceView surfaceview;

    @BindView(R.id.tv_time)
    TextView textViewTime;

    @BindView(R.id.button_start_and_stop)
    ImageView btnStartOrStop;

    /**
     * This is "xjlx" plus a yyyyMMddHHmmss timestamp. It is the shared stem of the .mp4, .aac and
     * .h264 files and of the _aac.txt and _h264.txt info files.
     */
    String fileBaseName;
    String startTime;
    MediaUtil.VideoRecorder videoRecorder;
    MediaUtil.AudioRecorder audioRecorder;
    /**
     * This is non-null only after both recorders started. stopRecording relies on it to save files
     * and return a result only for a real recording.
     */
    Disposable timerDisposable;
    boolean recording;
    /**
     * evidId and aesKey come from the startCamera response and are needed by stopRecording and
     * saveEncryptedRecords.
     */
    String evidId;
    String aesKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window is fullscreen, and the next flag keeps the screen on so it does not sleep
        // during a recording.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // keep screen on
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        SurfaceHolder surfaceHolder = surfaceview.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // This relies on videoRecorder having been created in onResume.
                videoRecorder.start(surfaceHolder);
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Losing the surface ends any recording in progress.
                stopRecording();
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // The file name and startTime come from the same instant, so they always match.
        fileBaseName = "xjlx" + TimeUtils.formatTime("yyyyMMddHHmmss", now);
        startTime = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", now);
        // Both recorders feed one muxer that writes the .mp4, and each also gets its own raw
        // stream file.
        MediaUtil.Muxer muxer = new MediaUtil.Muxer(new File(StorageDirs.getVideoSaveDir(), fileBaseName + ".mp4"));
        audioRecorder = new MediaUtil.AudioRecorder(new File(StorageDirs.getVideoSaveDir(), fileBaseName + ".aac"), muxer);
        videoRecorder = new MediaUtil.VideoRecorder(new File(StorageDirs.getVideoSaveDir(), fileBaseName + ".h264"), muxer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
        // For a missing file, File.length returns 0, so nothing muxed means every file with this
        // base name is removed.
        if(MediaUtil.Muxer.isSupported() &&
                new File(StorageDirs.getVideoSaveDir(), fileBaseName + ".mp4").length() == 0){
            UiActions.deleteVideoFiles(fileBaseName);
        }
    }

    @OnClick(R.id.button_start_and_stop)
    void onClick(View v){
        if(recording){
            stopRecording();
        }else {
            requestEvidAndStart();
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, back stops the recording; after a real recording, stopRecording itself
        // finishes with a result.
        if(recording){
            stopRecording();
        }else {
            finish();
        }
    }

    private void requestEvidAndStart(){
        // The button stays disabled, with a progress dialog shown, from onStart until onFinish,
        // which blocks a second request.
        RetrofitClient.getService(EvidApi.class)
                .startCamera()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>(){

                    @Override
                    public void onStart() {
                        btnStartOrStop.setEnabled(false);
                        showProgress("请稍后...");
                    }

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        evidId = getJsonString(jsonObject, "fileId");
                        computeAesKey(jsonObject);

                        btnStartOrStop.setImageResource(R.mipmap.img_video_stop);
                        // recording is set before the recorders start, so a failure path through
                        // stopRecording resets it.
                        recording = true;
                        // Because of &&, audio does not start if video fails. On failure,
                        // timerDisposable is still null, so stopRecording neither saves files nor
                        // finishes.
                        if(videoRecorder.startRecording() && audioRecorder.startRecording()) {
                            startTimer();
                        }else {
                            stopRecording();
                            ToastUtils.showShortToastText("手机录像失败。。。");
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                        btnStartOrStop.setEnabled(true);
                    }

                    @Override
                    public void showError(int errCode, String errMsg) {
                        // Error code 999 shows a single-button dialog whose button runs
                        // logoutAndFinish; every other code gets the inherited handling.
                        if(errCode == 999){
                            new CommonDialogBuilder()
                                    .setTitle("提示")
                                    .setContent("此功能已被关闭！")
                                    .setSingleButton(null, (dialog, which) -> logoutAndFinish(dialog, which))
                                    .show(self());
                        }else {
                            super.showError(errCode, errMsg);
                        }
                    }

                    // This marks function 8011 closed on the stored user, saves the user, posts
                    // event 4 and then finishes.
                    private void logoutAndFinish(DialogInterface dialog, int which){
                        UserBean user = App.getUser();
                        if(user != null){
                            user.closeFunction(8011);
                            App.getInstance().saveUser(user);
                        }
                        EventBus.getInstance().post(4);
                        finish();
                    }

                    // The key is derived in steps. First, MD5 of timeStr; then characters 6
                    // through 25 (20 characters, which needs a hash of at least 26 characters);
                    // then MD5 again. That final value is used to DES-decrypt the abcdefg field.
                    private void computeAesKey(JsonObject jsonObject){
                        String abcdefg = getJsonString(jsonObject, "abcdefg");
                        String timeStr = getJsonString(jsonObject, "timeStr");
                        String timeHash = CryptoUtil.md5(timeStr.getBytes(Charset.forName("UTF-8")));
                        String secureKey = timeHash.substring(6, 26);
                        secureKey = CryptoUtil.md5(secureKey.getBytes(Charset.forName("UTF-8")));
                        aesKey = CryptoUtils.decryptDes(secureKey, abcdefg);
                    }
                });
    }

    private void startTimer(){
        // intervalRange(0, 31, 0, 1, SECONDS) emits 0, 1, …, 30: the first value immediately, then
        // one per second. The values are observed on the main thread, so the TextView can be
        // updated.
        timerDisposable = Observable
                .intervalRange(0, MAX_RECORD_SECONDS+1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long aLong) throws Exception {
                        textViewTime.setText(TimeUtils.formatDuration(aLong.intValue()));

                        // At 20 seconds the time turns red as a warning; at 30, stopRecording
                        // disposes this same timer.
                        if (aLong == WARNING_SECONDS){
                            textViewTime.setTextColor(0xFFDC143C);
                        }else if (aLong == MAX_RECORD_SECONDS){
                            stopRecording();
                        }
                    }
                });
    }

    private void stopRecording() {
        AppLogger.debug("stop video...");
        // The flag and the recorders are reset before the timer check, so a call from onPause or
        // surfaceDestroyed without any recording still stops them.
        recording = false;
        videoRecorder.stop();
        audioRecorder.stop();

        // The timer is nulled here, so a later call (for example, from onPause after finish) skips
        // saving and the result.
        if (timerDisposable != null) {
            AppLogger.debug("stop video.2..");
            timerDisposable.dispose();
            timerDisposable = null;

            saveEncryptedRecords();

            Intent intent = new Intent();
            intent.putExtra("evidId", evidId);
            // "time" carries the last duration text shown, which is the recorded length to the
            // second.
            intent.putExtra("time", textViewTime.getText().toString());
            intent.putExtra("fileName", fileBaseName);
            intent.putExtra("startTime", startTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void saveEncryptedRecords(){
        // Each recorder's frame-info JSON is encrypted with aesKey and written next to the media
        // files.
        byte[] audioInfo = CryptoUtils.encryptRsa(aesKey, audioRecorder.getFrameInfoJson());
        StorageDirs.writeBytes(new File(StorageDirs.getVideoSaveDir(), fileBaseName + "_aac.txt"), audioInfo);

        byte[] videoInfo = CryptoUtils.encryptRsa(aesKey, videoRecorder.getFrameInfoJson());
        StorageDirs.writeBytes(new File(StorageDirs.getVideoSaveDir(), fileBaseName + "_h264.txt"), videoInfo);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.take_video_activity;
    }
}
