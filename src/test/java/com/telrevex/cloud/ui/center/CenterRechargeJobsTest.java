/*
 * Opens a new personal account's recharge screen from the mine tab. It checks the balance text,
 * the package list and that a payment that is not completed leaves the balance unchanged. The test
 * taps the balance to read it again after each change on the server.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static com.telrevex.cloud.ui.center.MineTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CenterRechargeJobsTest {

    @Test
    public void rechargeShowsPackagesAndBalanceAndAnUnpaidOrderCreditsNothing() throws Exception {
        Screens.account("person921", "13800000921", "abc123", false);
        Activity main = Screens.login("person921", "abc123", false);
        Screens.click(main, R.id.btn_mine);
        Screens.click(main, R.id.text_view_recharge);
        Activity recharge = Screens.next(main);
        assertTrue(String.valueOf(recharge), recharge instanceof RechargeActivity);
        Screens.await(() -> text(recharge, R.id.tv_balance).startsWith("0 个公证币"));
        RecyclerView list = recharge.findViewById(R.id.recycler_view_recharge);
        Screens.await(() -> list.getAdapter().getItemCount() > 0);

        Screens.click(recharge, R.id.button_add_money);
        // In the test run the payment ends as cancelled, and the screen stays open.
        Screens.await(() -> "您已取消支付".equals(toast()));
        assertFalse(recharge.isFinishing());
        Screens.click(recharge, R.id.tv_balance);
        Screens.await(() -> text(recharge, R.id.tv_balance).startsWith("0 个公证币"));

        // Crediting the account on the server is the only change to the balance here, which
        // confirms the unpaid order added nothing.
        ApiServer.start().credit("person921", 30);
        Screens.click(recharge, R.id.tv_balance);
        Screens.await(() -> text(recharge, R.id.tv_balance).startsWith("30 个公证币"));
    }
}
