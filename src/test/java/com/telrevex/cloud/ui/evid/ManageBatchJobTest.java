/*
 * Covers the batch screen opened from the evidence list's toolbar. The first test mixes two
 * unsaved local photos with a fixture photo and a server-captured page. It selects all four and
 * checks that three items go to the pay screen, and that after upload every row reads saved and
 * the selection is cleared. The second test selects three items, puts them on the wait-apply list
 * and expects two rows there. It then sets one remark and checks it on the server and in the
 * evidence list's adapter data.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.BatchUploadDialog;
import com.jacky.widget.RecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.IntStream;

import server.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManageBatchJobTest {

    @Test
    @Config(shadows = CaptureSteps.JpegCamera.class)
    public void batchScreenFromTheEvidenceListSavesTheSelectedUnsavedItems() throws Exception {
        Activity main = CaptureSteps.loggedIn("mbatch");
        CaptureSteps.takePhoto().onBackPressed();   // no balance yet: both photos stay on the phone, unsaved
        CaptureSteps.takePhoto().onBackPressed();
        // Credit is added only after the two local photos, so they stay unsaved while the
        // fixture's photo and page are added.
        ApiServer.start().credit(CaptureSteps.account(main), 1);
        EvidFixture.photo("已存证.jpg", 22.7, 114.3);
        EvidFixture.web("https://news.example.com/batch.html");
        Screens.click(main, R.id.btn_evid);   // the batch screen loads the list afresh
        Screens.click(ManageWaitApplyJobTest.toolBar(main).findViewById(android.R.id.button1));
        Activity batch = Screens.next(main);
        assertEquals(EvidBatchActivity.class, batch.getClass());
        // Four rows: the two local photos, the fixture photo and the captured page.
        RecyclerView rows = EvidFixture.rows(batch.findViewById(R.id.recycler_view), 4);
        TextView count = batch.findViewById(R.id.select_num);

        for (int i = 0; i < 4; i++) {
            Screens.click(rows.getChildAt(i));
            // A click can rebind the list, so after each one the test waits again for four
            // laid-out rows before taking the next child.
            EvidFixture.rows(rows, 4);
        }
        assertEquals("已选4/50", count.getText().toString());
        ApiServer.start().credit(CaptureSteps.account(main), 100);
        Screens.click(batch, R.id.btn_batch);
        Activity pay = Screens.next(batch);
        assertEquals(SaveEvidPayTipActivity.class, pay.getClass());
        Object[] items = (Object[]) pay.getIntent().getSerializableExtra("params");
        // Four were selected but only three travel in params: the fixture photo is left out, and
        // each remaining item has status 1.
        assertEquals(3, items.length);
        for (Object o : items) assertEquals(1, ((EvidBean) o).getStatus());

        // once uploaded, the batch screen reloads: all four read saved, and nothing stays selected
        Screens.click(pay, R.id.button_add_money);
        // The upload dialog shows up after paying; its closing marks the end of the upload.
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof BatchUploadDialog);
        Dialog upload = ShadowDialog.getLatestDialog();
        Screens.await(() -> !upload.isShowing());
        // Waiting on every row's status text, not just the dialog, covers the list's reload after
        // the upload.
        Screens.await(() -> rows.getChildCount() == 4 && IntStream.range(0, 4).allMatch(i -> "已存证".equals(
                ((TextView) rows.getChildAt(i).findViewById(R.id.evid_status)).getText().toString())));
        assertEquals("已选0/50", count.getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void batchScreenPutsTheSelectedOnTheWaitApplyListAndRemarksThem() throws Exception {
        Activity main = EvidFixture.login("mbatch02", "13810000013", 2);
        // a and b keep the photos' evidIds so their remarks can be read back from the server.
        String a = EvidFixture.photo("批量一.jpg", 22.7, 114.3);
        String b = EvidFixture.photo("批量二.jpg", 22.7, 114.3);
        EvidFixture.web("https://news.example.com/unsaved.html");   // captured by the server, not saved yet
        // evidList leaves the main screen on the evidence tab, whose toolbar opens both the batch
        // and the wait-apply screens.
        RecyclerView list = EvidFixture.evidList(main, 3);
        Screens.click(ManageWaitApplyJobTest.toolBar(main).findViewById(android.R.id.button1));
        Activity batch = Screens.next(main);
        RecyclerView rows = EvidFixture.rows(batch.findViewById(R.id.recycler_view), 3);
        Screens.click(batch, R.id.btn_wait_apply);
        // With nothing selected, the action only shows this toast.
        assertEquals("您没有选择证据", ShadowToast.getTextOfLatestToast());
        // Selects all three rows, the unsaved page included.
        for (int i = 0; i < 3; i++) Screens.click(rows.getChildAt(i));

        // the two saved go on the wait-apply list (the unsaved page is left out), which the evidence
        // list's other toolbar action opens
        Screens.click(batch, R.id.btn_wait_apply);
        Screens.await(() -> "已加入待出证".equals(ShadowToast.getTextOfLatestToast()));
        // The wait-apply screen is opened from the main screen while the batch screen stays alive
        // for the remark step.
        Screens.click(ManageWaitApplyJobTest.toolBar(main).findViewById(android.R.id.home));
        Activity wait = Screens.next(main);
        assertEquals(EvidWaitApplyActivity.class, wait.getClass());
        // Two rows: only the two saved photos went onto the list.
        EvidFixture.rows(wait.findViewById(R.id.recycler_view), 2);

        // all three carry one remark, on the server and in the evidence list
        Screens.click(batch, R.id.btn_remark);
        Activity remark = Screens.next(batch);
        Screens.type(remark, R.id.et_remark, "同一批");
        Screens.click(remark, R.id.btnChange);
        Screens.await(remark::isFinishing);
        assertEquals("备注设置成功", ShadowToast.getTextOfLatestToast());
        // Only the two photos are checked on the server because the page's evidId is not known
        // here; the adapter check below covers all three.
        for (String id : new String[]{a, b}) assertEquals("同一批", EvidFixture.detail(id).get("comments").getAsString());
        // The evidence list's adapter data updates later, so the test waits until every item's
        // comments field holds the remark.
        Screens.await(() -> ((RecyclerAdapter<EvidBean>) list.getAdapter()).getData().stream()
                .allMatch(e -> "同一批".equals(e.comments)));
    }
}
