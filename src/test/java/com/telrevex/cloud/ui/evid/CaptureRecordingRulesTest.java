/*
 * Checks two rules of the live-recording screen: a stop tapped before a full second has been
 * recorded is refused with a toast, and back neither closes the screen nor stops the service. A
 * stop after the counter reaches two seconds finishes the screen and ends recording.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        // Lets the screen's start-up work run before the first tap.
        Screens.pass(1000);
        TextView state = rec.findViewById(R.id.tvRecord);
        // Taps until the label reads "结束录音", which means recording has started.
        Screens.await(() -> {
            Screens.click(rec, R.id.layoutRecord);
            return "结束录音".equals(state.getText().toString());
        });
        // This tap comes within the first second, so it is refused.
        Screens.click(rec, R.id.layoutRecord);
        assertEquals("不足一秒，无法结束录音", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isRecording());

        rec.onBackPressed();
        assertFalse(rec.isFinishing());
        assertTrue(service.isRecording());

        TextView count = rec.findViewById(R.id.tvTimeCount);
        // The counter is a fixed-width HH:MM:SS string, so text order matches time order, e.g.
        // "00:00:03" ≥ "00:00:02".
        Screens.await(() -> count.getText().toString().compareTo("00:00:02") >= 0);
        Screens.click(rec, R.id.layoutRecord);
        // A stop after two seconds finishes the screen and the service stops recording.
        Screens.await(rec::isFinishing);
        assertFalse(service.isRecording());
    }
}
