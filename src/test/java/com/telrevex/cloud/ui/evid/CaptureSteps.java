package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Steps the capture job tests share: a logged-in account with the device's permissions and a location fix. */
final class CaptureSteps {
    private static int count;

    private CaptureSteps() {
    }

    /** Logs a new account in (a unique name per call), grants the capture permissions and gives the device a GPS fix. */
    static Activity loggedIn(String name) throws Exception {
        String account = name + (++count) + System.nanoTime() % 100000;
        Screens.next(Screens.launch()); // the welcome screen opens the database, then its next screen
        Screens.account(account, "139" + String.format("%08d", Math.abs(account.hashCode()) % 100000000), "abc123", false);
        Activity main = Screens.login(account, "abc123", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.7);
        fix.setLongitude(114.35);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        if (main == null) throw new AssertionError("login failed");
        return main;
    }

    /** The camera shadow hands the shutter an empty picture; this one hands it a JPEG, shows the preview callback a given frame and keeps the camera last opened. */
    @org.robolectric.annotation.Implements(Camera.class)
    public static class JpegCamera extends org.robolectric.shadows.ShadowCamera {
        static JpegCamera previewing;
        static Camera opened;

        @org.robolectric.annotation.Implementation
        protected static Camera open(int cameraId) {
            return opened = org.robolectric.shadows.ShadowCamera.open(cameraId);
        }

        @org.robolectric.annotation.Implementation
        protected void setPreviewCallback(Camera.PreviewCallback cb) {
            super.setPreviewCallback(cb);
            previewing = this;
        }

        @org.robolectric.annotation.Implementation
        protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
            super.setPreviewCallbackWithBuffer(cb);
            previewing = this;
        }

        /** Shows the camera a frame (NV21) of the given luminance, as the preview would deliver it. */
        static void showFrame(int width, int height, byte[] luminance) {
            Camera.Parameters p = previewing.getParameters();
            p.setPreviewSize(width, height);
            previewing.setParameters(p);
            byte[] nv21 = java.util.Arrays.copyOf(luminance, width * height * 3 / 2);
            previewing.invokePreviewCallback(nv21);
        }

        @org.robolectric.annotation.Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Opens the camera screen on a back camera and shoots one photo; returns the screen once the upload is done. */
    static Activity takePhoto() throws Exception {
        return shoot(open(TakePhotoActivity.class));
    }

    /** Shoots one photo on the camera screen; returns the screen once the upload is done. */
    static Activity shoot(Activity shoot) throws Exception {
        backCamera();
        surfacesReady(shoot.findViewById(R.id.camera_view));
        int before = com.telrevex.cloud.App.getDatabase().query(com.telrevex.cloud.bean.EvidBean.class, "type=5", null).size();
        Screens.click(shoot, R.id.btn_take_picture);
        Screens.await(() -> com.telrevex.cloud.App.getDatabase().query(com.telrevex.cloud.bean.EvidBean.class, "type=5", null).size() > before
                && shoot.findViewById(R.id.progress_bar).getVisibility() == android.view.View.GONE);
        return shoot;
    }

    /** Binds the app's RecordService for the screens that ask for it (the shadow hands bindService this binder). */
    static RecordService recordService() {
        RecordService service = org.robolectric.Robolectric.buildService(RecordService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(new Intent()));
        return service;
    }

    /** On the recording screen: starts, lets the microphone's samples in for two seconds, stops; returns the recording's file. */
    static java.io.File record(Activity rec, RecordService service) throws Exception {
        startRecording(rec);
        java.io.File mp3 = new java.io.File(app.util.StorageDirs.getRecordDir(), service.getSecretKey().fileName);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(mp3)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC}); // the microphone's samples
        }
        stopRecording(rec);
        return mp3;
    }

    /** On the recording screen: taps start until the recording runs (the location fix comes first). */
    static void startRecording(Activity rec) throws Exception {
        Screens.pass(1000);
        android.widget.TextView state = rec.findViewById(R.id.tvRecord);
        Screens.await(() -> {
            Screens.click(rec, R.id.layoutRecord);
            return "结束录音".equals(state.getText().toString());
        });
    }

    /** On the recording screen: waits until two seconds are recorded, then stops; the screen closes. */
    static void stopRecording(Activity rec) throws Exception {
        android.widget.TextView count = rec.findViewById(R.id.tvTimeCount);
        Screens.await(() -> count.getText().toString().compareTo("00:00:02") >= 0);
        Screens.click(rec, R.id.layoutRecord);
        Screens.await(rec::isFinishing);
    }

    /** Media players made from now on throw on a call in a state they can't take, as a device's do. */
    static void strictPlayers() {
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
    }

    /** A back camera, as the device has. */
    static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    static String account(Activity main) {
        return com.telrevex.cloud.App.getUser().userAccount;
    }

    static Activity open(Class<? extends Activity> screen) throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The surfaces under a view come up, as the window system would make them (their shadow holders' callbacks). */
    static void surfacesReady(android.view.View v) {
        if (v instanceof android.view.SurfaceView) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(h.getCallbacks())) {
                c.surfaceCreated(h);
                c.surfaceChanged(h, android.graphics.PixelFormat.RGBA_8888, 720, 1280);
            }
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) surfacesReady(((android.view.ViewGroup) v).getChildAt(i));
        }
        Screens.idle();
    }

    /** The first row a list shows, once it shows one. */
    static android.view.View firstRow(Activity a, int listId) throws Exception {
        android.support.v7.widget.RecyclerView list = a.findViewById(listId);
        Screens.await(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Presses the OK button of the dialog on screen (CommonDialogBuilder's btnOk or btn_single). */
    static void confirm() {
        android.view.View ok = Screens.inDialog(R.id.btnOk);
        if (((android.view.View) ok.getParent()).getVisibility() != android.view.View.VISIBLE) ok = Screens.inDialog(R.id.btn_single);
        Screens.click(ok);
    }
}
