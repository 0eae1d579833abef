/*
 * Robolectric tests that drive the evidence tab through its real views, against the test server.
 * Each test logs in a fresh account with Main.login, submits pages through Main.submitWeb and
 * opens the tab, then waits for its rows with Main.evidRows. It then clicks row views and checks
 * their texts and the screens they start. Started screens are read from the shadow activity's
 * queue, so the order of clicks and checks matters: each read removes the entry it returns.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.evid.EvidBatchActivity;
import com.telrevex.cloud.ui.evid.EvidRenameActivity;
import com.telrevex.cloud.ui.evid.EvidWaitApplyActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;
import com.telrevex.cloud.widget.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvidListJobsTest {

    /**
     * Takes the next intent off the main screen's started-activity queue and returns its target
     * class name, or null when nothing was started. Because the entry is removed, a second call
     * sees the screen started after it.
     */
    private static String started(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void evidenceRowsOpenSaveRetryAndDelete() throws Exception {
        // The false flag passes false as Main.login's org argument, so this account is not an org
        // account.
        MainActivity main = (MainActivity) Main.login("evid", false);
        Main.submitWeb(main, "https://news.example.com/1.html");
        // The host is under the reserved .invalid domain. Its capture fails, and as the newest
        // submission it becomes row 0.
        Main.submitWeb(main, "http://down.invalid/page.html");
        click(main, R.id.btn_evid);
        // evidRows returns only once there are two items and the last holder is laid out; Main.row
        // would throw on a missing holder.
        RecyclerView list = Main.evidRows(main, 2);

        // newest first: the page that could not be captured, then the captured one
        assertEquals("截取失败，请重试或删除", Main.text(Main.row(list, 0, R.id.evid_tips)));
        assertEquals("网页取证", Main.text(Main.row(list, 1, R.id.evid_type)));
        assertEquals("未存证", Main.text(Main.row(list, 1, R.id.evid_status)));

        // Id 0 makes Main.row return the whole item view, so this clicks the row itself rather
        // than one of its buttons.
        click(Main.row(list, 1, 0));
        assertEquals(EvidRenameActivity.class.getName(), started(main));
        click(Main.row(list, 1, R.id.btn_cun));
        // The save button keeps its label after the click; the pay tip appears only once the
        // server answers.
        assertEquals("存证", Main.text(Main.row(list, 1, R.id.btn_cun)));
        // peekNextStartedActivity leaves the intent queued, so the following started(main) call
        // still finds the pay tip screen.
        Screens.await(() -> shadowOf(main).peekNextStartedActivity() != null);   // after the balance query's answer
        assertEquals(SaveEvidPayTipActivity.class.getName(), started(main));

        // The failed row's button shows the retry label instead of the save label.
        assertEquals("重试", Main.text(Main.row(list, 0, R.id.btn_cun)));
        click(Main.row(list, 0, R.id.btn_cun));
        // After the retry the row's tip switches to the queued message; textAt returns an empty
        // string until the row is laid out, so the wait does not throw.
        Screens.await(() -> "队列中，等待截取".equals(Main.textAt(list, 0, R.id.evid_tips)));
        Thread.sleep(9000);   // ten seconds on, the queued row is checked again: its capture failed again
        Screens.await(() -> "截取失败，请重试或删除".equals(Main.textAt(list, 0, R.id.evid_tips)));

        // Deletes row 1, the captured page, and confirms in the dialog.
        click(Main.row(list, 1, R.id.delete));
        click(Screens.inDialog(R.id.btnOk));
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        // Back leaves the evidence tab and the tab is opened again. The second evidRows then shows
        // that the deletion still holds after the list is shown again.
        main.onBackPressed();
        click(main, R.id.btn_evid);
        Main.evidRows(main, 1);

        // Main.tab finds the fragment by its class name used as the fragment tag.
        EvidListFragment evid = Main.tab(main, EvidListFragment.class);
        // The toolbar's home slot opens the waiting-for-application screen, and its button1 slot
        // opens the batch screen.
        click(evid.getToolBar().findViewById(android.R.id.home));
        assertEquals(EvidWaitApplyActivity.class.getName(), started(main));
        click(evid.getToolBar().findViewById(android.R.id.button1));
        assertEquals(EvidBatchActivity.class.getName(), started(main));
    }

    @Test
    public void deletingInTheDetailScreenRemovesThatRow() throws Exception {
        MainActivity main = (MainActivity) Main.login("detail", false);
        // Credits the account with 100, so the payment started from the save button can go
        // through.
        ApiServer.start().credit(App.getUser().userAccount, 100);
        Main.submitWeb(main, "https://news.example.com/kept.html");
        Main.submitWeb(main, "https://news.example.com/newer.html");
        click(main, R.id.btn_evid);
        RecyclerView list = Main.evidRows(main, 2);
        // save the second row (存证), then open it: saved evidence opens the detail screen
        click(Main.row(list, 1, R.id.btn_cun));
        // Screens.next returns the pay tip screen that the save click started.
        Activity pay = Screens.next(main);
        click(pay, R.id.button_add_money);
        // The pay confirmation is settled only when row 1 shows the saved status.
        Screens.await(() -> "已存证".equals(Main.textAt(list, 1, R.id.evid_status)));
        // Clicking a saved row starts the detail screen for a result; the intent is read back with
        // its request so the result can be fed in later.
        click(Main.row(list, 1, 0));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen is started by hand from that intent, because the shadow only records
        // the start.
        Activity detail = Screens.start(open.intent);
        ToolBar bar = ((BaseActivity) detail).getToolBar();
        // The delete control sits in either the toolbar's icon slot or its button1 slot, so
        // whichever is visible is used.
        View delete = bar.findViewById(android.R.id.icon).getVisibility() == View.VISIBLE
                ? bar.findViewById(android.R.id.icon) : bar.findViewById(android.R.id.button1);
        Screens.await(() -> delete.getVisibility() == View.VISIBLE);
        click(delete);
        click(Screens.inDialog(R.id.btnOk));
        Screens.await(detail::isFinishing);
        // The shadow does not route results on its own. The detail screen's result code and intent
        // are handed to the main screen here, and the main screen then removes the row.
        shadowOf(main).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Screens.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 is the newer page; row 1 was the older one, which was saved, opened and deleted.
        assertEquals("https://news.example.com/newer.html", Main.text(Main.row(list, 0, R.id.evid_title)));
    }

    @Test
    public void theFilterNarrowsByKeywordAndType() throws Exception {
        MainActivity main = (MainActivity) Main.login("filter", false);
        Main.submitWeb(main, "https://news.example.com/apple.html");
        Main.submitWeb(main, "https://news.example.com/pear.html");
        click(main, R.id.btn_evid);
        Main.evidRows(main, 2);
        // The filter bar holds both the keyword and type controls used below.
        View filter = main.findViewById(R.id.evid_filter);

        click(filter.findViewById(R.id.filter));
        // Main.find returns the first EditText under the popup's search layout, since that field
        // has no id of its own here.
        Main.find(Main.popup().findViewById(R.id.layout_search), EditText.class, null).setText("apple");
        click(Main.popup().findViewById(R.id.btn_ok));
        // Confirming the keyword narrows the list to the one row whose page matches it.
        RecyclerView list = Main.evidRows(main, 1);
        assertEquals("https://news.example.com/apple.html", Main.text(Main.row(list, 0, R.id.evid_title)));

        // without the web type nothing is left
        click(filter.findViewById(R.id.filter));
        // Toggles the type option in the popup, as the comment above describes.
        click(Main.popup().findViewById(R.id.filter_screen));
        click(Main.popup().findViewById(R.id.btn_ok));
        // The fragment's empty view becomes visible once no row is left.
        View empty = Main.tab(main, EvidListFragment.class).getView().findViewById(R.id.empty_view);
        Screens.await(() -> empty.getVisibility() == View.VISIBLE);
        // list is the same RecyclerView fetched before filtering, now with an empty adapter.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
