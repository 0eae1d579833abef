package com.telrevex.cloud.ui.login;

import android.app.Activity;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void logInWithAccountAndPasswordReachesTheMainScreen() throws Exception {
        Screens.account("person01", "13800000001", "abc123", false);
        Activity main = Screens.login("person01", "abc123", false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("person01", App.getUser().userAccount);
    }
}
