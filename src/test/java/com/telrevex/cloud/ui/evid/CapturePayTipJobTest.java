/*
 * Two tests of the balance gate behind the evidence tab's 存证 button. With no balance, the tip
 * offers a recharge and opens RechargeActivity. After a credit, the tip confirms and shows the
 * count of items, and the batch-upload dialog deletes the local file and its database row. The
 * first test does this with a photo and the second with a live recording, whose .txt digest is
 * written next to the mp3. saveButton reads the tab's fragment by tag, so the evidence tab must be
 * shown before it is called.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.BatchUploadDialog;
import com.telrevex.cloud.ui.center.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The JpegCamera shadow lets takePhoto shoot under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CapturePayTipJobTest {

    /** The 存证 button of the first row on the evidence tab (the shown fragment), after the list loaded. */
    private static View saveButton(Activity main) throws Exception {
        // The fragment is found by its class name used as its tag; it is there only after btn_evid
        // was tapped.
        RecyclerView list = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(com.telrevex.cloud.ui.main.EvidListFragment.class.getName()).getView().findViewById(R.id.recycler_view);
        // Waits until the list has a row and then returns the button of the first visible child.
        Screens.await(() -> list.getChildCount() > 0);
        return list.getChildAt(0).findViewById(R.id.btn_cun);
    }

    @Test
    public void balanceGateRefusesWithoutBalanceThenBatchUploadSavesAfterCredit() throws Exception {
        Activity main = CaptureSteps.loggedIn("paytip");
        // Backing out of the shooting screen leaves the photo saved locally.
        CaptureSteps.takePhoto().onBackPressed();
        EvidBean photo = App.getDatabase().query(EvidBean.class, "type=5", null).get(0);
        Screens.click(main, R.id.btn_evid);

        Screens.click(saveButton(main));
        Activity tip = Screens.next(main);
        assertEquals("立即充值", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        assertEquals(View.VISIBLE, tip.findViewById(R.id.text_view_balance_shortage_tip).getVisibility());
        Screens.click(tip, R.id.button_add_money);
        // The recharge button opens the recharge screen.
        assertTrue(Screens.next(tip) instanceof RechargeActivity);

        // The credit is given after the refusal, and the same row is tried again.
        ApiServer.start().credit(CaptureSteps.account(main), 100);
        Screens.click(saveButton(main));
        tip = Screens.next(main);
        assertEquals("确定", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        // One local photo, so the count reads "1".
        assertEquals("1", ((TextView) tip.findViewById(R.id.tv_photo_number)).getText().toString());
        Screens.click(tip, R.id.button_add_money);
        assertTrue(tip.isFinishing());
        // The upload dialog opens after the tip closes; the test waits for it to open and then to
        // close.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof BatchUploadDialog);
        Dialog upload = ShadowDialog.getLatestDialog();
        Screens.await(() -> !upload.isShowing());
        // After the upload the local file is deleted.
        assertFalse(new File(photo.localPath).exists());
        assertTrue(App.getDatabase().query(EvidBean.class, "type=5", null).isEmpty());
    }

    @Test
    public void recordingIsReSavedFromTheListWithItsDigest() throws Exception {
        Activity main = CaptureSteps.loggedIn("resave");
        ApiServer.start().credit(CaptureSteps.account(main), 100);
        RecordService service = CaptureSteps.recordService();
        File mp3 = CaptureSteps.record(CaptureSteps.open(LiveRecordingActivity.class), service);
        // The digest lies beside the recording, with ".txt" in place of ".mp3", e.g. a.mp3 →
        // a.txt; replace changes every ".mp3" in the path.
        assertTrue(new File(mp3.getPath().replace(".mp3", ".txt")).exists());
        Screens.click(main, R.id.btn_evid);

        Screens.click(saveButton(main));
        Activity tip = Screens.next(main);
        // Credited first, so the tip confirms straight away.
        assertEquals("确定", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        Screens.click(tip, R.id.button_add_money);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof BatchUploadDialog);
        Dialog upload = ShadowDialog.getLatestDialog();
        Screens.await(() -> !upload.isShowing());
        // After the upload both the recording and its database row are gone.
        assertFalse(mp3.exists());
        assertTrue(App.getDatabase().query(EvidBean.class, "type=8", null).isEmpty());
    }
}
