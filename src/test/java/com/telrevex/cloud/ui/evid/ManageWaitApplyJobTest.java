/*
 * Tests the wait-apply list reached from the toolbar home button of the main list fragment. It
 * covers filtering by name through a popup, selecting rows with a count capped at 50, a batch
 * electronic-letter purchase for the selection, and removing a row from the list. The second test
 * checks that the batch sheet still opens when a selected row is hidden by the filter. toolBar()
 * finds the fragment among the main activity's fragments, and filter() drives the latest popup
 * window.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.main.EvidListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageWaitApplyJobTest {

    @Test
    public void waitApplyListSelectsAppliesInABatchAndRemoves() throws Exception {
        Activity main = EvidFixture.certifiedUser("mwait01", "13810000012", 3 + 30);
        String a = EvidFixture.photo("待出证一.jpg", 22.7, 114.3);
        String b = EvidFixture.photo("待出证二.jpg", 22.7, 114.3);
        String c = EvidFixture.photo("待出证三.jpg", 22.7, 114.3);
        // Marks the three photos as waiting to apply, passed as one comma-separated id string.
        EvidFixture.waitApply(a + "," + b + "," + c);
        EvidFixture.evidList(main, 3);
        Screens.click(toolBar(main).findViewById(android.R.id.home));
        Activity wait = Screens.next(main);
        assertEquals(EvidWaitApplyActivity.class, wait.getClass());
        // rows() waits for the row count and returns the same RecyclerView, which later checks
        // reuse.
        RecyclerView rows = EvidFixture.rows(wait.findViewById(R.id.recycler_view), 3);
        TextView count = wait.findViewById(R.id.select_num);

        // the filter: a name, then none
        Screens.click(wait, R.id.filter);
        filter("待出证三");
        EvidFixture.rows(rows, 1);
        Screens.click(wait, R.id.filter);
        // An empty filter text brings all three rows back.
        filter("");
        EvidFixture.rows(rows, 3);

        Screens.click(rows.getChildAt(0));
        Screens.click(rows.getChildAt(1));
        // The label shows the number selected over the cap of 50; tapping a selected row again
        // unselects it.
        assertEquals("已选2/50", count.getText().toString());
        Screens.click(rows.getChildAt(1));
        assertEquals("已选1/50", count.getText().toString());
        Screens.click(wait, R.id.btn_select_all);
        assertEquals("已选3/50", count.getText().toString());
        EvidFixture.rows(rows, 3);

        // all three get electronic letters in one batch (3 x 10 coins)
        Screens.click(wait, R.id.btn_batch);
        Screens.await(() -> Screens.inDialog(R.id.apply_electroic) != null);
        Screens.click(Screens.inDialog(R.id.apply_electroic));
        Activity letter = Screens.next(wait);
        assertEquals(EvidLetterActivity.class, letter.getClass());
        Screens.click(letter, R.id.btnApply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(letter::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // Each of the three items has one electronic letter on the server.
        for (String id : new String[]{a, b, c}) assertEquals(1, EvidFixture.detail(id).get("electronLetter").getAsInt());

        // the first row leaves the list
        Screens.back(wait);
        Screens.click(wait, R.id.btn_select_all);
        EvidFixture.rows(rows, 3);
        Screens.click(rows.getChildAt(0));
        Screens.click(wait, R.id.btn_wait_apply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        // After the confirmation the list holds two rows and no selection remains.
        EvidFixture.rows(rows, 2);
        assertEquals("已选0/50", count.getText().toString());

    }

    @Test
    public void batchWithSelectedRowsHiddenByTheFilterOffersTheLoadedOnes() throws Exception {
        Activity main = EvidFixture.certifiedUser("mwait02", "13810000022", 3);
        String a = EvidFixture.photo("待出证一.jpg", 22.7, 114.3);
        String b = EvidFixture.photo("待出证二.jpg", 22.7, 114.3);
        String c = EvidFixture.photo("待出证三.jpg", 22.7, 114.3);
        EvidFixture.waitApply(a + "," + b + "," + c);
        EvidFixture.evidList(main, 3);
        Screens.click(toolBar(main).findViewById(android.R.id.home));
        Activity wait = Screens.next(main);
        RecyclerView rows = EvidFixture.rows(wait.findViewById(R.id.recycler_view), 3);
        Screens.click(rows.getChildAt(0));
        Screens.click(rows.getChildAt(2));
        // Rows 0 and 2 are selected before filtering, so the filter below hides one of them.
        assertEquals("已选2/50", ((TextView) wait.findViewById(R.id.select_num)).getText().toString());

        // one of the two selected is filtered out; the batch still opens for the other
        Screens.click(wait, R.id.filter);
        filter("待出证三");
        EvidFixture.rows(rows, 1);
        Screens.click(wait, R.id.btn_batch);
        Screens.await(() -> Screens.inDialog(R.id.apply_electroic) != null);
    }

    /** Types a name into the filter popup and confirms it. */
    private static void filter(String name) {
        // Reads the content view of the application's latest popup window, so it must be called
        // right after the filter tap that shows the popup.
        android.view.View filter = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((com.telrevex.cloud.widget.SearchLayout) filter.findViewById(R.id.layout_search)).setText(name);
        Screens.click(filter.findViewById(R.id.btn_ok));
    }

    static android.view.View toolBar(Activity main) {
        // Returns the toolbar of the first EvidListFragment; with none attached it returns null,
        // and the caller's findViewById would then throw a NullPointerException.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof EvidListFragment) return ((EvidListFragment) f).getToolBar();
        }
        return null;
    }
}
