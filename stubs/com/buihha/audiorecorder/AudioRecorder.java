// Stands in for com.buihha.audiorecorder.AudioRecorder (not served by any registry): records the microphone with the
// platform's MediaRecorder (AAC) into StorageDirs.getRecordDir()/key.fileName, reporting status and errors to its
// listener; on stop it writes the recording's digest beside it (name.txt).
package com.buihha.audiorecorder;

import android.media.MediaRecorder;

import com.telrevex.cloud.bean.SecretKeyBean;

import java.io.File;

import app.util.StorageDirs;

public class AudioRecorder {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RECORDING = 1;
    public static final int STATUS_STOPPED = 2;
    public static final int ERROR_START = 1;
    public static final int ERROR_STOP = 2;

    public interface RecordListener {
        void onStatusChanged(int status);

        void onError(int errorCode, String msg, Exception e);
    }

    private RecordListener listener;
    private MediaRecorder mediaRecorder;
    private File file;
    private int status = STATUS_IDLE;

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** Starts recording into the file the key names. */
    public void start(SecretKeyBean key) {
        file = new File(StorageDirs.getRecordDir(), key.fileName);
        try {
            file.createNewFile();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            setStatus(STATUS_RECORDING);
        } catch (Exception e) {
            release();
            if (listener != null) listener.onError(ERROR_START, "录音启动失败", e);
        }
    }

    public void stop() {
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(ERROR_STOP, "录音结束失败", e);
        } finally {
            release();
            writeDigest();
            setStatus(STATUS_STOPPED);
        }
    }

    /** The recording's digest beside it (xcly….txt), which the app uploads before the file (BatchUploadDialog). */
    private void writeDigest() {
        File digest = new File(file.getParent(), file.getName().replace(".mp3", ".txt"));
        StorageDirs.writeBytes(digest, com.jacky.util.crypto.Md5Util.getFileMd5(file).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void release() {
        if (mediaRecorder != null) mediaRecorder.release();
        mediaRecorder = null;
    }

    private void setStatus(int status) {
        this.status = status;
        if (listener != null) listener.onStatusChanged(status);
    }
}
