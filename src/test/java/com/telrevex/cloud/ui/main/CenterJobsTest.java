/*
 * Exercises the mine tab of MainActivity after a login made through Main.login. It checks the
 * balance and points shown, the grid entries and the screens they start, the real-name link in the
 * account text, and an avatar change from album pick through crop to upload. Activity starts and
 * results are observed and answered through the ShadowActivity of the main screen, and server-side
 * state is set with ApiServer.credit beforehand.
 */
package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.ui.center.ClientServiceActivity;
import com.telrevex.cloud.ui.center.OptionFeedbackActivity;
import com.telrevex.cloud.ui.center.OrderManageActivity;
import com.telrevex.cloud.ui.center.PersonalInfoActivity;
import com.telrevex.cloud.ui.center.SystemSettingActivity;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.util.StorageDirs;
import server.ApiServer;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterJobsTest {

    @Test
    public void mineShowsBalanceOpensEachEntryAndTheRealNamePageAndUploadsAnAvatar() throws Exception {
        // Storage write permission is granted up front, ahead of the avatar steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) Main.login("mine", false);
        // The credit is made after login and before the tab opens, so the balance fetched on
        // opening it reads 25.
        ApiServer.start().credit(App.getUser().userAccount, 25);
        click(main, R.id.btn_mine);
        Screens.await(() -> "25".equals(Main.text(main.findViewById(R.id.text_view_money))));
        assertEquals("0", Main.text(main.findViewById(R.id.tv_jifen)));

        // each grid entry opens its screen
        Class<?>[] screens = {AddressManageActivity.class, OrderManageActivity.class, PersonalInfoActivity.class,
                CallingNumberListActivity.class, SystemSettingActivity.class, OptionFeedbackActivity.class,
                ClientServiceActivity.class};
        // Gives the tab's grid time to fill before its count is read.
        Screens.pass(400);
        RecyclerView grid = Main.tab(main, CenterFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < screens.length; i++) {
            // Each row is scrolled into view and awaited, since a row's view holder exists only
            // once it is laid out.
            grid.scrollToPosition(i);
            // A final copy of i for the lambda.
            int at = i;
            Screens.await(() -> grid.findViewHolderForAdapterPosition(at) != null);
            click(Main.row(grid, i, 0));
            // Each click must start the screen at the same index of the array, in order.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // the real-name state after the account opens the real-name page
        TextView account = main.findViewById(R.id.tv_account);
        // The account text turns Spanned once the real-name state is shown; its first
        // ClickableSpan opens WebActivity.
        Screens.await(() -> account.getText() instanceof Spanned);
        ((Spanned) account.getText()).getSpans(0, account.length(), ClickableSpan.class)[0].onClick(account);
        Activity realName = Screens.next(main);
        assertTrue(realName instanceof WebActivity);

        // avatar: album, then crop, then upload
        click(main, R.id.image_view_avtar);
        click(Screens.inDialog(R.id.tv_take_picture));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album result returns a content Uri for one image.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // Runs pending work so the crop request has been started before it is read.
        Screens.idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result below carries no data, so the cropped picture is written first to
        // camera_crop.jpg in the pictures directory.
        try (FileOutputStream out = new FileOutputStream(new File(StorageDirs.getPicturesDir(), "camera_crop.jpg"))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        Screens.await(() -> "头像上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload also sets a non-empty photoUploadTime on the user.
        assertTrue(App.getUser().photoUploadTime.length() > 0);
    }
}
