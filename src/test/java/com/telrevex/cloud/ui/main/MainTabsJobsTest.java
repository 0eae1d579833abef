/*
 * Robolectric tests of the main screen's bottom tabs and the web tab. Switching tabs hides
 * fragments instead of replacing them, so the same instances come back. Back from another tab
 * returns to home, and back on home asks before exiting. The web tab's back button moves through
 * the WebView's history, which the test builds on the shadow.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest {

    @Test
    public void tabsKeepTheirFragmentsAndBackReturnsHomeThenAsksToExit() throws Exception {
        MainActivity main = (MainActivity) Main.login("tabs", false);
        HomeFragment home = Main.tab(main, HomeFragment.class);
        // The main screen has no toolbar of its own, because each tab brings its title bar.
        assertNull(main.getToolBar());   // only the tab's own title bar shows
        click(main, R.id.btn_evid);
        Fragment evid = Main.tab(main, EvidListFragment.class);
        // Switching tabs only hides the previous fragment, so it stays in the fragment manager.
        assertTrue(home.isHidden());
        assertTrue(evid.isVisible());
        click(main, R.id.btn_mine);
        assertTrue(evid.isHidden());
        assertTrue(Main.tab(main, CenterFragment.class).isVisible());
        click(main, R.id.btn_evid);
        // assertSame checks it is the very instance created before, not a new one.
        assertSame(evid, Main.tab(main, EvidListFragment.class));

        // Back from a tab other than home switches to home instead of leaving.
        main.onBackPressed();
        Screens.idle();
        assertTrue(main.mHome.isChecked());
        assertSame(home, Main.tab(main, HomeFragment.class));
        assertTrue(home.isVisible());

        // Back on the home tab shows the exit confirmation dialog.
        main.onBackPressed();
        assertEquals("确定退出公证云系统?", Screens.dialogText(R.id.content));
        click(Screens.inDialog(R.id.btnOk));
        // Exiting starts RootActivity with the ACTION_EXIT value in its "action" extra; 0 is only
        // the default for a missing extra.
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(RootActivity.ACTION_EXIT, exit.getIntExtra("action", 0));
    }

    @Test
    public void webTabShowsItsPageAndGoesBackInItsHistory() throws Exception {
        Activity main = Main.login("web", false);
        click(main, R.id.btn_web);
        WebFragment web = Main.tab(main, WebFragment.class);
        X5WebView view = web.getView().findViewById(R.id.web_view);
        // The web tab first loads the server's certificate login page, with the user's token in
        // the query.
        String start = view.getUrl();
        assertTrue(start, start.contains("/H5/o_loginOperation.app?pageType=cert"));
        assertTrue(start, start.contains("token="));

        // the user follows a link: the shadow keeps the history and runs the page callbacks
        ShadowWebView page = shadowOf((android.webkit.WebView) view.getView());
        page.performSuccessfulPageLoadClientCallbacks();
        // Two history entries let the WebView go back one step.
        page.pushEntryToHistory(start);
        page.pushEntryToHistory("https://h5.portal.example/H5/certList.htm");
        view.loadUrl("https://h5.portal.example/H5/certList.htm");
        Screens.idle();
        // The toolbar's back button is shown once there is history to go back to.
        View back = web.getToolBar().findViewById(android.R.id.home);
        assertEquals(View.VISIBLE, back.getVisibility());
        click(back);
        // Back returns to the start URL rather than closing the tab.
        assertEquals(start, view.getUrl());
    }
}
