/*
 * Robolectric tests of invite codes, friend counts and an org's points and staff screens. Screens
 * are started straight from explicit intents instead of through navigation. join types a code into
 * the attend screen and submits it, after the user's info has loaded. Logging in replaces
 * App.getUser(), so a test that switches accounts must log back in before it reads the first
 * account's screens.
 */
package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.center.SubAccountAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    static Activity open(Class<? extends Activity> screen) throws Exception {
        // Starts the screen directly with an explicit intent against the application context.
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Enters an invite code as a user types it (checked at 6 characters) and submits it. */
    static Activity join(String code) throws Exception {
        Activity attend = open(InvitedAttendActivity.class);
        // Waits for the user info to load, since the calls after join read infoBean.
        Screens.await(() -> App.getUser().infoBean != null);
        Screens.type(attend, R.id.et_invited_code, code);
        // Lets the check run that typing started before the submit button is pressed.
        Screens.idle();
        click(attend, R.id.button_sure);
        return attend;
    }

    @Test
    public void inviteCodesCountFriendsAndListThem() throws Exception {
        // A joins with the office's code, B with A's
        Main.login("inviter", false);
        String inviter = App.getUser().userAccount;
        // The office's own code, which has the same two-letters-four-digits form that is checked
        // below.
        join("PS0310");
        // A successful join marks the account as a distributor and gives it a recommend code of
        // its own.
        Screens.await(() -> App.getUser().infoBean.isDistributor);
        assertEquals(View.VISIBLE, Screens.inDialog(R.id.tv_countdown_tips).getVisibility());
        String code = App.getUser().infoBean.recommendCode;
        assertTrue(code, code.matches("[A-Z]{2}\\d{4}"));

        // This second login replaces the user that App.getUser() returns.
        Main.login("friend", false);
        String friend = App.getUser().userAccount;
        join(code);
        Screens.await(() -> App.getUser().infoBean.isDistributor);

        // Logs back in as the inviter with the password that Main.login sets for every account.
        Screens.login(inviter, "abc123", false);
        Activity friends = open(InvitedFriendsActivity.class);
        // The inviter now has one familiar friend, 10 reward points and no acquaintances.
        Screens.await(() -> "1".equals(Main.text(friends.findViewById(R.id.tv_familiar_friends_num))));
        assertEquals("10", Main.text(friends.findViewById(R.id.tv_reward_points)));
        assertEquals("0", Main.text(friends.findViewById(R.id.tv_know_friends_num)));
        click(friends, R.id.layout_familiar_friends);
        Activity list = Screens.next(friends);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Screens.await(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        // The familiar-friends list shows the friend's account name.
        assertEquals(friend, Main.text(Main.row(rows, 0, R.id.tv_friend_name)));
    }

    @Test
    public void aBadInviteCodeIsRefused() throws Exception {
        Main.login("badcode", false);
        // AB12 has four characters, fewer than the six at which the code is checked, so pressing
        // the button shows the error tip and a toast with the screen's own prompt string.
        Activity attend = join("AB12");
        assertEquals(View.VISIBLE, attend.findViewById(R.id.tv_error_tips).getVisibility());
        assertEquals(attend.getString(R.string.center_invited_attend), ShadowToast.getTextOfLatestToast());

        // Six characters start a check, which reports that the code does not exist.
        Screens.type(attend, R.id.et_invited_code, "ZZ9999");
        Screens.await(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(attend, R.id.button_sure);
        // Submitting gives a different not-found toast from the one shown while typing, and the
        // account stays a non-distributor.
        Screens.await(() -> "推荐码不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(App.getUser().infoBean.isDistributor);
    }

    @Test
    public void anOrgShowsItsPointsAndStaff() throws Exception {
        // true makes this an org account, which can add sub-accounts.
        Main.login("orgjifen", true);
        // a staff account, added as the org's sub-account screen does
        Activity add = open(SubAccountAddActivity.class);
        // The nanoTime suffix keeps the staff account name unique across runs.
        Screens.type(add, R.id.et_account, "staff" + System.nanoTime() % 100000);
        Screens.type(add, R.id.et_name, "张三");
        Screens.type(add, R.id.edit_text_num, "13712345678");
        click(add, R.id.button_save);
        Screens.await(() -> "子账号创建成功".equals(ShadowToast.getTextOfLatestToast()));

        Activity org = open(OrgJifenActivity.class);
        // The org screen counts the one sub-account; points and partners are still zero.
        Screens.await(() -> "1".equals(Main.text(org.findViewById(R.id.tv_child_number))));
        assertEquals("0", Main.text(org.findViewById(R.id.my_jifen)));
        assertEquals("0", Main.text(org.findViewById(R.id.tv_parter_number)));
        RecyclerView staff = org.findViewById(R.id.recycler_view);
        Screens.await(() -> staff.getAdapter().getItemCount() == 1 && staff.findViewHolderForAdapterPosition(0) != null);
        assertEquals("张三", Main.text(Main.row(staff, 0, R.id.name)));
        // Clicking a staff row opens the friends screen for that member, who has 0 points.
        click(Main.row(staff, 0, 0));
        Activity member = Screens.next(org);
        assertTrue(member instanceof InvitedFriendsActivity);
        Screens.await(() -> "0".equals(Main.text(member.findViewById(R.id.tv_reward_points))));
    }
}
