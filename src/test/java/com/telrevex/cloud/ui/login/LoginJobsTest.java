/*
 * Drives the login screens end to end under Robolectric against the test ApiServer. Each test
 * first creates an account with Screens.account, then types into views, taps them and follows
 * started activities with Screens.next until MainActivity appears, reading the logged-in user from
 * App.getUser(). Toasts, dialogs and codes sent by the server are read through LoginSteps and
 * Screens, whose waits let server replies arrive before the next step. The tests cover password
 * login on both tabs, SMS-code login, the checks made before a code is sent, and the automatic
 * login that a later Screens.launch performs.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrevex.cloud.App;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Opens LoginActivity directly instead of passing through the welcome and entry screens.
     */
    private static Activity loginScreen() throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    @Test
    public void logInWithAccountAndPasswordReachesTheMainScreen() throws Exception {
        // The last argument is false here for a person account; the org tests pass true.
        Screens.account("person01", "13800000001", "abc123", false);
        Activity main = Screens.login("person01", "abc123", false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("person01", App.getUser().userAccount);
    }

    @Test
    public void businessTabAsksToConfirmFirstAndAWrongPasswordShowsTheServersMessage() throws Exception {
        Screens.account("org02abc", "13800000002", "abc123", true);
        Activity login = loginScreen();
        // Tapping login with empty fields must show the prompt toast and send nothing.
        Screens.click(login, R.id.button_login);
        assertEquals("账户名/手机", toast());

        Screens.click(login, R.id.layout_business);
        Screens.type(login, R.id.edit_text_account, "org02abc");
        Screens.type(login, R.id.edit_text_pwd, "abc124");
        Screens.click(login, R.id.button_login);
        // On the business tab the first tap only opens the confirmation dialog; the request waits
        // for its OK.
        assertEquals("登录确认", Screens.dialogText(R.id.title));
        Screens.click(Screens.inDialog(R.id.btnOk));
        awaitToast("账号或密码错误");
        // A rejected login starts no activity and leaves the login screen open, so the retry below
        // happens on the same screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        Screens.type(login, R.id.edit_text_pwd, "abc123");
        Screens.click(login, R.id.button_login);
        // Two hops are followed from the login screen before MainActivity is reached.
        Activity main = Screens.next(Screens.next(login));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // A business login yields userType 4, the same value the org registration test expects.
        assertEquals(4, App.getUser().userType);
    }

    @Test
    public void logInWithPhoneImageCodeAndSmsCodeThenALaterStartLogsInAgain() throws Exception {
        Screens.account("person03", "13800000003", "abc123", false);
        Activity login = loginScreen();
        Screens.click(login, R.id.text_view_msg_check_login);
        Activity byPhone = Screens.next(login);
        imageCode(byPhone);
        // Ten digits: the format check rejects it before any code is requested.
        Screens.type(byPhone, R.id.edit_text_phone, "1380000003");
        Screens.click(byPhone, R.id.countdown_phone_code);
        assertEquals("手机号格式不正确！", toast());

        Screens.type(byPhone, R.id.edit_text_phone, "13800000003");
        Screens.click(byPhone, R.id.countdown_phone_code);
        Screens.type(byPhone, R.id.edit_text_check_code, code("13800000003"));
        Screens.click(byPhone, R.id.login);
        Activity main = Screens.next(Screens.next(byPhone));
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        // the SMS login keeps no password: a later start logs in by the user id
        Activity welcome = Screens.launch();
        // Again two hops, here from the welcome screen, lead to MainActivity without typing
        // anything.
        main = Screens.next(Screens.next(welcome));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("person03", App.getUser().userAccount);
    }

    @Test
    public void anSmsCodeGoesOnlyToARegisteredPhoneThatTypedTheImagesCode() throws Exception {
        Screens.account("person05", "13800000005", "abc123", false);
        Activity login = loginScreen();
        Screens.click(login, R.id.text_view_msg_check_login);
        Activity byPhone = Screens.next(login);
        // Held so its enabled state can be checked after each refused request.
        View button = byPhone.findViewById(R.id.countdown_phone_code);
        imageCode(byPhone);
        Screens.type(byPhone, R.id.edit_text_phone, "13800000095");
        Screens.click(button);
        awaitToast("该手机尚未注册!");
        // After 1000 ms the button is enabled again, so a refused request leaves the user free to
        // retry.
        Screens.pass(1000);
        assertTrue(button.isEnabled());

        Screens.type(byPhone, R.id.edit_text_phone, "13800000005");
        imageCode(byPhone, "x9x9");
        Screens.click(button);
        awaitToast("图形验证码错误");
        // With the wrong image code the server records no SMS code for the phone.
        assertNull(ApiServer.start().sentCode("13800000005"));
        Screens.pass(1000);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aLaterStartLogsInAutomatically() throws Exception {
        Screens.account("person04", "13800000004", "abc123", false);
        Screens.login("person04", "abc123", false);
        Activity welcome = Screens.launch();
        // The launch shows WelcomeActivity first; the saved login then carries on to the main
        // screen.
        assertTrue(String.valueOf(welcome), welcome instanceof WelcomeActivity);
        Activity main = Screens.next(Screens.next(welcome));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("person04", App.getUser().userAccount);
    }
}
