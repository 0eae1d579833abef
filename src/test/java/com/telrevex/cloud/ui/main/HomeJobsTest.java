/*
 * Robolectric tests of the home tab: its title, banner, message icon and the grid of capture
 * functions. They also cover the URL dialog that event 13 on the app's EventBus opens. Accepted
 * URLs switch the main screen to the evidence tab and show a success toast. Empty or malformed
 * input keeps the dialog open and stays on home. Screens started from the grid are read from the
 * main screen's shadow queue.
 */
package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.evid.CallRecordingActivity;
import com.telrevex.cloud.ui.evid.EvidFixture;
import com.telrevex.cloud.ui.evid.LiveRecordingActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.ui.evid.TakePhotoActivity;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void homeOpensMessagesAndGatesCaptureAndSubmitsAWebUrl() throws Exception {
        MainActivity main = (MainActivity) Main.login("home", false);
        HomeFragment home = Main.tab(main, HomeFragment.class);
        // The toolbar title is the office name the test server returns for this account.
        assertEquals("广东省深圳市坪山公证处", home.getToolBar().getTitleView().getText().toString());

        // the office's banner opens its page
        ViewGroup pager = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.viewpager)).getChildAt(0);
        // The banner's pages are inside the pager's first child; the wait lasts until the one
        // banner page is added.
        Screens.await(() -> pager.getChildCount() == 1);
        click(pager.getChildAt(0));
        Activity page = Screens.next(main);
        assertTrue(page instanceof WebActivity);
        // The banner opens the office page at the server's base URL with the fixed org id as a
        // query parameter.
        assertEquals(ApiServer.start().url() + "/org.html?orgId=" + ApiServer.FIXED_ORG, url(page));

        // The toolbar's icon slot opens the message screen.
        click(home.getToolBar().findViewById(android.R.id.icon));
        assertTrue(Screens.next(main) instanceof MessageActivity);

        // a capture function: the account has no real name yet, so the real-name page opens
        Screens.pass(400);
        RecyclerView grid = home.getView().findViewById(R.id.recycler_view);
        // The grid holds five capture functions.
        assertEquals(5, grid.getAdapter().getItemCount());
        // Position 1 is the photo function. This account has no real name, so a toast is shown and
        // a web screen for real-name entry starts instead.
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        Screens.await(() -> "未实名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.next(main) instanceof WebActivity);

        // after the checks the web function posts event 13, which opens the URL dialog
        EventBus.getInstance().post(13, "");
        // Screens.idle lets the event be delivered and the dialog be shown before it is searched.
        Screens.idle();
        ((EditText) Screens.inDialog(R.id.content)).setText("https://news.example.com/a.html");
        click(Screens.inDialog(R.id.btnOk));
        // A success toast alone does not finish the test: the main screen must also have checked
        // the evidence tab's button and shown that fragment.
        Screens.await(() -> "网页取证提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.mEvid.isChecked());
        assertTrue(Main.tab(main, EvidListFragment.class).isVisible());
    }

    @Test
    public void aCertifiedUserOpensEachCaptureScreenFromTheGrid() throws Exception {
        // The phone number is 137 plus an eight-digit suffix. The suffix comes from nanoTime
        // modulo 100000000, which is below 10^8, so %08d always pads it to exactly eight digits;
        // for example 4321 becomes 00004321, giving 11 digits in all.
        MainActivity main = (MainActivity) EvidFixture.certifiedUser("grid" + System.nanoTime() % 100000,
                String.format("137%08d", (int) (System.nanoTime() % 100000000L)), 1000);
        // The permissions are granted up front on the application shadow, so each capture screen
        // can be reached without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A single back-facing camera is registered with ShadowCamera at index 0 for the camera
        // screens to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        HomeFragment home = Main.tab(main, HomeFragment.class);
        // Every click uses the same grid, at positions 0 to 4.
        RecyclerView grid = home.getView().findViewById(R.id.recycler_view);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the screens the login opened
        // grid order: 电话录音, 手机拍照, 网页取证, 现场录音, 手机录像
        Class<?>[] opens = {CallRecordingActivity.class, TakePhotoActivity.class, null, LiveRecordingActivity.class,
                SaveEvidPayTipActivity.class}; // video: users are professional by default, so the pay tip comes first
        for (int i = 0; i < 5; i++) {
            Screens.pass(1000); // the grid's click lock
            click(grid.findViewHolderForAdapterPosition(i).itemView);
            // Lets the click's work run before the dialog or the started screen is checked.
            Screens.idle();
            if (i == 2) { // the web function opens the URL dialog; the user cancels it
                assertTrue(Screens.inDialog(R.id.content) instanceof EditText);
                ShadowDialog.getLatestDialog().dismiss();
                continue;
            }
            if (i == 3) click(Screens.inDialog(R.id.btn_single)); // the network warning before recording
            // Peek waits without removing the entry, and the get on the next line removes it, so
            // each pass starts with an empty queue. opens[2] is null but is never read, because
            // pass 2 continues early.
            Screens.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * An empty URL, then a malformed one, are both refused: the dialog stays up, a toast is shown
     * for the malformed one, and no tab switch happens.
     */
    @Test
    public void anEmptyOrMalformedUrlIsRefused() throws Exception {
        MainActivity main = (MainActivity) Main.login("badurl", false);
        EventBus.getInstance().post(13, "");
        Screens.idle();
        // The content field is still empty here, and pressing OK leaves the dialog open.
        click(Screens.inDialog(R.id.btnOk));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) Screens.inDialog(R.id.content)).setText("not a url");
        click(Screens.inDialog(R.id.btnOk));
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Main.tab(main, HomeFragment.class).isVisible());
    }

    /** The URL a web screen was started with (WebActivity.Build's field). */
    static String url(Activity web) throws Exception {
        // The intent's "build" extra is a serialized object, and its url field is read by
        // reflection.
        Object build = web.getIntent().getSerializableExtra("build");
        java.lang.reflect.Field f = build.getClass().getDeclaredField("url");
        // setAccessible lets the read work whatever access modifier the field has.
        f.setAccessible(true);
        return (String) f.get(build);
    }
}
