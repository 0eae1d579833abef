package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.view.View;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CapturePhotoJobTest {

    @Test
    public void shootStoresAndRegistersThePhotoThenPreviewDeletesIt() throws Exception {
        CaptureSteps.loggedIn("photo");
        Activity shoot = CaptureSteps.takePhoto();
        EvidBean photo = App.getDatabase().query(EvidBean.class, "type=5", null).get(0);
        assertTrue(new File(photo.localPath).exists());
        assertFalse(photo.evidId, photo.evidId.startsWith("tmp"));

        Screens.click(shoot, R.id.iv_show_picture);
        Activity preview = Screens.next(shoot);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_delete).getVisibility());
        Screens.click(preview, R.id.iv_delete);
        CaptureSteps.confirm();
        assertFalse(new File(photo.localPath).exists());
        List<EvidBean> left = App.getDatabase().query(EvidBean.class, "type=5", null);
        assertTrue(left.isEmpty());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.empty_hint_view).getVisibility());
        Screens.click(shoot, R.id.back);
        assertTrue(shoot.isFinishing());
    }
}
