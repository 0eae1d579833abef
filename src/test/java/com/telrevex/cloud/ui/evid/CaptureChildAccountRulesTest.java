/*
 * Checks that a sub-account made by an organisation's main account can't top up on its own: with
 * no balance on the main account its tip sends it to the main account, and once the main account
 * is credited it may dial. The test registers and logs in an organisation account, creates a child
 * from the add screen, logs in as the child and then dials twice from the same call screen. The
 * dial helper types 13800, taps the call button and returns the tip screen that opens.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.center.SubAccountAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CaptureChildAccountRulesTest {

    /**
     * Can be called again on the same call screen once the previous tip has finished.
     */
    private static Activity dial(Activity call) throws Exception {
        Screens.type(call, R.id.input_number, "13800");
        Screens.click(call, R.id.call_layout);
        return Screens.next(call);
    }

    /** A sub-account can't recharge: when short it is told to ask its main account, and it spends the main account's balance. */
    @Test
    public void childAccountIsSentToItsMainAccountAndUsesItsBalance() throws Exception {
        Screens.next(Screens.launch());
        // The remainder keeps names to five digits, e.g. a nanoTime ending in 123456789 gives
        // "org56789".
        String orgName = "org" + System.nanoTime() % 100000;
        // %08d zero-pads to eight digits, so "137" plus the pad makes eleven digits, e.g. 42
        // becomes "13700000042".
        Screens.account(orgName, "137" + String.format("%08d", System.nanoTime() % 100000000), "abc123", true);
        Screens.login(orgName, "abc123", true);
        Activity add = CaptureSteps.open(SubAccountAddActivity.class);
        String phone = "136" + String.format("%08d", System.nanoTime() % 100000000);
        Screens.type(add, R.id.et_account, "kid");
        Screens.type(add, R.id.et_name, "小王");
        Screens.type(add, R.id.edit_text_num, phone);
        Screens.click(add, R.id.button_save);
        // The account label is read only after this toast, once the server has answered.
        Screens.await(() -> "子账号创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The child's login name is "kid" followed by the text shown in tvPrimaryAccount.
        String child = "kid" + ((TextView) add.findViewById(R.id.tvPrimaryAccount)).getText();

        Screens.login(child, "a123456", true); // the first password the app shows; logged in; its activation screen opens instead of the main one
        assertEquals(child, com.telrevex.cloud.App.getUser().userAccount);
        Activity call = CaptureSteps.open(CallRecordingActivity.class);
        Activity tip = dial(call);
        // With no balance on the main account the tip only offers "我知道了".
        assertEquals("我知道了", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        assertTrue(((TextView) tip.findViewById(R.id.text_view_balance_shortage_tip)).getText().toString().contains("请联系机构主账号进行充值"));
        Screens.click(tip, R.id.button_add_money);
        // That button just closes the tip.
        assertTrue(tip.isFinishing());

        // The credit goes to the organisation account by name, not to the child.
        ApiServer.start().credit(orgName, 100);
        tip = dial(call);
        assertEquals("开始拨号", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        // Once the main account has a balance, the shortage notice is hidden.
        assertEquals(View.GONE, tip.findViewById(R.id.text_view_balance_shortage_tip).getVisibility());
    }
}
