package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureLiveRecordingJobTest {

    @Test
    public void recordCompletesWithTheServerThenTheListPlaysAndRenamesIt() throws Exception {
        CaptureSteps.loggedIn("record");
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.onBind(new Intent()));
        Activity list = CaptureSteps.open(LiveRecordingListActivity.class);
        Screens.click(list, R.id.layout_live_recording);
        CaptureSteps.confirm();
        Activity rec = Screens.next(list);
        Screens.pass(1000);

        TextView state = rec.findViewById(R.id.tvRecord);
        Screens.await(() -> {
            Screens.click(rec, R.id.layoutRecord);
            return "结束录音".equals(state.getText().toString());
        });
        File mp3 = new File(app.util.StorageDirs.getRecordDir(), service.getSecretKey().fileName);
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x7F, (byte) 0xFC}); // the microphone's samples
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView count = rec.findViewById(R.id.tvTimeCount);
        Screens.await(() -> count.getText().toString().compareTo("00:00:02") >= 0);
        Screens.click(rec, R.id.layoutRecord);
        Screens.await(rec::isFinishing);
        List<EvidBean> saved = App.getDatabase().query(EvidBean.class, "type=8", null);
        assertEquals(1, saved.size());
        assertEquals(service.getSecretKey().fileId, saved.get(0).evidId);

        CaptureSteps.returnResult(rec, list);
        Screens.click(CaptureSteps.firstRow(list, R.id.recycler_view));
        Activity play = Screens.next(list);
        Screens.click(play, R.id.btn_rename);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content)).setText("会议录音");
        Screens.click(input.findViewById(R.id.btnOk));
        Screens.click(play, R.id.btn_back);
        CaptureSteps.returnResult(play, list);
        TextView name = CaptureSteps.firstRow(list, R.id.recycler_view).findViewById(R.id.tv_evid_name);
        assertEquals("会议录音", name.getText().toString());
        assertEquals("会议录音", App.getDatabase().findById(EvidBean.class, saved.get(0).evidId).getName());
        assertTrue(mp3.exists());
    }
}
