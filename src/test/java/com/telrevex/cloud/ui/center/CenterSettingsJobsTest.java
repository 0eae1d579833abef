/*
 * Checks the system settings screen of a personal account: the organization line and its switch
 * row, the push switch, cache clearing and the change-password entry.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.view.View;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CenterSettingsJobsTest {

    @Test
    public void settingsKeepThePushSwitchClearTheCacheAndOpenChangePassword() throws Exception {
        Screens.account("person931", "13800000931", "abc123", false);
        Activity main = Screens.login("person931", "abc123", false);
        Activity settings = MineTabScreens.openFunction(main, R.mipmap.item_system_set);
        assertTrue(String.valueOf(settings), settings instanceof SystemSettingActivity);
        assertEquals("广东省深圳市坪山公证处", text(settings, R.id.tv_notary));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_switch_notary).getVisibility());

        // The push switch starts selected. After one tap, a new instance of the same screen reads
        // it as unselected, so the choice outlives the view.
        assertTrue(settings.findViewById(R.id.iv_message).isSelected());
        Screens.click(settings, R.id.iv_message);
        assertFalse(Screens.start(settings.getIntent()).findViewById(R.id.iv_message).isSelected());

        Screens.click(settings, R.id.layout_clear_cache);
        // Clearing the cache ends with a message dialog, which the test closes with its single
        // button.
        Screens.await(() -> "已清除完缓存".equals(Screens.dialogText(R.id.content)));
        Screens.click(Screens.inDialog(R.id.btn_single));

        Screens.click(settings, R.id.layout_change_psw);
        Activity change = Screens.next(settings);
        assertTrue(String.valueOf(change), change instanceof ChangePasswordActivity);
    }
}
