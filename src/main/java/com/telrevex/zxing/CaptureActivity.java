/*
 * The camera's lifetime follows onResume and onPause, and the preview starts once both the camera
 * and the surface exist, in whichever order they arrive. Frames are skipped while a decode is
 * running; otherwise a copy is decoded on a single background thread. The first text found is
 * posted to the UI thread, set as the result, and ends the activity.
 */
package com.telrevex.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫一扫：从相机预览帧中识别二维码，识别成功后以 extra "scanResult" 返回 RESULT_OK。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_SCAN_RESULT = "scanResult";

    private SurfaceView surfaceView;
    private Camera camera;
    private boolean surfaceReady;
    /**
     * Written by both the preview callback and the decode thread, hence volatile; while it is set,
     * new frames are skipped, so at most one decode is pending.
     */
    private volatile boolean decoding;
    private boolean finished;
    /**
     * Used only by the single decode thread, so decodes never share it at the same time.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decodeExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Limits decoding to QR codes, reads their text as UTF-8, and spends more effort per frame
        // on finding a code.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decodeExecutor.shutdownNow();
    }

    private void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // Camera.open throws when the camera cannot be opened and returns null when there is no
        // back-facing camera; both cases close the screen with a message.
        if (camera == null) {
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Rotates only the on-screen preview; frame data keeps the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // Otherwise surfaceCreated starts the preview once the surface exists.
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "相机预览失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        // The callback is cleared first so no frame arrives for a camera that is being released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only the preview stops; the camera stays open so surfaceCreated can restart it on a new
        // surface.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || cam == null || decoding || finished) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // NV21 frames begin with width*height luminance bytes, for example 307200 for 640x480;
        // shorter arrays are skipped.
        if (size == null || data.length < size.width * size.height) return;
        decoding = true;
        // Copied because decoding continues after this callback returns.
        final byte[] frame = data.clone();
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(() -> {
            String text = decode(frame, width, height);
            // Cleared whether or not a code was found, letting the next frame through.
            decoding = false;
            if (text != null) {
                runOnUiThread(() -> onDecoded(text));
            }
        });
    }

    /** Decodes the luminance (Y) plane of an NV21 preview frame; null when no QR code is found. */
    private String decode(byte[] frame, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, found or not, so no reader state carries into the next
            // frame.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        // Ignores a second result posted before finish takes effect.
        if (finished) return;
        finished = true;
        Intent data = new Intent();
        data.putExtra(EXTRA_SCAN_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
