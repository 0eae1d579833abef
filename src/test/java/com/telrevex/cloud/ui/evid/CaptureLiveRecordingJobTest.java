package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureLiveRecordingJobTest {

    @Test
    public void recordCompletesWithTheServerThenTheListPlaysAndRenamesIt() throws Exception {
        CaptureSteps.loggedIn("record");
        RecordService service = CaptureSteps.recordService();
        Activity list = CaptureSteps.open(LiveRecordingListActivity.class);
        File mp3 = recordFrom(list, service);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<EvidBean> saved = App.getDatabase().query(EvidBean.class, "type=8", null);
        assertEquals(1, saved.size());
        assertEquals(service.getSecretKey().fileId, saved.get(0).evidId);

        Screens.click(CaptureSteps.firstRow(list, R.id.recycler_view));
        Activity play = Screens.next(list);
        Screens.click(play, R.id.iv_play_pause);
        assertEquals("暂停", ((TextView) play.findViewById(R.id.text_view_state)).getText().toString());
        Screens.click(play, R.id.btn_rename);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content)).setText("会议录音");
        Screens.click(input.findViewById(R.id.btnOk));
        Screens.click(play, R.id.btn_back);
        Screens.returnResult(list, play);
        TextView name = CaptureSteps.firstRow(list, R.id.recycler_view).findViewById(R.id.tv_evid_name);
        assertEquals("会议录音", name.getText().toString());
        assertEquals("会议录音", App.getDatabase().findById(EvidBean.class, saved.get(0).evidId).getName());
        assertTrue(mp3.exists());
    }

    @Test
    public void aRecordingWhoseFileCannotBeReadClosesItsPlayerWithAMessage() throws Exception {
        CaptureSteps.loggedIn("unread");
        RecordService service = CaptureSteps.recordService();
        Activity list = CaptureSteps.open(LiveRecordingListActivity.class);
        File mp3 = recordFrom(list, service);
        ShadowMediaPlayer.addException(DataSource.toDataSource(mp3.getPath()), new IOException("unreadable"));
        CaptureSteps.strictPlayers();
        Screens.click(CaptureSteps.firstRow(list, R.id.recycler_view));
        Activity play = Screens.next(list);
        assertEquals("播放失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(play.isFinishing());
    }

    /** From the list: starts a recording, records it and hands the recording screen's result back; returns its file. */
    private static File recordFrom(Activity list, RecordService service) throws Exception {
        Screens.click(list, R.id.layout_live_recording);
        CaptureSteps.confirm();
        Activity rec = Screens.next(list);
        File mp3 = CaptureSteps.record(rec, service);
        Screens.returnResult(list, rec);
        return mp3;
    }
}
