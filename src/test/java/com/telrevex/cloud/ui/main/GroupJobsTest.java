/*
 * Robolectric tests of evidence groups, which are used both from the evidence tab's filter popup
 * and from the batch screen's move picker. The filter popup lists an all-groups entry, the default
 * group and any added groups, while the picker lists groups without the all entry. Groups added or
 * deleted in one place show in the other. Moving rows is checked by the toast naming the target
 * group, and filtering by the tag shown on the remaining rows.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.evid.EvidBatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /** The filter's group popup, opened from the evidence tab, with its rows shown. */
    private static RecyclerView groups(MainActivity main, int rows) throws Exception {
        // Opens the filter's group popup; the RecyclerView is found as the first one under the
        // popup's content.
        click(main.findViewById(R.id.evid_filter).findViewById(R.id.group));
        RecyclerView list = Main.find(Main.popup(), RecyclerView.class, null);
        // Waits for the expected count and for the last row to be laid out, so callers can use
        // Main.row on any position.
        Screens.await(() -> list.getAdapter().getItemCount() == rows && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    @Test
    public void addAGroupMoveEvidenceIntoItFilterByItAndDeleteIt() throws Exception {
        MainActivity main = (MainActivity) Main.login("group", false);
        Main.submitWeb(main, "https://news.example.com/g1.html");
        Main.submitWeb(main, "https://news.example.com/g2.html");
        click(main, R.id.btn_evid);
        Main.evidRows(main, 2);

        // 全部分组, 默认分组, then the new group
        RecyclerView list = groups(main, 2);
        // The add-group entry has no id to use here, so it is found by its text.
        click(Main.find(Main.popup(), TextView.class, "+ 新增分组"));
        ((EditText) Screens.inDialog(R.id.content)).setText("合同");
        click(Screens.inDialog(R.id.btnOk));
        // After adding, the filter popup has three entries: all, default and the new group.
        Screens.await(() -> list.getAdapter().getItemCount() == 3);
        // Dismissing the popup here stops Main.popup() from finding this old window next time.
        Main.latestPopupDismiss();

        // the batch screen moves the first row into it
        click(Main.tab(main, EvidListFragment.class).getToolBar().findViewById(android.R.id.button1));
        // Screens.next returns the screen the toolbar button started.
        Activity batch = Screens.next(main);
        assertTrue(batch instanceof EvidBatchActivity);
        RecyclerView rows = batch.findViewById(R.id.recycler_view);
        Screens.await(() -> rows.getAdapter().getItemCount() == 2 && rows.findViewHolderForAdapterPosition(0) != null);
        // Clicking a row selects it in the batch screen before the group button is used.
        click(Main.row(rows, 0, 0));
        // The picker opened by the group button has two entries, the default group and the new
        // one, with no all entry.
        click(batch, R.id.btn_group);
        RecyclerView pick = Main.find(Main.popup(), RecyclerView.class, null);
        Screens.await(() -> pick.getAdapter().getItemCount() == 2 && pick.findViewHolderForAdapterPosition(1) != null);
        // Position 1 in the picker is the newly added group.
        click(Main.row(pick, 1, 0));
        click(Main.popup().findViewById(R.id.btn_save));
        // The toast names the target group, which shows the move went there.
        Screens.await(() -> "已移动到合同".equals(ShadowToast.getTextOfLatestToast()));

        // filtering by the group shows that row only
        RecyclerView filter = groups(main, 3);
        // Position 2 in the filter popup is the new group, and its count shows the one moved row.
        assertEquals("1个证据", Main.text(Main.row(filter, 2, R.id.number)));
        // Selecting the group narrows the evidence list, and that row carries the group's name as
        // its tag.
        click(Main.row(filter, 2, 0));
        RecyclerView evid = Main.evidRows(main, 1);
        assertEquals("合同", Main.text(Main.row(evid, 0, R.id.evid_tag)));

        // deleting it brings back all groups and both rows
        filter = groups(main, 3);
        // Deletes the group from the filter popup and confirms in the dialog.
        click(Main.row(filter, 2, R.id.delete));
        click(Screens.inDialog(R.id.btnOk));
        // filter was assigned again above, so an effectively final copy is needed for the lambda.
        RecyclerView gone = filter;
        Screens.await(() -> gone.getAdapter().getItemCount() == 2);
        // With the group gone, the list again shows both rows.
        Main.evidRows(main, 2);
    }

    @Test
    public void deletingAGroupAboveTheSelectedOneStillMovesIntoTheSelectedOne() throws Exception {
        // The picker in this test starts with only the default group.
        MainActivity main = (MainActivity) Main.login("groupdel", false);
        Main.submitWeb(main, "https://news.example.com/g3.html");
        click(main, R.id.btn_evid);
        Main.evidRows(main, 1);
        click(Main.tab(main, EvidListFragment.class).getToolBar().findViewById(android.R.id.button1));
        Activity batch = Screens.next(main);
        RecyclerView rows = batch.findViewById(R.id.recycler_view);
        Screens.await(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        click(Main.row(rows, 0, 0));
        click(batch, R.id.btn_group);
        RecyclerView pick = Main.find(Main.popup(), RecyclerView.class, null);
        Screens.await(() -> pick.getAdapter().getItemCount() == 1);
        // Adds two groups one after another; each add waits for the count to grow before the next
        // dialog opens.
        for (String name : new String[] {"A", "B"}) {
            // The count is read before the add so the wait can look for exactly one more; as a new
            // local on each pass it is effectively final for the lambda.
            int count = pick.getAdapter().getItemCount();
            click(Main.popup().findViewById(R.id.btn_add));
            ((EditText) Screens.inDialog(R.id.content)).setText(name);
            click(Screens.inDialog(R.id.btnOk));
            Screens.await(() -> pick.getAdapter().getItemCount() == count + 1);
        }

        // 默认分组, A, B: pick B, then delete A above it
        Screens.await(() -> pick.findViewHolderForAdapterPosition(2) != null);
        // The order is default, A, B, so position 2 selects B.
        click(Main.row(pick, 2, 0));
        // Deleting A moves B from position 2 to position 1.
        click(Main.row(pick, 1, R.id.delete));
        click(Screens.inDialog(R.id.btnOk));
        Screens.await(() -> pick.getAdapter().getItemCount() == 2);
        click(Main.popup().findViewById(R.id.btn_save));
        // The move still goes to B, so the selection follows the group rather than the position it
        // was picked at.
        Screens.await(() -> "已移动到B".equals(ShadowToast.getTextOfLatestToast()));
    }
}
