/*
 * Follows a photo through the local tab of the photo list: shot from the list, shown with its
 * database name, filtered out by a time range that starts after it and brought back when the
 * filter is cleared. It is then picked in batch mode and saved through the tip and the
 * batch-upload dialog, and afterwards appears on the 已存证 tab as loaded from the server. The credit
 * of 100 comes first so the tip confirms instead of asking for a recharge.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.BatchUploadDialog;
import com.telrevex.cloud.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureSteps.JpegCamera.class)
public class CapturePhotoListJobTest {

    @Test
    public void localTabListsTheShotPhotoFiltersByTimeAndBatchSavesItToTheSavedTab() throws Exception {
        Activity main = CaptureSteps.loggedIn("photolist");
        ApiServer.start().credit(CaptureSteps.account(main), 100);
        Activity list = CaptureSteps.open(TakePhotoListActivity.class);
        Screens.click(list, R.id.take_photo);
        Activity shoot = CaptureSteps.shoot(Screens.next(list));
        shoot.onBackPressed();
        // Passing the shooting screen's result back reloads the list.
        Screens.returnResult(list, shoot);
        EvidBean photo = App.getDatabase().query(EvidBean.class, "type=5", null).get(0);
        TextView name = CaptureSteps.firstRow(list, R.id.recycler_view).findViewById(R.id.tv_evid_name);
        assertEquals(photo.getName(), name.getText().toString());

        // a time range from now on (start, then end picker) leaves the earlier photo out; clearing it brings it back
        Thread.sleep(1000);   // the picker counts whole seconds: "now" is then past the photo's second
        Screens.click(list, R.id.tvTimeFilter);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first confirm sets the start time; the same dialog then asks for the end time.
        Screens.click(picker.findViewById(R.id.tvConfirm));
        assertEquals("设置结束时间", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        // The end time is confirmed as well, so the range runs from now to now.
        Screens.click(picker.findViewById(R.id.tvConfirm));
        // The filter takes effect only when search is tapped.
        Screens.click(list, R.id.iv_search);
        Screens.await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);
        Screens.click(list, R.id.iv_clear_search);
        // Waits until the cleared filter shows a row again.
        CaptureSteps.firstRow(list, R.id.recycler_view);

        Screens.click(((BaseActivity) list).getToolBar().findViewById(android.R.id.button1)); // 批量存
        Screens.click(CaptureSteps.firstRow(list, R.id.recycler_view));
        // Tapping a row in batch mode selects it, and the count reads "已选择1项".
        assertEquals("已选择1项", ((TextView) list.findViewById(R.id.tv_selected_count)).getText().toString());
        Screens.click(list, R.id.btn_batch_upload);
        Activity tip = Screens.next(list);
        // The tip counts the one selected photo.
        assertEquals("1", ((TextView) tip.findViewById(R.id.tv_photo_number)).getText().toString());
        Screens.click(tip, R.id.button_add_money);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof BatchUploadDialog);
        Dialog upload = ShadowDialog.getLatestDialog();
        Screens.await(() -> !upload.isShowing());
        // After the upload no local photo rows are left.
        assertTrue(App.getDatabase().query(EvidBean.class, "type=5", null).isEmpty());

        // the 已存证 tab lists it from the server
        Screens.click(((android.view.ViewGroup) list.findViewById(R.id.switch_status)).getChildAt(1));
        android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits until the first row's operation reads the apply_notary string, which the test
        // expects only on saved rows, so the local rows are known to have been replaced.
        Screens.await(() -> rows.getChildCount() > 0 && list.getString(R.string.apply_notary)
                .equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_operation)).getText().toString()));
        TextView saved = CaptureSteps.firstRow(list, R.id.recycler_view).findViewById(R.id.tv_evid_name);
        assertEquals(photo.getName(), saved.getText().toString());
    }
}
