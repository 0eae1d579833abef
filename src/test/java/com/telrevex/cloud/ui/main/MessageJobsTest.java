/*
 * A Robolectric test of the message flow. Saving a page books a charge, which the server records
 * as a message. The next start of the main screen then shows the newest notice on home. Tapping
 * the notice hides the bar and opens the message list, where a row opens its page and a confirmed
 * long press deletes it.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Test
    public void aNoticeShowsOnHomeOpensMessagesAndALongPressDeletesIt() throws Exception {
        MainActivity main = (MainActivity) Main.login("msg", false);
        String account = App.getUser().userAccount;
        // The 100 credited here lets the pay screen settle the charge.
        ApiServer.start().credit(account, 100);
        // saving a page (存证) books a charge, which the server notes in a message
        Main.submitWeb(main, "https://news.example.com/m.html");
        click(main, R.id.btn_evid);
        RecyclerView list = Main.evidRows(main, 1);
        click(Main.row(list, 0, R.id.btn_cun));
        Activity pay = Screens.next(main);
        // With that balance in place, the pay screen's button carries the confirm label.
        assertEquals("确定", Main.text(pay.findViewById(R.id.button_add_money)));
        click(pay, R.id.button_add_money);
        // The charge is booked only once row 0 shows the saved status.
        Screens.await(() -> "已存证".equals(Main.textAt(list, 0, R.id.evid_status)));

        // the next start of the main screen shows the notice
        MainActivity again = (MainActivity) Screens.login(account, "abc123", false);
        HomeFragment home = Main.tab(again, HomeFragment.class);
        View notice = again.findViewById(R.id.tvMessageInfo);
        // The notice text sits in a bar, and it is the parent's visibility that shows or hides it.
        Screens.await(() -> ((View) notice.getParent()).getVisibility() == View.VISIBLE);
        assertEquals("消费提醒", Main.text(notice));
        click(notice);
        // Tapping the notice hides the bar at once and opens the message screen.
        assertEquals(View.GONE, ((View) notice.getParent()).getVisibility());
        Activity messages = Screens.next(again);
        assertTrue(messages instanceof MessageActivity);

        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        // the notice, and the office's guide the first login brought
        Screens.await(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals("消费提醒", Main.text(Main.row(rows, 0, R.id.tvTitle)));
        click(Main.row(rows, 1, R.id.layoutContent));
        Activity guide = Screens.next(messages);
        assertTrue(guide instanceof WebActivity);
        // The guide opens the same office page as the home banner.
        assertEquals(ApiServer.start().url() + "/org.html?orgId=" + ApiServer.FIXED_ORG, HomeJobsTest.url(guide));

        View content = Main.row(rows, 0, R.id.layoutContent);
        // performLongClick returns true only when a long-click listener handled the press.
        assertTrue(content.performLongClick());
        Screens.idle();
        // The long press opens no screen; it only brings up the delete confirmation.
        assertNull(shadowOf(messages).getNextStartedActivity());
        click(Screens.inDialog(R.id.btnOk));
        // After the confirmation, one message is left.
        Screens.await(() -> rows.getAdapter().getItemCount() == 1);
    }
}
