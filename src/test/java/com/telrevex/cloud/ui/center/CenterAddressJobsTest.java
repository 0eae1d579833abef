/*
 * Exercises the postal address list of the mine tab through its screens, reusing the account
 * helpers of CenterAccountJobsTest. Adding or editing goes from the list to the editor to the area
 * picker. The picker chooses names level by level and hands its result to the editor; the editor
 * saves from the toolbar and hands its result back to the list. The list's last row adds an
 * address and a checkbox marks the default. Started with choiceItem, the list instead returns a
 * tapped address to its caller.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jacky.widget.RecyclerAdapter;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.telrevex.cloud.ui.center.CenterAccountJobsTest.back;
import static com.telrevex.cloud.ui.center.CenterAccountJobsTest.mine;
import static com.telrevex.cloud.ui.center.CenterAccountJobsTest.open;
import static com.telrevex.cloud.ui.center.CenterAccountJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Postal addresses from the mine tab: the list, add and edit with the area picker, default, delete, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class CenterAddressJobsTest {

    static int count(Activity a) {
        // The count includes the add row, so a list with no addresses counts 1.
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The names a picker list shows, in order. */
    @SuppressWarnings("unchecked")
    static List<String> names(Activity area) {
        RecyclerAdapter<String> adapter = (RecyclerAdapter<String>) ((RecyclerView) area.findViewById(R.id.recycler_view)).getAdapter();
        // A copy is returned, so later adapter changes do not alter the list the caller holds.
        return new ArrayList<>(adapter.getData());
    }

    static void pick(Activity area, String name) throws Exception {
        // The wanted name may not be loaded yet, so it is awaited before its index is looked up.
        Screens.await(() -> names(area).contains(name));
        Screens.click(row(area, R.id.recycler_view, names(area).indexOf(name)));
    }

    /** Taps the toolbar's right text (the save of the address editor). */
    static void save(Activity editor) {
        // button1 in the toolbar holds the right-hand text, and the assertion checks that it is
        // the save action before tapping it.
        TextView right = ((BaseActivity) editor).getToolBar().findViewById(android.R.id.button1);
        assertEquals("保存", right.getText().toString());
        Screens.click(right);
    }

    /** Fills the address editor, picking the area through the picker, saves, and hands the result back to the list. */
    static void fill(Activity manage, Activity editor, String name, String phone, String detail, String... area) throws Exception {
        Screens.type(editor, R.id.tv_name, name);
        Screens.type(editor, R.id.tv_phone, phone);
        Screens.click(editor, R.id.tv_area);
        Activity picker = Screens.next(editor);
        // Each name picks one level, and the picker must have finished after the last name given,
        // as back asserts.
        for (String a : area) pick(picker, a);
        back(editor, picker);
        Screens.type(editor, R.id.tv_address, detail);
        save(editor);
        // The editor finishes only after the save has gone through.
        Screens.await(editor::isFinishing);
        back(manage, editor);
    }

    static void add(Activity manage, String name, String phone, String detail, String... area) throws Exception {
        int n = count(manage);
        // n - 1 is the last row, the add row.
        Screens.click(row(manage, R.id.recycler_view, n - 1));      // the "新增地址" row
        Activity editor = Screens.next(manage);
        assertEquals("新增地址", ((BaseActivity) editor).getToolBar().getTitleView().getText().toString());
        fill(manage, editor, name, phone, detail, area);
        // The count grows by exactly one once the list has reloaded.
        Screens.await(() -> count(manage) == n + 1);
    }

    static boolean isDefault(Activity manage, int pos) {
        return ((CheckBox) row(manage, R.id.recycler_view, pos).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void addAddressesThroughTheAreaPickerAndChooseTheDefault() throws Exception {
        Activity main = mine("addr01", "13820000001");
        Activity manage = open(main, R.mipmap.item_address_manage);
        Screens.idle();
        // A new account shows only the add row.
        assertEquals(1, count(manage));
        // Row 0 is the add row here, so this opens an empty editor.
        Screens.click(row(manage, R.id.recycler_view, 0));
        Activity editor = Screens.next(manage);
        Screens.click(editor, R.id.tv_area);
        Activity picker = Screens.next(editor);
        // Six provinces are listed, and their pinyin initials in order spell bgsstz, so the picker
        // sorts by pinyin.
        Screens.await(() -> names(picker).size() == 6);
        StringBuilder initials = new StringBuilder();      // sorted by the pinyin initial
        for (String n : names(picker)) initials.append(app.util.PinyinHelper.getInstance().toPinyin(n).charAt(0));
        assertEquals("bgsstz", initials.toString());
        pick(picker, "广东省");
        assertTrue(names(picker).toString(), names(picker).contains("深圳市"));
        // The home arrow goes up one level rather than closing, which brings back the six
        // provinces.
        Screens.click(((BaseActivity) picker).getToolBar().findViewById(android.R.id.home));  // one level up
        assertEquals(6, names(picker).size());
        // The picker and editor are closed by hand without saving, leaving the list unchanged
        // before the real adds.
        picker.finish();
        editor.finish();
        add(manage, "张三", "13820000011", "科技园1号", "广东省", "深圳市", "南山区");
        add(manage, "李四", "13820000012", "文三路2号", "浙江省", "杭州市", "西湖区");
        // The newest address is listed first, shown as name(phone).
        assertEquals("李四(13820000012)", ((TextView) row(manage, R.id.recycler_view, 0).findViewById(R.id.title)).getText().toString());
        // The address text joins province, city, district and detail with no separators.
        assertEquals("广东省深圳市南山区科技园1号", ((TextView) row(manage, R.id.recycler_view, 1).findViewById(R.id.tvAddress)).getText().toString());
        // The first address saved became the default and is still the default after the second is
        // added.
        assertFalse(isDefault(manage, 0));
        assertTrue(isDefault(manage, 1));
        // Tapping a row makes it the default, and in this mode the list stays open.
        Screens.click(row(manage, R.id.recycler_view, 0));
        Screens.await(() -> isDefault(manage, 0));
        assertFalse(isDefault(manage, 1));
        assertFalse(manage.isFinishing());
    }

    @Test
    public void editAnAddressThenDeleteIt() throws Exception {
        Activity main = mine("addr02", "13820000002");
        Activity manage = open(main, R.mipmap.item_address_manage);
        add(manage, "王五", "13820000021", "人民路3号", "四川省", "成都市", "锦江区");
        Screens.click(row(manage, R.id.recycler_view, 0).findViewById(R.id.edit_address));
        Activity editor = Screens.next(manage);
        assertEquals("修改地址", ((BaseActivity) editor).getToolBar().getTitleView().getText().toString());
        assertEquals("王五", text(editor, R.id.tv_name));
        // The editor shows the saved area levels joined by slashes.
        assertEquals("四川省/成都市/锦江区", text(editor, R.id.tv_area));
        // 北京市 has the city level 北京城区 between the province and the district.
        fill(manage, editor, "王五", "13820000021", "人民路5号", "北京市", "北京城区", "海淀区");
        Screens.await(() -> ((TextView) row(manage, R.id.recycler_view, 0).findViewById(R.id.tvAddress)).getText().toString()
                .equals("北京市北京城区海淀区人民路5号"));
        assertEquals(2, count(manage));
        Screens.click(row(manage, R.id.recycler_view, 0).findViewById(R.id.delete));
        // Delete asks for confirmation, and the dialog's OK button confirms it.
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(() -> count(manage) == 1);
        manage.finish();
        // Reopening the list after finishing it shows that the delete was kept on the server, not
        // only on screen.
        Activity again = open(main, R.mipmap.item_address_manage);
        Screens.idle();
        assertEquals(1, count(again));
    }

    @Test
    public void aProvinceWithoutCitiesIsSavedAndAnAddressIsPickedForALetter() throws Exception {
        Activity main = mine("addr03", "13820000003");
        Activity manage = open(main, R.mipmap.item_address_manage);
        // A province with no cities is picked with a single name and still saves.
        add(manage, "赵六", "13820000031", "中山路6号", "台湾省");
        assertEquals("赵六(13820000031)", ((TextView) row(manage, R.id.recycler_view, 0).findViewById(R.id.title)).getText().toString());
        // the custody letter screen opens the list to pick an address
        Activity choose = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class).putExtra("choiceItem", true));
        // Two rows: the saved address plus the add row.
        Screens.await(() -> count(choose) == 2);
        Screens.click(row(choose, R.id.recycler_view, 0));
        // In pick mode a tap finishes the list with RESULT_OK and passes the address as the
        // AddressBean extra.
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        VoucherDetailBean bean = (VoucherDetailBean) shadowOf(choose).getResultIntent().getSerializableExtra("AddressBean");
        assertEquals("赵六", bean.addressee);
        assertEquals("台湾省", bean.province);
    }
}
