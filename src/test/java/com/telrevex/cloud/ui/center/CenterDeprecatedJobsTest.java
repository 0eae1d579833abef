/*
 * Starts two screens that no other screen opens, directly with the extras they read, under a
 * logged-in personal account. The first test fills the address form and checks its input rules. It
 * then reads the saved address back from the result intent and passes that same bean in again to
 * edit it. The second test stores a piece of web evidence on the server first, then searches for
 * it with a matching query and with a non-matching one.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidManageResIdItem;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static com.telrevex.cloud.ui.center.MineTabScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddressSaveActivity and EvidSearchActivity: deprecated, started by nothing; started here with their extras. */
@RunWith(RobolectricTestRunner.class)
public class CenterDeprecatedJobsTest {

    @Test
    public void addressSaveSavesANewAddressThenEditsIt() throws Exception {
        Screens.account("person961", "13800000961", "abc123", false);
        Activity main = Screens.login("person961", "abc123", false);
        Activity save = Screens.start(new Intent(main, AddressSaveActivity.class));
        assertEquals("13800000961", text(save, R.id.etReceiptNum));
        Screens.type(save, R.id.etReceiptName, "陈 九");
        // The name field drops the typed space, so the value read back has no space in it.
        assertEquals("陈九", text(save, R.id.etReceiptName));
        Screens.type(save, R.id.etReceiptAddress, "人民路8号");
        // Save stays disabled with name and address filled, because the agree toggle and the area
        // are still unset.
        assertFalse(save.findViewById(R.id.btnSaveAddress).isEnabled());
        Screens.click(save, R.id.ivAgree);
        // the area picked last enables save too
        Screens.click(save, R.id.layoutArea);
        String area = MineTabScreens.pickArea(save);
        assertTrue(save.findViewById(R.id.btnSaveAddress).isEnabled());
        // Seven digits fail the phone check only on save: the button is enabled, but the form
        // shows a toast instead of finishing.
        Screens.type(save, R.id.etReceiptNum, "1380000");
        Screens.click(save, R.id.btnSaveAddress);
        assertEquals("请输入正确手机号", toast());
        Screens.type(save, R.id.etReceiptNum, "13800000962");
        Screens.click(save, R.id.btnSaveAddress);
        Screens.await(save::isFinishing);
        // The saved address comes back serialized under the "AddressBean" extra; a non-empty
        // postId shows the server assigned one.
        VoucherDetailBean saved = (VoucherDetailBean) shadowOf(save).getResultIntent().getSerializableExtra("AddressBean");
        assertFalse(saved.postId.isEmpty());
        assertEquals(area, saved.getAreas());

        // Passing the bean under the same key opens the screen pre-filled, which the next two
        // asserts check.
        Activity edit = Screens.start(new Intent(main, AddressSaveActivity.class).putExtra("AddressBean", saved));
        assertEquals("陈九", text(edit, R.id.etReceiptName));
        assertEquals(area, text(edit, R.id.tvReceiptArea));
        Screens.type(edit, R.id.etReceiptAddress, "人民路9号");
        // The agree toggle is tapped again before saving the edit, while name and area already
        // come from the bean.
        Screens.click(edit, R.id.ivAgree);
        Screens.click(edit, R.id.btnSaveAddress);
        Screens.await(edit::isFinishing);
        VoucherDetailBean edited = (VoucherDetailBean) shadowOf(edit).getResultIntent().getSerializableExtra("AddressBean");
        // The same postId after saving shows the edit updated the existing address instead of
        // adding a second one.
        assertEquals(saved.postId, edited.postId);
        assertEquals("人民路9号", edited.detail);
    }

    @Test
    public void evidSearchFindsTheUsersEvidenceOfTheManagedType() throws Exception {
        Screens.account("person962", "13800000962", "abc123", false);
        Activity main = Screens.login("person962", "abc123", false);
        // web evidence the user took before, sent as the app sends it
        RetrofitClient.getService(EvidApi.class).addWebThread("https://news.example.org/a1", 89).blockingFirst();
        Activity search = Screens.start(new Intent(main, EvidSearchActivity.class)
                .putExtra("EvidManageResIdItem", new EvidManageResIdItem(89, 0, 0, 0, "")));
        // An empty query is refused with a toast.
        Screens.click(search, R.id.iv_search);
        assertEquals("请输入", toast());

        Screens.type(search, R.id.et_search, "news.example");
        Screens.click(search, R.id.iv_search);
        RecyclerView list = search.findViewById(R.id.recycler_view_search);
        // The query is a substring of the stored address, and exactly one row matches; once
        // results show, the tip view is hidden.
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, search.findViewById(R.id.tv_search_tips).getVisibility());

        Screens.type(search, R.id.et_search, "nothing-like-it");
        Screens.click(search, R.id.iv_search);
        // A query that matches nothing leaves the list empty and puts the no-evidence message in
        // the tip view.
        Screens.await(() -> "没有搜索到证据！".equals(text(search, R.id.tv_search_tips)));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
