package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.VideoEvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.util.StorageDirs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CaptureVideoJobTest {

    /** The device's H.264 and AAC encoders (each hands its input through) and a microphone that hears a tone. */
    private static void mediaDevices() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(aac).setIsEncoder(true).build()).build());
        ShadowMediaCodec.CodecConfig.Codec copy = (in, out) -> {
            int n = Math.min(in.remaining(), out.remaining());
            for (int i = 0; i < n; i++) out.put(in.get());
        };
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2, copy));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(65536, 65536, copy));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (i % 32 * 4);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    @Test
    public void recordKeepsTheFilesAndTheListRegistersTheVideo() throws Exception {
        CaptureSteps.loggedIn("video");
        mediaDevices();
        CaptureSteps.backCamera();
        Activity list = CaptureSteps.open(VideoListActivity.class);
        Activity take = CaptureSteps.open(TakeVideoActivity.class);
        CaptureSteps.surfacesReady(take.findViewById(R.id.surface_view));
        Screens.click(take, R.id.button_start_and_stop);
        int fs = 640 * 480;
        byte[] nv21 = new byte[fs * 3 / 2]; // the preview's frames (NV21): luma 16, chroma as V, U pairs
        Arrays.fill(nv21, 0, fs, (byte) 16);
        for (int i = fs; i < nv21.length; i += 2) {
            nv21[i] = 100;
            nv21[i + 1] = (byte) 200;
        }
        TextView time = take.findViewById(R.id.tv_time);
        for (int i = 0; i < 20 && time.getText().toString().compareTo("00:00:02") < 0; i++) {
            CaptureSteps.JpegCamera.showFrame(640, 480, nv21);
            Thread.sleep(150);
            Screens.idle();
        }
        Screens.click(take, R.id.button_start_and_stop);
        assertTrue(take.isFinishing());
        String name = shadowOf(take).getResultIntent().getStringExtra("fileName");
        assertTrue(new File(StorageDirs.getVideoSaveDir(), name + ".h264").length() > 0);
        assertTrue(new File(StorageDirs.getVideoSaveDir(), name + "_aac.txt").length() > 0);
        assertTrue(new File(StorageDirs.getVideoSaveDir(), name + "_h264.txt").length() > 0);
        // the encoder (passing its input through) got the frame's luma untouched and its chroma as U, V (NV12)
        byte[] h264 = Files.readAllBytes(new File(StorageDirs.getVideoSaveDir(), name + ".h264").toPath());
        assertEquals(16, h264[fs - 1]);
        assertEquals((byte) 200, h264[fs]);
        assertEquals(100, h264[fs + 1]);

        shadowOf(list).callOnActivityResult(1, Activity.RESULT_OK, shadowOf(take).getResultIntent());
        Screens.await(() -> !App.getDatabase().queryAll(VideoEvidBean.class).isEmpty());
        List<VideoEvidBean> saved = App.getDatabase().queryAll(VideoEvidBean.class);
        assertEquals(1, saved.size());
        TextView row = CaptureSteps.firstRow(list, R.id.recycler_view).findViewById(R.id.tv_evid_name);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("xjlx"));
    }

    @Test
    public void aVideoTheServerDoesNotCompleteIsStillKept() throws Exception {
        CaptureSteps.loggedIn("kept");
        Activity list = CaptureSteps.open(VideoListActivity.class);
        // the recording screen's result, for a take the server doesn't know: it refuses the completion
        Intent take = new Intent().putExtra("evidId", "unknown").putExtra("fileName", "xjlx20261218010000")
                .putExtra("time", "00:00:02").putExtra("startTime", "2026-12-18 01:00:00");
        shadowOf(list).callOnActivityResult(1, Activity.RESULT_OK, take);
        Screens.await(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        List<VideoEvidBean> kept = App.getDatabase().queryAll(VideoEvidBean.class);
        assertEquals(1, kept.size());
        assertEquals("unknown", kept.get(0).evidId);
    }
}
