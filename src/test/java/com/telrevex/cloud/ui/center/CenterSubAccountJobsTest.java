/*
 * Tests the sub-account features of organization accounts: adding a sub-account, its first login
 * and activation, freezing it from the main account, and adding one with ID photos once the main
 * account is real-named. A sub-account's full account is its own name, then "@", then the main
 * account. It starts with the initial password shown in its detail dialog. The freeze test
 * switches users partway, logging in as the sub-account and then back as the main account, so
 * App.getUser() changes between its steps. Codes normally received by message are read from the
 * in-process ApiServer.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.login.ActivationAccountActivity;
import com.telrevex.cloud.ui.login.LoginActivity;
import com.telrevex.cloud.ui.main.MainActivity;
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
public class CenterSubAccountJobsTest {

    /**
     * Registers and logs in an organization account and opens its sub-account list from the mine
     * tab.
     */
    private static Activity openList(String account, String phone) throws Exception {
        Screens.account(account, phone, "abc123", true);
        Activity main = Screens.login(account, "abc123", true);
        Activity list = MineTabScreens.openFunction(main, R.mipmap.item_child_account);
        assertTrue(String.valueOf(list), list instanceof SubAccountListActivity);
        return list;
    }

    /**
     * Opens the add form from the list and fills in account, name and phone. The caller does the
     * saving, since some tests check the phone rule or set more fields first.
     */
    private static Activity fillNew(Activity list, String name, String phone) throws Exception {
        Screens.click(list, R.id.button_add);
        Activity add = Screens.next(list);
        Screens.type(add, R.id.et_account, name);
        Screens.type(add, R.id.et_name, "赵六");
        Screens.type(add, R.id.edit_text_num, phone);
        return add;
    }

    /**
     * Lays out the list at a fixed size so view holders exist, then returns the text of the given
     * view in that row. It returns null when no row is at the position yet, which lets await keep
     * polling before the list loads.
     */
    private static String row(Activity list, int position, int id) {
        RecyclerView rv = list.findViewById(R.id.recycler_view_sub);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : ((TextView) h.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void subAccountIsAddedWithoutRealNamePhotosAndShowsNotActivated() throws Exception {
        Activity list = openList("org951", "13800000951");
        Activity add = fillNew(list, "staff1", "1380000");
        // The form shows the main account after "@", the suffix of the sub-account's full account.
        assertEquals("@org951", text(add, R.id.tvPrimaryAccount));
        Screens.click(add, R.id.button_save);
        // Save refuses the seven-digit phone.
        assertEquals("请输入正确手机号码", toast());
        Screens.type(add, R.id.edit_text_num, "13800000952");
        Screens.click(add, R.id.button_save);
        // A successful add shows a dialog, and its right button closes the form.
        Screens.await(() -> Screens.inDialog(R.id.right) != null);
        Screens.click(Screens.inDialog(R.id.right));
        Screens.await(add::isFinishing);
        Screens.returnResult(list, add);
        Screens.await(() -> "staff1@org951".equals(row(list, 0, R.id.textViewAccount)));
        // A new sub-account starts in the not-activated state.
        assertEquals("未激活", row(list, 0, R.id.textViewState));

        MineTabScreens.tapRow(list, R.id.recycler_view_sub, 0);
        Activity detail = Screens.next(list);
        // The new sub-account's detail opens with a dialog holding its initial password, the same
        // one the next test logs in with.
        assertTrue(Screens.dialogText(R.id.content), Screens.dialogText(R.id.content).contains("初始密码：a123456"));
    }

    @Test
    public void anActivatedSubAccountIsFrozenByItsMainAccount() throws Exception {
        Activity list = openList("org953", "13800000953");
        Activity add = fillNew(list, "staff3", "13800000954");
        Screens.click(add, R.id.button_save);
        Screens.await(() -> Screens.inDialog(R.id.right) != null);

        // the sub-account's user logs in with the first password the app showed, and activates it
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Screens.click(login, R.id.layout_business);
        Screens.type(login, R.id.edit_text_account, "staff3@org953");
        Screens.type(login, R.id.edit_text_pwd, "a123456");
        Screens.click(login, R.id.button_login);
        Screens.click(login, R.id.button_login);
        Activity activate = Screens.next(login);
        // For an account not yet activated, login leads to the activation screen instead of the
        // main screen.
        assertTrue(String.valueOf(activate), activate instanceof ActivationAccountActivity);
        ImageCodeView imageCode = activate.findViewById(R.id.imageCodeView);
        Screens.await(imageCode::hasImageCodeKey);
        ((EditText) imageCode.getChildAt(1)).setText(ApiServer.start().imageCode(imageCode.getImageCodeKey()));
        Screens.click(activate, R.id.countdown_phone_code);
        Screens.await(() -> ApiServer.start().sentCode("13800000954") != null);
        Screens.type(activate, R.id.edit_text_phonecode, ApiServer.start().sentCode("13800000954"));
        Screens.type(activate, R.id.edit_text_psw_new, "staff3pw");
        Screens.type(activate, R.id.edit_text_psw_confirm, "staff3pw");
        Screens.click(activate, R.id.button_activate);
        Screens.await(() -> "激活成功".equals(toast()));
        // Activation passes through two screens before the main screen, and the session now
        // belongs to the sub-account.
        Activity subMain = Screens.next(Screens.next(activate));
        assertTrue(String.valueOf(subMain), subMain instanceof MainActivity);
        assertEquals("staff3@org953", App.getUser().userAccount);
        assertEquals(0, App.getUser().getUserStatus());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) Screens.idle();
        // a sub-account can't recharge: the screen says so and offers no packages
        Screens.click(subMain, R.id.btn_mine);
        Screens.click(subMain, R.id.text_view_recharge);
        Activity recharge = Screens.next(subMain);
        // For a sub-account the recharge screen shows a tip and hides the button row.
        assertTrue(text(recharge, R.id.tv_tips).startsWith("子账号无法进行充值"));
        assertEquals(View.GONE, recharge.findViewById(R.id.layout_button).getVisibility());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) Screens.idle();

        // Logging back in as the main account replaces the session before its list is read again.
        Activity main = Screens.login("org953", "abc123", true);
        Activity list2 = MineTabScreens.openFunction(main, R.mipmap.item_child_account);
        // After activation the row reads "启用", and the detail screen shows the enabled mark.
        Screens.await(() -> "启用".equals(row(list2, 0, R.id.textViewState)));
        MineTabScreens.tapRow(list2, R.id.recycler_view_sub, 0);
        Activity detail = Screens.next(list2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_enabled).getVisibility());
        // Tapping layout_un_enabled and saving freezes the sub-account, and once the result
        // returns the row reads "冻结".
        Screens.click(detail, R.id.layout_un_enabled);
        Screens.click(detail, R.id.button_save);
        Screens.await(detail::isFinishing);
        assertEquals("保存成功", toast());
        Screens.returnResult(list2, detail);
        Screens.await(() -> "冻结".equals(row(list2, 0, R.id.textViewState)));
    }

    @Test
    public void aRealNamedMainAccountAddsASubAccountWithItsIdPhotos() throws Exception {
        Screens.account("org955", "13800000955", "abc123", true);
        Activity first = Screens.login("org955", "abc123", true);
        // Real-names the main account first; the test then logs in again before opening the list.
        Activity real = Screens.start(new Intent(first, PersonRealNameActivity.class));
        Screens.type(real, R.id.et_name, "钱七");
        Screens.type(real, R.id.et_id_num, "110101198001010010");
        Screens.click(real, R.id.btnSubmit);
        Screens.await(real::isFinishing);

        Activity main = Screens.login("org955", "abc123", true);
        Activity list = MineTabScreens.openFunction(main, R.mipmap.item_child_account);
        Activity add = fillNew(list, "staff5", "13800000956");
        View state = add.findViewById(R.id.ivRealNameState);
        // Tapping the real-name state reveals the name, ID number and photo fields.
        Screens.click(state);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layoutRealName).getVisibility());
        Screens.type(add, R.id.etName, "孙八");
        Screens.type(add, R.id.etIdNum, "44030519900101123X");
        Screens.click(add, R.id.button_save);
        // With name and ID filled but no photos, save asks for the portrait page photo first.
        assertEquals("请上传人像页照片", toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        takePhoto(add, R.id.ivPortrait, "portrait.jpg");
        takePhoto(add, R.id.ivEmblem, "emblem.jpg");
        Screens.click(add, R.id.button_save);
        // The success dialog names the new full account, and its cancel button closes the form.
        Screens.await(() -> String.valueOf(Screens.dialogText(R.id.content)).contains("staff5@org955"));
        Screens.click(Screens.inDialog(R.id.btnCancel));
        Screens.await(add::isFinishing);
        Screens.returnResult(list, add);
        Screens.await(() -> "staff5@org955".equals(row(list, 0, R.id.textViewAccount)));
        // The list's no-real-name notice is hidden for a real-named main account.
        assertEquals(View.GONE, ((View) list.findViewById(R.id.tvNoRealName)).getVisibility());
    }

    /** Taps a photo, chooses the camera, and answers as the camera app: the photo written where asked. */
    private static void takePhoto(Activity add, int id, String file) throws Exception {
        Screens.click(add, id);
        Screens.click(Screens.inDialog(R.id.btnCamera));
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(new File(StorageDirs.getPicturesDir(), file))) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        // Returns RESULT_OK with a null data intent, so the photo is reachable only through the
        // file written above.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        Screens.idle();
    }
}
