/*
 * Signs up new accounts through the register screens and checks that each ends logged in on
 * MainActivity. signUp goes from LoginRegisterActivity through the register chooser to the person
 * or org form. The person form verifies a phone by SMS and the org form an email address by mail,
 * with codes read from ApiServer. The third test opens RegisterOrgInfoActivity directly with a
 * RegisterOrg extra for an existing org account and completes its details with an SMS code.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.RegisterOrg;
import com.telrevex.cloud.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static com.telrevex.cloud.ui.login.LoginSteps.awaitToast;
import static com.telrevex.cloud.ui.login.LoginSteps.code;
import static com.telrevex.cloud.ui.login.LoginSteps.imageCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    /** The entry screen's register chooser, then the person or org sign-up it opens. */
    private static Activity signUp(int choice) throws Exception {
        // Starts the test server, or reaches the running one, before any screen can call it; no
        // account is created for these sign-ups.
        ApiServer.start();
        Activity entry = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginRegisterActivity.class));
        // The register button opens the chooser on the same entry screen, so the choice is clicked
        // on entry and only then does a new activity start.
        Screens.click(entry, R.id.button_register);
        Screens.click(entry, choice);
        return Screens.next(entry);
    }

    @Test
    public void aPersonRegistersWithAnSmsCodeAndIsLoggedIn() throws Exception {
        Activity reg = signUp(R.id.image_view_register_person);
        assertTrue(String.valueOf(reg), reg instanceof RegisterPersonActivity);
        Screens.type(reg, R.id.edit_text_phone, "13800000031");
        imageCode(reg);
        Screens.click(reg, R.id.button_get_check_code);
        Screens.type(reg, R.id.edit_view_check_code, code("13800000031"));
        Screens.type(reg, R.id.edit_text_password, "abc123");
        Screens.type(reg, R.id.edit_text_password2, "abc123");
        Screens.click(reg, R.id.button_register);
        Activity main = Screens.next(Screens.next(reg));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // A person registered by phone gets the phone number as its account name.
        assertEquals("13800000031", App.getUser().userAccount);
    }

    @Test
    public void anOrgRegistersWithAnEmailCodeAndIsLoggedIn() throws Exception {
        Activity reg = signUp(R.id.image_view_register_organization);
        assertTrue(String.valueOf(reg), reg instanceof RegisterOrgActivity);
        Screens.type(reg, R.id.et_account, "org32abc");
        Screens.type(reg, R.id.et_email, "org32@example.com");
        Screens.click(reg, R.id.countdown_tv_code);
        // The org form asks no image code; the send toast is awaited before the mail code is read.
        awaitToast("验证码发送成功");
        Screens.type(reg, R.id.et_code, code("org32@example.com"));
        Screens.type(reg, R.id.et_password, "abc123");
        Screens.type(reg, R.id.et_password_confirm, "abc123");
        Screens.click(reg, R.id.button_register);
        // The success dialog appears only after the server replies, hence the wait; its single
        // button leads on.
        Screens.await(() -> "提示".equals(Screens.dialogText(R.id.title)));
        Screens.click(Screens.inDialog(R.id.btn_single));
        Activity main = Screens.next(Screens.next(reg));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("org32abc", App.getUser().userAccount);
        assertEquals(4, App.getUser().userType);
    }

    @Test
    public void anOrgCompletesItsDetailsWithAnSmsCodeAndIsLoggedIn() throws Exception {
        Screens.account("org33abc", "13800000033", "abc123", true);
        Activity info = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RegisterOrgInfoActivity.class)
                .putExtra("RegisterOrg", new RegisterOrg("org33abc", "abc123", true, true)));
        Screens.type(info, R.id.et_org_name, "深圳市三十三科技有限公司");
        Screens.type(info, R.id.edit_text_org_num, "91440300MA5F33333X");
        Screens.type(info, R.id.edit_text_name, "李四");
        // The contact phone differs from the account's phone, and the code is read for it, so the
        // SMS goes to the number typed here.
        Screens.type(info, R.id.edit_text_num, "13900000033");
        Screens.click(info, R.id.countdown_tv_phone_code);
        Screens.type(info, R.id.edit_text_phonecode, code("13900000033"));
        Screens.click(info, R.id.button_complete_register);
        Activity main = Screens.next(Screens.next(info));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("org33abc", App.getUser().userAccount);
    }
}
