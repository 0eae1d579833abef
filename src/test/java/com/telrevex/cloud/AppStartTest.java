package com.telrevex.cloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.util.PrefUtil;

import com.telrevex.cloud.ui.login.GuideActivity;
import com.telrevex.cloud.ui.login.LoginRegisterActivity;
import com.telrevex.cloud.ui.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartShowsTheGuideThenTheEntryAndALaterStartSkipsTheGuide() throws Exception {
        Activity welcome = Screens.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertNull(welcome.findViewById(android.R.id.home));   // no title bar, no back arrow
        Screens.pass(3000);
        Activity guide = Screens.next(welcome);
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = guide.findViewById(R.id.viewpager);
        View button = guide.findViewById(R.id.btn_next);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(3);
        Screens.idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertTrue(Screens.next(guide) instanceof LoginRegisterActivity);

        Activity again = Screens.launch();
        Screens.pass(3000);
        assertTrue(Screens.next(again) instanceof LoginRegisterActivity);
    }

    @Test
    public void anOldVersionsUnreadableUserTypeDoesNotStopTheStart() throws Exception {
        PrefUtil.putString("locString", "userType", "person");
        Activity welcome = Screens.launch();
        Screens.pass(3000);
        assertTrue(Screens.next(welcome) instanceof GuideActivity);
    }
}
