/*
 * Tests editing an evidence item's remark and renaming both a locally stored item and a
 * server-stored one. The remark edit goes from the detail to the edit screen, and its result
 * intent is delivered back to the detail by hand, then checked on screen and on the server. Both
 * renames use the same input-dialog helper. The local row is inserted straight into the app
 * database with its JPEG in the files dir; it opens the rename screen from the list and reports
 * the new title on back. The server row's rename screen is started with extras, and the server
 * name is polled until it changes.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageRemarkRenameJobTest {

    @Test
    public void remarkOneItemFromTheDetail() throws Exception {
        Activity main = EvidFixture.login("mremark01", "13810000002", 10);
        EvidFixture.photo("备注一.jpg", 22.7, 114.3);
        String b = EvidFixture.photo("备注二.jpg", 22.7, 114.3);
        RecyclerView list = EvidFixture.evidList(main, 2);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        TextView remark = detail.findViewById(R.id.remark);
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);

        Screens.click(detail, R.id.remark_layout);
        Activity edit = Screens.next(detail);
        // The value is typed with surrounding spaces; both checks below expect it trimmed.
        Screens.type(edit, R.id.et_remark, "  现场拍摄 ");
        Screens.click(edit, R.id.btnChange);
        Screens.await(edit::isFinishing);
        Intent back = shadowOf(edit).getResultIntent();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, back);
        assertEquals("现场拍摄", remark.getText().toString());
        // Row 0 opened the second photo, b, so the saved remark is expected on that item.
        assertEquals("现场拍摄", EvidFixture.detail(b).get("comments").getAsString());
    }

    @Test
    public void renameALocalRowAndAServerRow() throws Exception {
        Activity main = EvidFixture.login("mrename01", "13810000003", 10);
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xjpz1.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // Writes real JPEG bytes so the local row points at a readable image file.
            out.write(EvidFixture.jpeg());
        }
        EvidBean local = new EvidBean(app.util.TimeUtils.formatDateTime(System.currentTimeMillis()), "本地照片", "local-1", 5, null,
                1, true, App.getUser().userId, App.getUser().orgId, jpg.getAbsolutePath(), "m", false);
        App.getDatabase().insertAll(Arrays.asList(local));
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity rename = Screens.next(main);
        assertEquals(EvidRenameActivity.class, rename.getClass());
        renameTo(rename, "新的名字");
        // Backing out returns the new title in the result intent, and the database row found by
        // file path carries it too.
        rename.onBackPressed();
        assertEquals("新的名字", shadowOf(rename).getResultIntent().getStringExtra("title"));
        assertEquals("新的名字", App.getDatabase().query(EvidBean.class, "path=?", new String[]{jpg.getAbsolutePath()}).get(0).evidName);

        String id = EvidFixture.photo("服务器照片.jpg", 22.7, 114.3);
        // The server-row screen gets the item's id under Intent.EXTRA_INDEX and its download url
        // from the server's detail.
        Intent remote = new Intent(RuntimeEnvironment.getApplication(), EvidRenameActivity.class).putExtra("index", 0)
                .putExtra("type", 8003).putExtra("title", "服务器照片").putExtra(Intent.EXTRA_INDEX, id)
                .putExtra("url", EvidFixture.detail(id).get("downloadUrl").getAsString());
        Activity server = Screens.start(remote);
        renameTo(server, "改过的名字");
        // The server rename completes asynchronously, so the stored name is polled.
        Screens.await(() -> detailName(id).equals("改过的名字"));
    }

    private static String detailName(String id) {
        // Failures become an AssertionError, which is unchecked, so the call fits inside the await
        // lambda and still fails the test.
        try {
            return EvidFixture.detail(id).get("evidName").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void renameTo(Activity rename, String name) throws Exception {
        // button1 opens the name dialog, which is taken as the latest shown dialog, filled in and
        // confirmed.
        Screens.click(rename.findViewById(android.R.id.button1));
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content)).setText(name);
        Screens.click(input.findViewById(R.id.btnOk));
    }
}
