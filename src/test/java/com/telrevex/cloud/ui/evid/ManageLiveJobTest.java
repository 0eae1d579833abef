/*
 * Tests the live video push screen and the later playback of the live evidence it creates. The
 * push screen is started directly with the balance and per-minute prices as extras, as the pay-tip
 * screen would start it. Computation work is moved onto a TestScheduler so the recording countdown
 * advances only on demand, and io work runs inline so each server report completes before the test
 * continues. The first test runs the countdown out, then opens the new evidence from the list and
 * plays its segment; the second feeds a push event straight to the activity and restarts the push.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageLiveJobTest {

    @Test
    public void liveVideoIsPushedForTheTimeTheBalanceAllowsReportedAndPlayedBack() throws Exception {
        Activity main = EvidFixture.login("mlive01", "13810000006", 10);
        TestScheduler clock = new TestScheduler();
        // Must be installed before the push screen starts, so that the countdown it schedules uses
        // this clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // requests are answered before the test goes on: the push-begin report reaches the server before the
        // compressed countdown's end report (on the io pool, a slow begin report lost the race under load)
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Activity push;
        try {
            // as the pay-tip screen starts it: the balance and the prices per minute
            push = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LivePushVideoActivity.class)
                    .putExtra("balance", 10).putExtra("standardMoney", Integer.valueOf(2))
                    .putExtra("superMoney", Integer.valueOf(4)).putExtra("payUnderline", false));
            // The quality label is tapped to open the choices before each pick, and afterwards it
            // shows the picked quality's text.
            TextView quality = push.findViewById(R.id.tv_bitrate);
            Screens.click(quality);
            Screens.click(push, R.id.tv_bitrate_720p);
            assertEquals("超清", quality.getText().toString());
            Screens.click(quality);
            Screens.click(push, R.id.tv_bitrate_360p);
            assertEquals("标清", quality.getText().toString());
            Screens.click(push, R.id.imageview_carema_switch);
            // After a camera switch the flash button is hidden; the second switch returns to the
            // first camera, where the flash button is tapped.
            assertEquals(View.GONE, push.findViewById(R.id.imageView_flash_light).getVisibility());
            Screens.click(push, R.id.imageview_carema_switch);
            Screens.click(push, R.id.imageView_flash_light);

            Screens.click(push, R.id.button_start_and_stop);
            // Starting may first ask whether to go on off Wi-Fi; confirm() answers it if shown,
            // and the second wait then requires the label to change to the end-recording text.
            Screens.await(() -> confirm() || "结束录像".equals(((TextView) push.findViewById(R.id.tv_video)).getText().toString()));
            Screens.await(() -> "结束录像".equals(((TextView) push.findViewById(R.id.tv_video)).getText().toString()));
            // The pusher is a private field, read by reflection to check that the push really
            // started.
            TXLivePusher pusher = field(push, "livePusher");
            assertTrue(pusher.isPushing());

            // 10 coins at 2 a minute allow 5 minutes (the first second is counted at the start)
            clock.advanceTimeBy(10, TimeUnit.SECONDS);
            Screens.idle();
            // 10 coins at 2 per minute give 300 s; after 10 s, and with the second counted at the
            // start, 300 − 10 − 1 = 289 s remain, shown as 00:04:49.
            assertEquals("00:04:49", ((TextView) push.findViewById(R.id.text_view_count_down)).getText().toString());
            // Stopping after about 10 s is refused with the 30-second minimum toast, so the
            // recording goes on.
            Screens.click(push, R.id.button_start_and_stop);
            assertEquals("请录制最少30秒的视频", ShadowToast.getTextOfLatestToast());
            // Advancing 300 s runs past the remaining 289 s, so the screen ends the recording
            // itself and shows the coins-used-up dialog.
            clock.advanceTimeBy(300, TimeUnit.SECONDS);
            Screens.await(() -> "公证币已用尽，自动完成录制".equals(Screens.dialogText(R.id.content)));
            Screens.click(Screens.inDialog(R.id.btn_single));
            assertTrue(push.isFinishing());
        } finally {
            // Reset before the rest of the test, so the playback below runs on real schedulers.
            RxJavaPlugins.reset();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(push).getResultCode());

        // the pusher's push-begun event was reported (the server makes live evidence only of a begun push),
        // and the live evidence plays its segments from its detail
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);
        Screens.click(detail, R.id.image_view_pic);
        Activity player = Screens.next(detail);
        assertEquals(LiveVideoPlayerActivity.class, player.getClass());
        Screens.click(player, R.id.btnPlay);
        confirm();
        Screens.idle();
        SeekBar bar = player.findViewById(R.id.seekbar);
        // setProgress alone does not fire onStopTrackingTouch, so the listener is called directly
        // to seek to the start.
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Screens.click(player, R.id.btnPlay);   // pause
        Screens.pass(2000);
        // Paused mid-segment, the end tip stays hidden.
        assertEquals(View.GONE, player.findViewById(R.id.tv_tip).getVisibility());
        Screens.click(player, R.id.btnPlay);   // resume, to the end of the only segment
        Screens.pass(2000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_tip).getVisibility());
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushCanBeStartedAgainAfterACameraFailure() throws Exception {
        EvidFixture.login("mlive02", "13810000016", 10);
        Activity push = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LivePushVideoActivity.class)
                .putExtra("balance", 10).putExtra("standardMoney", Integer.valueOf(2))
                .putExtra("superMoney", Integer.valueOf(4)).putExtra("payUnderline", false));
        TextView video = push.findViewById(R.id.tv_video);
        Screens.click(push, R.id.button_start_and_stop);
        Screens.await(() -> confirm() || "结束录像".equals(video.getText().toString()));
        Screens.await(() -> "结束录像".equals(video.getText().toString()));

        // the camera fails: the push stops and can be started again
        ((LivePushVideoActivity) push).onPushEvent(-1301, new Bundle());
        // The button label returns to the start text, showing that the push was stopped.
        assertEquals("开始录像", video.getText().toString());
        Screens.click(push, R.id.button_start_and_stop);
        Screens.await(() -> confirm() || "结束录像".equals(video.getText().toString()));
        Screens.await(() -> "结束录像".equals(video.getText().toString()));
    }

    /** Confirms a "not on Wi-Fi" question if one shows. */
    private static boolean confirm() {
        // Returns whether a question was answered, so the method works as a wait condition that
        // also clicks through the question.
        View ok = Screens.inDialog(R.id.btnOk);
        if (ok == null) return false;
        Screens.click(ok);
        return true;
    }

    /**
     * The cast is unchecked: a wrong T shows up as a ClassCastException at the caller's
     * assignment, and only fields declared on the object's own class are found.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
