/*
 * Checks the balance tip the call screen shows before dialling. With no balance it refuses: the
 * cost reads "待定", only the recharge button shows and the dial button is hidden. With a credit of
 * 5 it warns of a low balance but shows both buttons, and the dial button leads on to the step
 * dialog. dial and text are small helpers shared by both steps.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CapturePayTipRulesTest {

    /**
     * Each call opens a new tip screen from the same call screen.
     */
    private static Activity dial(Activity call) throws Exception {
        Screens.type(call, R.id.input_number, "13800");
        Screens.click(call, R.id.call_layout);
        return Screens.next(call);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A call costs nothing up front: only the floor refuses it; a balance at or under the low mark warns and still lets it go on. */
    @Test
    public void callIsRefusedBelowTheFloorAndWarnedOnALowBalance() throws Exception {
        Activity main = CaptureSteps.loggedIn("floor");
        Activity call = CaptureSteps.open(CallRecordingActivity.class);

        Activity tip = dial(call);
        assertEquals("待定", text(tip, R.id.text_view_evid_cost));
        assertEquals("立即充值", text(tip, R.id.button_add_money));
        // Without balance the dial button is hidden, so the call can't go on.
        assertEquals(View.GONE, tip.findViewById(R.id.button_function).getVisibility());
        // The tip is closed so the next dial starts from the call screen again.
        tip.finish();

        // A balance of 5 counts as low: it passes the floor but sets off the warning.
        ApiServer.start().credit(CaptureSteps.account(main), 5);
        tip = dial(call);
        assertEquals("您的余额偏低，为了保证正常使用，请及时充值", text(tip, R.id.text_view_balance_shortage_tip));
        assertEquals("立即充值", text(tip, R.id.button_add_money));
        assertEquals("开始拨号", text(tip, R.id.button_function));
        // Dialling still goes ahead from the low-balance tip.
        Screens.click(tip, R.id.button_function);
        Screens.await(() -> Screens.inDialog(R.id.btnCancel) != null);
        assertEquals("电话录音接听说明", Screens.dialogText(R.id.title));
    }
}
