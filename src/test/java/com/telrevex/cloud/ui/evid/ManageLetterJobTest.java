package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.telrevex.cloud.ui.web.MediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageLetterJobTest {

    @Test
    public void paperLetterRefusesOnAShortBalanceThenWaitsIsRefusedAndPasses() throws Exception {
        Activity main = EvidFixture.certifiedUser("mletter01", "13810000010", 1);
        String id = EvidFixture.photo("保管照片.jpg", 22.7, 114.3);
        EvidFixture.address("王收件");
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);

        Activity letter = certificate(detail, R.id.apply_page);
        assertEquals(EvidLetterActivity.class, letter.getClass());
        Screens.click(letter, R.id.tvAddress);
        Activity addresses = Screens.next(letter);
        assertEquals(AddressManageActivity.class, addresses.getClass());
        RecyclerView rows = addresses.findViewById(R.id.recycler_view);
        EvidFixture.rows(rows, 2);
        Screens.click(rows.getChildAt(0));
        Intent picked = shadowOf(addresses).getResultIntent();
        shadowOf(letter).receiveResult(shadowOf(letter).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertTrue(((TextView) letter.findViewById(R.id.tvAddress)).getText().toString().contains("王收件"));
        Screens.click(letter, R.id.ivAdd);
        assertEquals("2", ((TextView) letter.findViewById(R.id.tvCostNum)).getText().toString());

        // a balance of 0 can't pay 2 copies: the letter sends the user to recharge
        Screens.click(letter, R.id.btnApply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        assertEquals(RechargeActivity.class.getName(), shadowOf(letter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(letter.isFinishing());
        assertEquals(0, EvidFixture.detail(id).get("paperLetter").getAsInt());

        ApiServer.start().credit("mletter01m", 100);
        Activity again = certificate(detail, R.id.apply_page);
        Screens.await(() -> ((TextView) again.findViewById(R.id.tvAddress)).getText().toString().contains("王收件"));
        Screens.await(() -> balance(again) > 0);
        Screens.click(again, R.id.btnApply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        // the "applied" tip's button ends the letter screen
        Screens.await(() -> Screens.inDialog(R.id.tv_countdown_tips) != null);
        Screens.click(Screens.inDialog(R.id.layout_btn));
        Screens.idle();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(1, EvidFixture.detail(id).get("paperLetter").getAsInt());

        Activity status = certificate(detail, R.id.apply_page);
        assertEquals(EvidLetterStatusActivity.class, status.getClass());
        assertEquals(View.VISIBLE, status.findViewById(R.id.layoutWaiting).getVisibility());
        assertTrue(((TextView) status.findViewById(R.id.tvAddress)).getText().toString().contains("王收件"));

        // the office refuses it: the status shows the reason, and the user applies again from there
        ApiServer.start().review(id, false, "收件地址不详");
        Activity refused = certificate(detail, R.id.apply_page);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layoutRefuse).getVisibility());
        assertEquals("收件地址不详", ((TextView) refused.findViewById(R.id.tvRefuseContent)).getText().toString());
        Screens.click(refused, R.id.btnRetry);
        Activity retry = Screens.next(refused);
        Screens.await(() -> "没有偏好".equals(((TextView) retry.findViewById(R.id.tvPerson)).getText().toString()));
        Screens.click(retry, R.id.btnApply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(() -> Screens.inDialog(R.id.tv_countdown_tips) != null);
        Screens.click(Screens.inDialog(R.id.layout_btn));
        Screens.idle();

        // it passes: the status screen closes too, the detail reloads, and the status shows the letter
        ApiServer.start().review(id, true, null);
        shadowOf(refused).receiveResult(retry.getIntent(), Activity.RESULT_OK, null);
        assertTrue(refused.isFinishing());
        shadowOf(detail).receiveResult(refused.getIntent(), Activity.RESULT_OK, null);
        Thread.sleep(500);
        Activity passed = certificate(detail, R.id.apply_page);
        assertEquals(View.VISIBLE, passed.findViewById(R.id.layoutPass).getVisibility());
        Screens.await(() -> ((android.widget.ImageView) passed.findViewById(R.id.ivLetter)).getDrawable() != null);
        Screens.click(passed, R.id.tvShowVoucher);
        Activity media = Screens.next(passed);
        assertEquals(MediaActivity.class, media.getClass());
        assertTrue(media.getIntent().getStringExtra("url").endsWith("&letter=1"));
    }

    @Test
    public void electronicLetterIsBoughtAndShowsTheLetter() throws Exception {
        Activity main = EvidFixture.certifiedUser("mletter02", "13810000011", 1 + 10);
        EvidFixture.photo("电子保管.jpg", 22.7, 114.3);
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);

        Activity letter = certificate(detail, R.id.apply_electroic);
        Screens.await(() -> balance(letter) > 0);
        Screens.click(letter, R.id.btnApply);
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(letter::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        Intent passed = shadowOf(letter).getNextStartedActivity();
        assertEquals(EvidLetterStatusActivity.class.getName(), passed.getComponent().getClassName());

        // back on the detail (it reloads), the letter is shown as passed, with its picture
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Thread.sleep(500);
        Activity status = certificate(detail, R.id.apply_electroic);
        assertEquals(EvidLetterStatusActivity.class, status.getClass());
        assertEquals(View.VISIBLE, status.findViewById(R.id.layoutPass).getVisibility());
        Screens.await(() -> ((android.widget.ImageView) status.findViewById(R.id.ivLetter)).getDrawable() != null);
    }

    /** The balance the letter screen loads in the background; until it comes, the screen counts it as 0. */
    private static double balance(Activity letter) {
        try {
            java.lang.reflect.Field f = EvidLetterActivity.class.getDeclaredField("balance");
            f.setAccessible(true);
            return f.getDouble(letter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the certificate sheet from the detail, taps the option, and returns the screen it opens. */
    static Activity certificate(Activity detail, int option) throws Exception {
        Screens.back(detail);
        Screens.pass(2500);
        Screens.click(detail, R.id.btn_apply);
        Screens.await(() -> Screens.inDialog(option) != null);
        Screens.click(Screens.inDialog(option));
        return Screens.next(detail);
    }
}
