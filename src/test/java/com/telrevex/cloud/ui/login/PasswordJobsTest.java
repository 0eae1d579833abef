/*
 * Covers the two forgotten-password paths reached from LoginActivity: the person tab's reset,
 * where the server texts a new password, and the business tab's reset, where the org types a new
 * one twice. Both type the phone and image code, read the SMS code from ApiServer, follow two
 * activity hops back to LoginRegisterActivity and then log in through Screens.login with the
 * resulting password.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static com.telrevex.cloud.ui.login.LoginSteps.awaitToast;
import static com.telrevex.cloud.ui.login.LoginSteps.code;
import static com.telrevex.cloud.ui.login.LoginSteps.imageCode;
import static com.telrevex.cloud.ui.login.LoginSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    private static Activity loginScreen() throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void aPersonResetsAForgottenPasswordAndLogsInWithTheOneSentBySms() throws Exception {
        Screens.account("person21", "13800000021", "abc123", false);
        Activity login = loginScreen();
        // On the default person tab the link opens ForgetPswPersonActivity; the org test switches
        // tabs first to get ForgetPswOrgActivity.
        Screens.click(login, R.id.text_view_forget_pwd);
        Activity forget = Screens.next(login);
        assertTrue(String.valueOf(forget), forget instanceof ForgetPswPersonActivity);
        Screens.type(forget, R.id.edit_text_num, "13800000021");
        imageCode(forget);
        Screens.click(forget, R.id.button_get_check_code);
        // code waits until the server has recorded an SMS for this phone.
        Screens.type(forget, R.id.edit_text_phonecode, code("13800000021"));
        Screens.click(forget, R.id.button_finish);
        Activity entry = Screens.next(Screens.next(forget));
        assertTrue(String.valueOf(entry), entry instanceof LoginRegisterActivity);
        awaitToast("新密码已通过短信发送，请查收");

        // After the reset the latest SMS to this phone holds the new password rather than the
        // earlier code, so it is passed as the password.
        Activity main = Screens.login("person21", ApiServer.start().sentCode("13800000021"), false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }

    @Test
    public void anOrgSetsANewPasswordTypedTwiceAndLogsInWithIt() throws Exception {
        Screens.account("org22abc", "13800000022", "abc123", true);
        Activity login = loginScreen();
        Screens.click(login, R.id.layout_business);
        Screens.click(login, R.id.text_view_forget_pwd);
        Activity forget = Screens.next(login);
        assertTrue(String.valueOf(forget), forget instanceof ForgetPswOrgActivity);
        Screens.type(forget, R.id.edit_text_org, "org22abc");
        Screens.type(forget, R.id.edit_text_num, "13800000022");
        imageCode(forget);
        Screens.click(forget, R.id.tv_countdown);
        // The send confirmation toast is awaited before the code is read.
        awaitToast("验证码已发送");
        Screens.type(forget, R.id.edit_text_phonecode, code("13800000022"));
        Screens.type(forget, R.id.edit_text_psw, "new22abc");
        // The confirmation differs in its last character, so finishing must stop with the mismatch
        // toast while this screen stays in use.
        Screens.type(forget, R.id.edit_text_confirm_psw, "new22abd");
        Screens.click(forget, R.id.button_finish);
        assertEquals("两次密码输入不一致", toast());

        Screens.type(forget, R.id.edit_text_confirm_psw, "new22abc");
        Screens.click(forget, R.id.button_finish);
        // Two hops from the reset screen lead back to the entry screen, not straight into the app.
        Activity entry = Screens.next(Screens.next(forget));
        assertTrue(String.valueOf(entry), entry instanceof LoginRegisterActivity);
        Activity main = Screens.login("org22abc", "new22abc", true);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
    }
}
