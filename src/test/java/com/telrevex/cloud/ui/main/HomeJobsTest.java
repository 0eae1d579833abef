package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void homeOpensMessagesAndGatesCaptureAndSubmitsAWebUrl() throws Exception {
        MainActivity main = (MainActivity) Main.login("home", false);
        HomeFragment home = Main.tab(main, HomeFragment.class);
        assertEquals("广东省深圳市坪山公证处", home.getToolBar().getTitleView().getText().toString());

        click(home.getToolBar().findViewById(android.R.id.icon));
        assertTrue(Screens.next(main) instanceof MessageActivity);

        // a capture function: the account has no real name yet, so the real-name page opens
        Screens.pass(400);
        RecyclerView grid = home.getView().findViewById(R.id.recycler_view);
        assertEquals(5, grid.getAdapter().getItemCount());
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        Screens.await(() -> "未实名".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.next(main) instanceof WebActivity);

        // after the checks the web function posts event 13, which opens the URL dialog
        EventBus.getInstance().post(13, "");
        Screens.idle();
        ((EditText) Main.inDialog(R.id.content)).setText("https://news.example.com/a.html");
        click(Main.inDialog(R.id.btnOk));
        Screens.await(() -> "网页取证提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.mEvid.isChecked());
        assertTrue(Main.tab(main, EvidListFragment.class).isVisible());
    }

    @Test
    public void anEmptyOrMalformedUrlIsRefused() throws Exception {
        MainActivity main = (MainActivity) Main.login("badurl", false);
        EventBus.getInstance().post(13, "");
        Screens.idle();
        click(Main.inDialog(R.id.btnOk));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) Main.inDialog(R.id.content)).setText("not a url");
        click(Main.inDialog(R.id.btnOk));
        assertEquals("请输入正确的网址", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Main.tab(main, HomeFragment.class).isVisible());
    }
}
