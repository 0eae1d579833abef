/*
 * Checks that extending an evidence item's storage term is refused and routed to recharge when the
 * balance falls short, then succeeds after the fake server credits the account. The test shortens
 * the item's remaining term on the ApiServer so the detail offers the near-end extension, and
 * picks two years from a list the server provides. It compares the server's storageRemain before
 * and after: unchanged on refusal, raised by 2 × 365 = 730 on success.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.center.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageLengthenJobTest {

    @Test
    public void extendingRefusesOnAShortBalanceThenPassesAfterACredit() throws Exception {
        Activity main = EvidFixture.login("mlength01", "13810000005", 1);
        String id = EvidFixture.photo("延期照片.jpg", 22.7, 114.3);
        ApiServer.start().expireIn(id, 20);   // near its end, the detail offers the extension
        // Read before any screen opens, so both later checks compare against the same baseline.
        long before = EvidFixture.detail(id).get("storageRemain").getAsLong();
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);
        Screens.click(detail, R.id.save_term_near_end);
        Activity lengthen = Screens.next(detail);
        assertEquals(EvidLengthenLifeActivity.class, lengthen.getClass());

        TextView total = lengthen.findViewById(R.id.tvTotalPrice);
        TextView balance = lengthen.findViewById(R.id.tvBalance);
        // The year label and balance load asynchronously; the wait ends only when the default
        // one-year choice shows and the balance no longer shows its refresh prompt.
        Screens.await(() -> ((TextView) lengthen.findViewById(R.id.tvLengthenYear)).getText().toString().startsWith("1 年")
                && !balance.getText().toString().contains("刷新"));
        assertTrue(total.getText().toString(), total.getText().toString().contains("1"));

        // the years and their prices come from the server: 2 years cost 2
        Screens.click(lengthen, R.id.layoutChooseYears);
        RecyclerView years = Screens.inDialog(R.id.recycler_view);
        // The year picker is expected to list four rows; row 1 is the two-year option, which
        // doubles the total.
        EvidFixture.rows(years, 4);
        Screens.click(years.getChildAt(1));
        assertTrue(((TextView) lengthen.findViewById(R.id.tvLengthenYear)).getText().toString().startsWith("2 年"));
        assertTrue(total.getText().toString(), total.getText().toString().contains("2"));

        Screens.click(lengthen, R.id.btnLengthen);
        Screens.click(Screens.inDialog(R.id.btnOk));
        // Confirming the shortfall prompt opens recharge instead of extending, so the stored term
        // must be unchanged.
        assertEquals(RechargeActivity.class.getName(), shadowOf(lengthen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, EvidFixture.detail(id).get("storageRemain").getAsLong());

        ApiServer.start().credit("mlength01", 5);
        // Tapping the balance reloads it from the server, which picks up the credit of 5.
        Screens.click(lengthen, R.id.tvBalance);
        Screens.await(() -> balance.getText().toString().contains("5"));
        Screens.click(lengthen, R.id.btnLengthen);
        // The success dialog appears only after the server answers, so the wait polls until its
        // single button is both present and shown.
        Screens.await(() -> {
            View single = Screens.inDialog(R.id.btn_single);
            return single != null && single.isShown();
        });
        Screens.click(Screens.inDialog(R.id.btn_single));
        assertTrue(lengthen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lengthen).getResultCode());
        assertEquals(before + 2 * 365, EvidFixture.detail(id).get("storageRemain").getAsLong());
    }
}
