/*
 * Covers a personal account's profile screens: filling and saving the account info form, and
 * real-name verification with and without user info already cached. Each test registers and logs
 * in its own account. The checks read both the screen and App.getUser().infoBean, which the app
 * refreshes after a save.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static com.telrevex.cloud.ui.center.MineTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CenterPersonJobsTest {

    @Test
    public void personalInfoSavesNameIdTypeAndAreaThenLocksThem() throws Exception {
        Screens.account("person911", "13800000911", "abc123", false);
        Activity main = Screens.login("person911", "abc123", false);
        Activity info = MineTabScreens.openFunction(main, R.mipmap.item_account_info);
        assertTrue(String.valueOf(info), info instanceof PersonalInfoActivity);
        // Save becomes enabled only once the form has loaded, and saving with an empty name is
        // then refused.
        Screens.await(() -> info.findViewById(R.id.button_save).isEnabled());
        Screens.click(info, R.id.button_save);
        assertEquals("未填姓名", toast());

        Screens.type(info, R.id.et_personal_name, "张三");
        // The ID type comes from a separate list screen. Row 0 there returns the type the form
        // shows as "身份证" once the result is handed back.
        Screens.click(info, R.id.tv_id_type);
        Activity types = Screens.next(info);
        MineTabScreens.tapRow(types, R.id.recycler_view_id_type, 0);
        Screens.returnResult(info, types);
        assertEquals("身份证", text(info, R.id.tv_id_type));
        Screens.type(info, R.id.et_id_num, "44030519900101123X");
        Screens.click(info, R.id.tv_area);
        String area = MineTabScreens.pickArea(info);
        Screens.type(info, R.id.et_address, "深南大道1号");
        Screens.click(info, R.id.button_save);
        Screens.await(() -> "保存成功".equals(toast()));
        // After a successful save the name field is disabled, so the saved details can no longer
        // be edited on this screen.
        assertFalse(info.findViewById(R.id.et_personal_name).isEnabled());
        Screens.await(() -> App.getUser().infoBean != null && "张三".equals(App.getUser().infoBean.realName));
        assertEquals("44030519900101123X", App.getUser().infoBean.IDcard);
        assertEquals(area, App.getUser().infoBean.address);
        assertEquals("深南大道1号", App.getUser().infoBean.detailAddr);
    }

    @Test
    public void realNameVerificationMarksTheUserVerified() throws Exception {
        Screens.account("person912", "13800000912", "abc123", false);
        Activity main = Screens.login("person912", "abc123", false);
        Intent intent = new Intent(main, PersonRealNameActivity.class);
        Activity real = Screens.start(intent);
        Screens.await(() -> App.getUser().infoBean != null);
        Screens.type(real, R.id.et_name, "李四");
        // A ten-digit number fails the ID number check; the eighteen-digit number on the next try
        // passes it.
        Screens.type(real, R.id.et_id_num, "4403051990");
        Screens.click(real, R.id.btnSubmit);
        assertEquals("请输入正确的身份证号码", toast());
        Screens.type(real, R.id.et_id_num, "110101198001010010");
        Screens.click(real, R.id.btnSubmit);
        Screens.await(real::isFinishing);
        assertEquals("实名成功", toast());
        // Starting the same intent again shows the verified name filled in and locked.
        Activity again = Screens.start(intent);
        assertEquals("李四", text(again, R.id.et_name));
        assertFalse(again.findViewById(R.id.et_name).isEnabled());
    }

    @Test
    public void realNameVerificationWithoutCachedUserInfoRefetchesIt() throws Exception {
        Screens.account("person913", "13800000913", "abc123", false);
        Activity main = Screens.login("person913", "abc123", false);
        Activity real = Screens.start(new Intent(main, PersonRealNameActivity.class));
        Screens.await(() -> App.getUser().infoBean != null);
        // Clearing the cached info before submitting checks that the screen fetches it again after
        // verifying, rather than relying on the cached copy.
        App.getUser().infoBean = null;
        Screens.type(real, R.id.et_name, "王五");
        Screens.type(real, R.id.et_id_num, "110101198001010010");
        Screens.click(real, R.id.btnSubmit);
        Screens.await(real::isFinishing);
        // The refetched info carries realnameState "9" and the name that was submitted.
        Screens.await(() -> App.getUser().infoBean != null && "9".equals(App.getUser().infoBean.realnameState));
        assertEquals("王五", App.getUser().infoBean.realName);
        assertEquals("实名成功", toast());
    }
}
