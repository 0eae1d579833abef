package com.telrevex.cloud.ui.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.evid.EvidBatchActivity;
import com.telrevex.cloud.ui.evid.EvidRenameActivity;
import com.telrevex.cloud.ui.evid.EvidWaitApplyActivity;
import com.telrevex.cloud.ui.evid.SaveEvidPayTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.telrevex.cloud.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToast.class)
public class EvidListJobsTest {

    private static String started(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void evidenceRowsOpenSaveRetryAndDelete() throws Exception {
        MainActivity main = (MainActivity) Main.login("evid", false);
        Main.submitWeb(main, "https://news.example.com/1.html");
        Main.submitWeb(main, "http://down.invalid/page.html");
        click(main, R.id.btn_evid);
        RecyclerView list = Main.evidRows(main, 2);

        // newest first: the page that could not be captured, then the captured one
        assertEquals("截取失败，请重试或删除", Main.text(Main.row(list, 0, R.id.evid_tips)));
        assertEquals("网页取证", Main.text(Main.row(list, 1, R.id.evid_type)));
        assertEquals("未存证", Main.text(Main.row(list, 1, R.id.evid_status)));

        click(Main.row(list, 1, 0));
        assertEquals(EvidRenameActivity.class.getName(), started(main));
        click(Main.row(list, 1, R.id.btn_cun));
        assertEquals("存证", Main.text(Main.row(list, 1, R.id.btn_cun)));
        assertEquals(SaveEvidPayTipActivity.class.getName(), started(main));

        assertEquals("重试", Main.text(Main.row(list, 0, R.id.btn_cun)));
        click(Main.row(list, 0, R.id.btn_cun));
        Screens.await(() -> "队列中，等待截取".equals(Main.text(Main.row(list, 0, R.id.evid_tips))));

        click(Main.row(list, 1, R.id.delete));
        click(Main.inDialog(R.id.btnOk));
        Screens.await(() -> list.getAdapter().getItemCount() == 1);
        main.onBackPressed();
        click(main, R.id.btn_evid);
        Main.evidRows(main, 1);

        EvidListFragment evid = Main.tab(main, EvidListFragment.class);
        click(evid.getToolBar().findViewById(android.R.id.home));
        assertEquals(EvidWaitApplyActivity.class.getName(), started(main));
        click(evid.getToolBar().findViewById(android.R.id.button1));
        assertEquals(EvidBatchActivity.class.getName(), started(main));
    }
}
