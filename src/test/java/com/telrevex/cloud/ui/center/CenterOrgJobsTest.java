/*
 * Exercises the organization account's info screens reached from the mine tab: saving area and
 * address, changing the contact person with an image code and an SMS code, and replacing the
 * portrait through the camera and crop steps. Each test registers and logs in its own organization
 * account through openOrgInfo, so tests share only what the app keeps on App.getUser(). Codes the
 * app would get by message are read back from the in-process ApiServer.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.widget.ImageCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.util.StorageDirs;
import server.ApiServer;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static com.telrevex.cloud.ui.center.MineTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CenterOrgJobsTest {

    /**
     * Registers and logs in an organization account, opens its info screen from the mine tab and
     * waits until the loaded account name shows, so callers start from a filled screen.
     */
    private Activity openOrgInfo(String account, String phone) throws Exception {
        Screens.account(account, phone, "abc123", true);
        Activity main = Screens.login(account, "abc123", true);
        Activity info = MineTabScreens.openFunction(main, R.mipmap.item_account_info);
        assertTrue(String.valueOf(info), info instanceof OrgInfoActivity);
        Screens.await(() -> account.equals(text(info, R.id.tv_account)));
        return info;
    }

    @Test
    public void orgInfoShowsTheAccountAndSavesAreaAndAddress() throws Exception {
        Activity info = openOrgInfo("org901", "13800000901");
        assertEquals("13800000901", text(info, R.id.tv_phone));
        Screens.type(info, R.id.et_address, "科技园1号");
        Screens.click(info, R.id.button_save);
        // Saving with only a detail address is refused until an area is chosen.
        assertEquals("请选择地区", toast());
        Screens.click(info, R.id.layout_area);
        String area = MineTabScreens.pickArea(info);
        assertEquals(area, text(info, R.id.tv_area));
        Screens.click(info, R.id.button_save);
        Screens.await(() -> "保存成功".equals(toast()));
        // The save completes asynchronously, so the test polls the cached user info until the new
        // detail address appears before it compares the area.
        Screens.await(() -> App.getUser().infoBean != null && "科技园1号".equals(App.getUser().infoBean.detailAddr));
        assertEquals(area, App.getUser().infoBean.address);
    }

    @Test
    public void orgContactChangesWithItsSmsCode() throws Exception {
        Activity info = openOrgInfo("org902", "13800000902");
        Screens.click(info, R.id.tv_change_contact);
        Activity change = Screens.next(info);
        assertTrue(String.valueOf(change), change instanceof OrgContactChangeActivity);
        ImageCodeView imageCode = change.findViewById(R.id.imageCodeView);
        // The image code key arrives after a request, so the test waits for it before reading the
        // matching code from the server.
        Screens.await(imageCode::hasImageCodeKey);
        Screens.type(change, R.id.edit_view_password, "abc123");
        Screens.type(change, R.id.edit_text_name, "王五");
        Screens.type(change, R.id.edit_text_num, "1380000");
        Screens.click(change, R.id.countdown_phone_code);
        // The SMS button checks the phone number first, and seven digits are rejected before any
        // code is requested.
        assertEquals("请正确输入手机号", toast());
        Screens.type(change, R.id.edit_text_num, "13900000902");
        ((EditText) imageCode.getChildAt(1)).setText(ApiServer.start().imageCode(imageCode.getImageCodeKey()));
        Screens.click(change, R.id.countdown_phone_code);
        Screens.await(() -> ApiServer.start().sentCode("13900000902") != null);
        Screens.type(change, R.id.edit_text_phonecode, ApiServer.start().sentCode("13900000902"));
        Screens.click(change, R.id.button_save);
        Screens.await(change::isFinishing);
        // Handing the finished screen's result back to the info screen is what updates its phone
        // and name.
        Screens.returnResult(info, change);
        assertEquals("13900000902", text(info, R.id.tv_phone));
        assertEquals("王五", text(info, R.id.tv_name));
    }

    @Test
    public void orgPortraitIsTakenCroppedAndUploaded() throws Exception {
        Activity info = openOrgInfo("org903", "13800000903");
        // Both permissions are granted before the portrait tap, so choosing the camera proceeds
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Screens.click(info, R.id.layout_portrait);
        Screens.click(Screens.inDialog(R.id.tv_camera));
        // the camera app writes the photo where asked, then the crop app its crop
        answer(info, new File(StorageDirs.getPicturesDir(), "camera_temp.jpg"));
        answer(info, new File(StorageDirs.getPicturesDir(), "camera_crop.jpg"));
        Screens.await(() -> "头像上传成功！".equals(toast()));
        assertTrue(App.getUser().photoUploadTime != null && !App.getUser().photoUploadTime.isEmpty());
        // Leaving the info screen after an upload reports RESULT_OK to whoever opened it.
        info.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    /**
     * Takes the latest activity started for a result and writes a few bytes to the given file, as
     * the external app would. It then returns RESULT_OK with an empty intent and idles so the app
     * handles the result before the next step. The caller fixes the file path; it is not read from
     * the request.
     */
    private static void answer(Activity a, File photo) throws Exception {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent());
        Screens.idle();
    }
}
