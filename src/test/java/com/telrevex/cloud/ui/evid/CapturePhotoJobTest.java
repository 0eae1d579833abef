package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapturePhotoJobTest.JpegCamera.class)
public class CapturePhotoJobTest {

    /** The camera shadow hands the shutter an empty picture; this one hands it a JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    public void shootStoresAndRegistersThePhotoThenPreviewDeletesIt() throws Exception {
        CaptureSteps.loggedIn("photo");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity shoot = CaptureSteps.open(TakePhotoActivity.class);

        CaptureSteps.surfacesReady(shoot.findViewById(R.id.camera_view));
        Screens.click(shoot, R.id.btn_take_picture);
        Screens.await(() -> !App.getDatabase().query(EvidBean.class, "type=5", null).isEmpty());
        EvidBean photo = App.getDatabase().query(EvidBean.class, "type=5", null).get(0);
        assertTrue(new File(photo.localPath).exists());
        assertFalse(photo.evidId, photo.evidId.startsWith("tmp"));
        Screens.await(() -> shoot.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        Screens.click(shoot, R.id.iv_show_picture);
        Activity preview = Screens.next(shoot);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_delete).getVisibility());
        Screens.click(preview, R.id.iv_delete);
        CaptureSteps.confirm();
        assertFalse(new File(photo.localPath).exists());
        List<EvidBean> left = App.getDatabase().query(EvidBean.class, "type=5", null);
        assertTrue(left.isEmpty());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.empty_hint_view).getVisibility());
    }
}
