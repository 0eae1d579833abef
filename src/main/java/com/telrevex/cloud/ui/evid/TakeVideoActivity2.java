/*
 * Records video from the only camera, or the back-facing one, into a temp MP4 in the cache
 * directory, while an Rx timer shows elapsed seconds in a label. On stop, an IO-thread job copies
 * that file into the pictures directory as one MP4 plus numbered chunk files, computes its MD5,
 * inserts a VideoEvidBean row, and finishes with RESULT_OK. The surface callback owns the camera:
 * it opens and previews it on create, and stops, saves and releases on destroy. A non-null
 * timerDisposable marks a live recorder, so the stop path can be called many times. Hitting the
 * recorder's limit stops without saving and asks for confirmation first.
 */
package com.telrevex.cloud.ui.evid;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VideoEvidBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.jacky.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

/**
 * 实时录制，录制完成后，切成若分小文件，计算MD5保存。
 */
public class TakeVideoActivity2 extends BaseActivity {

    @BindView(R.id.surface_view)
    SurfaceView surfaceview;
    @BindView(R.id.tv_time)
    TextView textViewTime;
    @BindView(R.id.button_start_and_stop)
    ImageView btnStartOrStop;
    /**
     * Set together with fileName each time recording starts, so the saved start time and the file name always
     * come from the same instant.
     */
    String startTime;
    String fileName;
    /**
     * Frame size handed to setVideoSize; the preview surface is not resized to match.
     */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private File tempFile;
    /**
     * Non-null only from startTimer until stopRecorder; stopRecorder tears down the recorder and
     * camera only while it is set.
     */
    private Disposable timerDisposable;
    /**
     * Set to 60 by startRecording; used as the recorder cap (in ms, times 1000) and as the timer's
     * last tick.
     */
    private int maxSeconds;
    private int warnSeconds;
    /**
     * Opened in surfaceCreated and released by surfaceDestroyed or stopRecorder;
     * setupAndStartRecorder returns early while it is null.
     */
    Camera mCamera;
    MediaRecorder recorder;
    String evidenceId;
    /**
     * Set just before recorder.start() and cleared first thing in stopRecorder; handleBackAction
     * uses it to choose between stopping and starting.
     */
    boolean recording;

    @Override
    protected int getLayoutId() {
        return R.layout.take_video_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Full screen hides the status bar over the preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        SurfaceHolder surfaceHolder = surfaceview.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Camera.open() with no argument returns null when there is no back-facing camera,
                // which the check below catches.
                mCamera = Camera.getNumberOfCameras() == 1 ? Camera.open() : Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                if (mCamera == null) {
                    return;//faild
                }
                // Rotates only the preview by 90 degrees; the recorder gets no orientation hint.
                mCamera.setDisplayOrientation(90);

                try {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    AppLogger.e(e);
                    mCamera.release();
                    mCamera = null;
                    // 0 matches neither max-reached code, so this takes the default branch:
                    // stopAndSave does nothing because no timer is running, and the failure toast
                    // shows.
                    handleRecorderEvent(0);
                }
            }


            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops and saves any running recording while the recorder still holds the camera,
                // before the surface disappears.
                stopAndSave();
                // An idle camera is released here; surfaceCreated opens it again.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        // When the root check is true, a non-cancelable dialog is shown whose only button finishes
        // the activity.
        if (AppUtils.isDeviceRooted()) {
            new CommonDialogBuilder().setTitle("温馨提示").setContent("系统已root，不能录制视频")
                    .setCancelable(false)
                    .setSingleButton("我知道了", this::onRootDialogConfirm).show(this);
        }
    }

    private void onRootDialogConfirm(DialogInterface dialogInterface, int i) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends and saves any recording; when idle, stopRecorder does nothing.
        stopAndSave();
    }

    @OnClick(R.id.button_start_and_stop)
    void onClick(View view) {
        handleBackAction(false);
    }

    @Override
    public void onBackPressed() {
        handleBackAction(true);
    }

    /**
     * Recording: both the button and back stop and save. Idle: back finishes and the button starts
     * a new recording.
     */
    private void handleBackAction(boolean backPressed) {
        if (recording) {
            stopAndSave();
        } else {
            if (backPressed) {
                finish();
            } else {
                startRecording();
            }
        }
    }

    private void startRecording() {
        long timeMs = System.currentTimeMillis();
        // Both strings come from the same timeMs, so the file name and the stored start time
        // describe the same second.
        fileName = "xjlx" + TimeUtils.formatTime("yyyyMMddHHmmss", timeMs);
        startTime = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", timeMs);
        maxSeconds = 60;
        // With maxSeconds 60, the label turns to the warning color at 50.
        warnSeconds = this.maxSeconds - 10;
        this.btnStartOrStop.setImageResource(R.mipmap.img_video_stop);
        setupAndStartRecorder();
    }


    private void stopAndSave() {
        stopRecorder(true);
    }


    /**
     * @param show 停止后是否保存视频
     */
    private void stopRecorder(boolean show) {
        AppLogger.debug("stop video...");
        recording = false;
        if (timerDisposable != null) {
            try {
                // MediaRecorder.stop() throws RuntimeException when a recording is stopped before
                // any valid data was written.
                recorder.stop();
            } catch (RuntimeException e) {
                // No valid data was written, so the temp file is dropped and nothing is saved.
                AppLogger.e(e);
                tempFile.delete();
            }
            recorder.release();
            recorder = null;
            // Releasing the camera here means it is null afterwards until the surface is created
            // again.
            mCamera.release();
            mCamera = null;
            AppLogger.debug("stop video.2..");
            timerDisposable.dispose();
            timerDisposable = null;
            // With false, the temp file is kept and saveVideo runs later from the auto-finish
            // dialog.
            if (show) {
                saveVideo();
            }
        }
    }

    private void saveVideo() {
        // Both subscribe and observe on IO, so splitAndHash passes its main-thread check and
        // onSaveSuccess also runs on an IO thread.
        Observable.create(this::encodeAndSave)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this::onSaveSuccess);
    }

    private void encodeAndSave(ObservableEmitter<VideoEvidBean> object) throws Exception {
        // Null when the temp file is gone or copying fails. The stream then completes without onNext, so
        // onSaveSuccess does not run and the activity stays open.
        Object array[] = splitAndHash();
        if (array == null || array.length == 0) {
            object.onComplete();
            return;
        }
        String evidenceTime = TimeUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss");
        // The duration stored is whatever the timer last wrote to the label.
        String time = textViewTime.getText().toString();
        VideoEvidBean uploadTask = VideoEvidBean.build(evidenceId, fileName, time, startTime, evidenceTime);
        // The row is inserted before onNext, so it exists before the activity finishes.
        App.getDatabase().insert(new VideoEvidBean[]{uploadTask});
        object.onNext(uploadTask);
        object.onComplete();
    }


    private void onSaveSuccess(VideoEvidBean bean) throws Exception {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 安装预览图像和设置录像机提前录像。
     */
    private void setupAndStartRecorder() {
        if (mCamera == null) {
            return;
        }
        // Unlocking hands the camera to MediaRecorder; the failure path below locks it again.
        mCamera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(mCamera);
        tempFile = new File(getCacheDir(), "temp.mp4");
        // Removes the previous recording's temp file, so splitAndHash's exists check applies to
        // this one.
        tempFile.delete();
        try {
            // MediaRecorder requires sources before the output format, and the format before the
            // file, size and encoders; reordering makes these calls throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 60 * 1000 = 60000 ms; reaching it raises MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
            // through the info listener.
            recorder.setMaxDuration(maxSeconds * 1000);

            recorder.setOutputFile(tempFile.getPath());
            recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 1024 * 1024 * 2 = 2,097,152 bits per second.
            recorder.setVideoEncodingBitRate(1024 * 1024 * 2);

            recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
            recorder.setVideoFrameRate(24);
            recorder.prepare();
        } catch (IOException e) {
            AppLogger.e(e);
            recorder.release();
            recorder = null;
            mCamera.lock();
            btnStartOrStop.setImageResource(R.drawable.ic_record_start);
            // Code 0 takes the default branch: no timer exists yet, so nothing is saved and only
            // the failure toast shows.
            handleRecorderEvent(0);
            return;
        }

        recorder.setOnInfoListener(this::onRecorderInfo);
        recorder.setOnErrorListener(this::onRecorderError);

        recording = true;
        recorder.start();
        // Started after recorder.start() so that timerDisposable is set only when a recorder is
        // running.
        startTimer();
    }

    private void onRecorderInfo(MediaRecorder mr, int what, int extra) {
        AppLogger.info("mMediaRecorder info", what, extra);
        // Every info code reaches handleRecorderEvent, not only the max-reached ones.
        handleRecorderEvent(what);
    }

    private void onRecorderError(MediaRecorder mr, int what, int extra) {
        AppLogger.e("mMediaRecorder err", what, extra);
        handleRecorderEvent(what);
    }

    /**
     * Max-duration or max-filesize stop without saving and queue the confirm dialog. Any other
     * code, error or info, stops, saves and shows the failure toast.
     */
    private void handleRecorderEvent(int event) {
        switch (event) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                stopRecorder(false);
                // The 500 ms post runs on the main thread through the button's handler.
                btnStartOrStop.postDelayed(this::showAutoFinishDialog, 500);
                break;
            default:
                stopAndSave();
                ToastUtils.showShortToastText("手机录像失败。。。");
                break;
        }
    }

    private void showAutoFinishDialog() {
        new CommonDialogBuilder().setTitle("自动完成").setContent("已达到最大录制时间,自动完成录制")
                .setCancelable(false)
                .setSingleButton(null, this::onAutoFinishConfirm).show(self());
    }

    private void onAutoFinishConfirm(DialogInterface dialogInterface, int i) {
        // Saves the temp file that stopRecorder(false) kept.
        saveVideo();
    }

    private void startTimer() {
        // intervalRange(0, 61, 0, 1 s) emits 0 through 60, the first at once, then one each
        // second, delivered on the main thread.
        timerDisposable = Observable.intervalRange(0, maxSeconds + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }


                    public void onTick(Long count) throws Exception {
                        textViewTime.setText(TimeUtils.formatDuration(count.intValue()));
                        // Tick 50 recolors the label. Tick 60 stops and saves; if the recorder's
                        // max-duration event already ran, stopRecorder finds no timer and does
                        // nothing.
                        if (count == warnSeconds) {
                            textViewTime.setTextColor(0xffdc143c);
                        } else if (count == maxSeconds) {
                            stopAndSave();
                        }
                    }
                });
    }


    @WorkerThread
    private Object[] splitAndHash() {
        // Checks the caller against the main looper's thread, so a call from the UI thread fails
        // at once instead of blocking it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("This function is a time-consuming operation.U can't use in UIThread");
        }
        // The temp file is missing when stop() failed and deleted it; null makes encodeAndSave
        // complete without saving.
        if (!tempFile.exists()) {
            return null;
        }
        // Slots: [0] merged file name, [1] hex MD5 of all bytes, [2] temp file length as a Long.
        Object[] array = new Object[3];
        FileInputStream fis = null;
        FileOutputStream videoOut = null;
        FileOutputStream out = null;
        try {
            fis = new FileInputStream(tempFile);
            int size = 1024 * 1024;
            byte[] bytes = new byte[size];
            int len;
            int index = 1;
            // The merged MP4 and the chunk directory share the name fileName under the pictures
            // directory.
            File videoFile = new File(StorageDirs.getPicturesDir(), fileName + ".mp4");
            File tempFilsDir = new File(StorageDirs.getPicturesDir(), fileName);
            tempFilsDir.mkdirs();
            videoOut = new FileOutputStream(videoFile);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Each read becomes one chunk of at most 1 MiB. A 2.5 MiB file read in full buffers
            // gives small_1 and small_2 of 1 MiB and small_3 of 0.5 MiB.
            while ((len = fis.read(bytes)) != -1) {
                File file = new File(tempFilsDir, String.format("small_%d", index));
                out = new FileOutputStream(file);
                out.write(bytes, 0, len);
                // Each chunk stream is closed right after its write; the finally block closes the
                // last one again quietly.
                StorageDirs.closeQuietly(out);
                videoOut.write(bytes, 0, len);
                messageDigest.update(bytes, 0, len);
                index++;
            }
            array[0] = videoFile.getName();
            array[1] = CryptoUtil.toHex(messageDigest.digest());
            // The length is read before the delete below, which would otherwise make it 0.
            array[2] = tempFile.length();
            tempFile.delete();
        } catch (Exception e) {
            AppLogger.e(e);
            // Any failure returns null and leaves whatever chunks and partial MP4 were already
            // written.
            return null;
        } finally {
            StorageDirs.closeQuietly(fis);
            StorageDirs.closeQuietly(videoOut);
            StorageDirs.closeQuietly(out);
        }
        return array;
    }
}
