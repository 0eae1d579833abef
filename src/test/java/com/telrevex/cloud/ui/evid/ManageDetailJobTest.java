package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import app.util.StorageDirs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageDetailJobTest {

    @Test
    public void detailShowsTheEvidenceItsImageTrackReceiptAndDeletes() throws Exception {
        Activity main = EvidFixture.login("mdetail01", "13810000001", 10);
        String id = EvidFixture.photo("现场照片一.jpg", 22.7, 114.3);
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        assertTrue(String.valueOf(detail), detail instanceof EvidDetailActivity);

        TextView name = detail.findViewById(R.id.evid_name);
        Screens.await(() -> name.length() > 0);
        assertEquals("现场照片一", name.getText().toString());
        assertEquals("广东省深圳市坪山公证处", ((TextView) detail.findViewById(R.id.org_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.evid_no)).getText().toString().startsWith("CZ"));
        // the image is downloaded beside the evidence name and shown
        File image = new File(StorageDirs.getDownloadDir(), "现场照片一_" + id + ".jpg");
        Screens.await(() -> image.length() > 0 && ((ImageView) detail.findViewById(R.id.image_view_pic)).getDrawable() != null);

        Screens.click(detail, R.id.btn_location);
        Intent track = shadowOf(detail).getNextStartedActivity();
        assertEquals(EvidTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(id, track.getStringExtra("index"));

        Screens.click(detail, R.id.receipt_layout);
        Intent receipt = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), receipt.getComponent().getClassName());
        Object page = receipt.getSerializableExtra("build");
        assertTrue(String.valueOf(field(page, "url")).contains("goReceipt"));
        assertTrue(String.valueOf(field(page, "mParms")), String.valueOf(field(page, "mParms")).contains(id));

        Screens.click(detail.findViewById(android.R.id.icon));
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(null, EvidFixture.detail(id));
    }

    @Test
    public void detailPlaysACallRecording() throws Exception {
        Activity main = EvidFixture.login("mdetail02", "13810000008", 2);
        String id = EvidFixture.callRecording("13810000008", "075588880000");
        Activity detail = open(main);
        File wav = downloadedWav(detail, id);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // the recording is downloaded (on a mobile network after a question) and played
            Screens.click(detail, R.id.image_view_pic);
            View ask = Screens.inDialog(R.id.btnOk);
            if (ask != null) Screens.click(ask);
            Screens.await(() -> detail.findViewById(R.id.layoutCallRecord).getVisibility() == View.VISIBLE);
            assertTrue(wav.exists());
            assertEquals("13810000008", ((TextView) detail.findViewById(R.id.call_phone)).getText().toString());
            assertEquals("075588880000", ((TextView) detail.findViewById(R.id.called_phone)).getText().toString());
            assertEquals("00:01:05", ((TextView) detail.findViewById(R.id.tvEnd)).getText().toString());
            clock.advanceTimeBy(3, TimeUnit.SECONDS);
            Screens.idle();
            SeekBar bar = detail.findViewById(R.id.seekBar);
            assertEquals(3, bar.getProgress());
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
            assertEquals("00:00:30", ((TextView) detail.findViewById(R.id.tvDuration)).getText().toString());
            Screens.click(detail, R.id.ivPlayPause);   // pause: the time stands
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            Screens.idle();
            assertEquals("00:00:30", ((TextView) detail.findViewById(R.id.tvDuration)).getText().toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void aCallRecordingThatCannotBePreparedIsNotPlayed() throws Exception {
        Activity main = EvidFixture.login("mdetail03", "13810000009", 2);
        String id = EvidFixture.callRecording("13810000009", "075588880001");
        Activity detail = open(main);
        File wav = downloadedWav(detail, id);
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav.getAbsolutePath()), new IOException("corrupt"));
        CaptureSteps.strictPlayers();
        Screens.click(detail, R.id.image_view_pic);
        View ask = Screens.inDialog(R.id.btnOk);
        if (ask != null) Screens.click(ask);
        Screens.await(() -> "播放失败！".equals(ShadowToast.getTextOfLatestToast()));
        Screens.click(detail, R.id.ivPlayPause);   // nothing to play: the tap is ignored
    }

    /** Where the detail screen puts a recording it downloads: the name's first six characters, then the id. */
    private static File downloadedWav(Activity detail, String id) throws Exception {
        TextView name = detail.findViewById(R.id.evid_name);
        Screens.await(() -> name.length() > 0);
        String shortName = name.getText().length() > 6 ? name.getText().subSequence(0, 6).toString() : name.getText().toString();
        return new File(StorageDirs.getDownloadDir(), shortName + "_" + id + ".wav");
    }

    private static Activity open(Activity main) throws Exception {
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        return Screens.next(main);
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
