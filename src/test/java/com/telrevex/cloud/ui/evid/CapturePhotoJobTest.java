package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;
import app.util.StorageDirs;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CapturePhotoJobTest {

    @Test
    public void shootStoresAndRegistersThePhotoThenPreviewDeletesIt() throws Exception {
        CaptureSteps.loggedIn("photo");
        Activity shoot = CaptureSteps.shoot(CaptureSteps.takePhoto());
        List<EvidBean> photos = App.getDatabase().query(EvidBean.class, "type=5", null);
        photos.sort((a, b) -> Long.compare(b.startTime, a.startTime));   // newest first, as the preview lists them
        assertTrue(photos.get(0).startTime > photos.get(1).startTime);
        for (EvidBean photo : photos) {
            assertTrue(new File(photo.localPath).exists());
            assertFalse(photo.evidId, photo.evidId.startsWith("tmp"));
        }

        Screens.click(shoot, R.id.iv_show_picture);
        Activity preview = Screens.next(shoot);
        RecyclerView strip = preview.findViewById(R.id.recycler_view);
        View second = strip.getChildAt(1);
        assertEquals(AppUtils.dp2px(preview, 50), second.getHeight());
        assertTrue(second.getBottom() <= strip.getHeight());
        Screens.click(second);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getCurrentItem());

        Screens.click(preview, R.id.iv_delete);
        CaptureSteps.confirm();
        assertFalse(new File(photos.get(1).localPath).exists());
        List<EvidBean> left = App.getDatabase().query(EvidBean.class, "type=5", null);
        assertEquals(1, left.size());
        assertEquals(photos.get(0).localPath, left.get(0).localPath);
        assertEquals(1, strip.getAdapter().getItemCount());
        Screens.click(preview, R.id.iv_delete);
        CaptureSteps.confirm();
        assertTrue(App.getDatabase().query(EvidBean.class, "type=5", null).isEmpty());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.empty_hint_view).getVisibility());
        Screens.click(shoot, R.id.back);
        assertTrue(shoot.isFinishing());
    }

    @Test
    public void aShotThatCannotBeSavedDoesNotBlockTheNextShot() throws Exception {
        CaptureSteps.loggedIn("photo");
        Activity shoot = CaptureSteps.open(TakePhotoActivity.class);
        CaptureSteps.backCamera();
        CaptureSteps.surfacesReady(shoot.findViewById(R.id.camera_view));
        File pictures = StorageDirs.getPicturesDir();
        File aside = new File(pictures.getPath() + ".aside");
        assertTrue(pictures.renameTo(aside) && pictures.createNewFile()); // a plain file where the folder was
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline()); // the save is over when the click is
        try {
            Screens.click(shoot, R.id.btn_take_picture);
        } finally {
            RxJavaPlugins.reset();
            assertTrue(pictures.delete() && aside.renameTo(pictures));
        }
        assertTrue(App.getDatabase().query(EvidBean.class, "type=5", null).isEmpty());
        CaptureSteps.shoot(shoot); // the next shot is taken, saved and registered
    }

    @Test
    public void aTapFocusesWhereItIsAndTheCameraSwitchesAfterItWasLost() throws Exception {
        CaptureSteps.loggedIn("focus");
        CaptureSteps.backCamera();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        Activity shoot = CaptureSteps.open(TakePhotoActivity.class);
        View preview = shoot.findViewById(R.id.camera_view);
        CaptureSteps.surfacesReady(preview);   // a 720 x 1280 portrait surface
        Camera camera = CaptureSteps.JpegCamera.opened;
        Camera.Parameters p = camera.getParameters();
        shadowOf(p).setMaxNumFocusAreas(1);
        camera.setParameters(p);
        // near the top left of the portrait view: the sensor shows it turned, at its left bottom
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 72, 128, 0));
        assertEquals(new Rect(-950, 650, -650, 950), camera.getParameters().getFocusAreas().get(0).rect);

        SurfaceView surface = (SurfaceView) ((ViewGroup) preview).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);   // the camera is gone
        Screens.click(shoot, R.id.iv_carema_switch);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}
