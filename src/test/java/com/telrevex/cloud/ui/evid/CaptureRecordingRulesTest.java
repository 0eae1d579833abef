package com.telrevex.cloud.ui.evid;

import android.app.Activity;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureRecordingRulesTest {

    /** A recording under a second can't be ended, and leaving the screen keeps it going in the service. */
    @Test
    public void stopIsRefusedInTheFirstSecondAndBackKeepsRecording() throws Exception {
        CaptureSteps.loggedIn("rules");
        RecordService service = CaptureSteps.recordService();
        Activity rec = CaptureSteps.open(LiveRecordingActivity.class);
        CaptureSteps.startRecording(rec);
        Screens.click(rec, R.id.layoutRecord);
        assertEquals("不足一秒，无法结束录音", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isRecording());

        rec.onBackPressed();
        assertFalse(rec.isFinishing());
        assertTrue(service.isRecording());

        CaptureSteps.stopRecording(rec);
        assertFalse(service.isRecording());
    }

    /** A recording whose completion the server refuses stays on the device, to be uploaded later. */
    @Test
    public void aRecordingTheServerDoesNotCompleteIsStillKept() throws Exception {
        CaptureSteps.loggedIn("kept");
        RecordService service = CaptureSteps.recordService();
        Activity rec = CaptureSteps.open(LiveRecordingActivity.class);
        CaptureSteps.startRecording(rec);
        service.getSecretKey().fileId = "unknown";   // a file the server doesn't know: it refuses the completion
        CaptureSteps.stopRecording(rec);
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        List<EvidBean> kept = App.getDatabase().query(EvidBean.class, "type=8", null);
        assertEquals(1, kept.size());
        assertEquals("unknown", kept.get(0).evidId);
    }
}
