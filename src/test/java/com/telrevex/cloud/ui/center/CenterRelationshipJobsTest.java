/*
 * Takes the related-person list through adding, editing and deleting one entry, checking the row
 * text and the empty hint. Each form's result is handed back to the list. The list starts empty
 * for a new account, so row 0 is always the entry the test added.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telrevex.cloud.ui.center.MineTabScreens.text;
import static com.telrevex.cloud.ui.center.MineTabScreens.toast;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CenterRelationshipJobsTest {

    /**
     * Measures and lays out the list at a fixed size so a view holder exists for the position;
     * without a layout, findViewHolderForAdapterPosition returns null. Returns the row's content
     * text.
     */
    private static String row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Saves the form, waits for it to finish, then delivers its result to the list so the list can
     * reload.
     */
    private static void save(Activity list, Activity form) throws Exception {
        Screens.click(form, R.id.button_save);
        Screens.await(form::isFinishing);
        Screens.returnResult(list, form);
    }

    @Test
    public void relationshipsAreAddedEditedAndDeleted() throws Exception {
        Screens.account("person941", "13800000941", "abc123", false);
        Activity main = Screens.login("person941", "abc123", false);
        Activity list = Screens.start(new Intent(main, RelationshipActivity.class));
        Screens.await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);

        Screens.click(list, R.id.btn_relationship_add);
        Activity add = Screens.next(list);
        Screens.click(add, R.id.button_save);
        // Saving with no name is refused with a toast.
        assertEquals("请输入姓名", toast());
        Screens.type(add, R.id.et_personal_name, "王小明");
        Screens.click(add, R.id.tv_id_type);
        Activity types = Screens.next(add);
        MineTabScreens.tapRow(types, R.id.recycler_view_id_type, 0);
        Screens.returnResult(add, types);
        Screens.type(add, R.id.et_id_num, "110101198001010010");
        save(list, add);
        Screens.await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.GONE);
        // The row's content puts name, ID type and ID number on three lines.
        assertEquals("姓名：王小明\n证件类型：身份证\n证件号码：110101198001010010", row(list, 0));

        MineTabScreens.tapRow(list, R.id.recycler_view, 0);
        Activity edit = Screens.next(list);
        // Opening an existing row reuses the form, with an edit title and the saved values filled
        // in.
        assertEquals("编辑关系人", ((BaseActivity) edit).getToolBar().getTitleView().getText().toString());
        assertEquals("王小明", text(edit, R.id.et_personal_name));
        Screens.type(edit, R.id.et_personal_name, "王大明");
        save(list, edit);
        Screens.await(() -> row(list, 0).startsWith("姓名：王大明"));

        MineTabScreens.tapRow(list, R.id.recycler_view, 0);
        Activity delete = Screens.next(list);
        // The delete action sits in the toolbar's right slot under android.R.id.button1, and it
        // needs a confirm in the dialog.
        TextView right = ((BaseActivity) delete).getToolBar().findViewById(android.R.id.button1);
        assertEquals("删除", right.getText().toString());
        Screens.click(right);
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(delete::isFinishing);
        Screens.returnResult(list, delete);
        // After the delete the list is empty again and the hint shows.
        Screens.await(() -> list.findViewById(R.id.empty_hint_view).getVisibility() == View.VISIBLE);
    }
}
