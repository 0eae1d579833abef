package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.EvidBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManageBatchJobTest {

    @Test
    public void batchScreenFromTheEvidenceListSavesTheSelectedUnsavedItems() throws Exception {
        Activity main = EvidFixture.login("mbatch01", "13810000007", 1);
        EvidFixture.photo("已存证.jpg", 22.7, 114.3);
        EvidFixture.unsavedPhoto("未存一.jpg");
        EvidFixture.unsavedPhoto("未存二.jpg");
        EvidFixture.evidList(main, 3);
        Screens.click(ManageWaitApplyJobTest.toolBar(main).findViewById(android.R.id.button1));
        Activity batch = Screens.next(main);
        assertEquals(EvidBatchActivity.class, batch.getClass());
        RecyclerView rows = EvidFixture.rows(batch.findViewById(R.id.recycler_view), 3);
        TextView count = batch.findViewById(R.id.select_num);

        for (int i = 0; i < 3; i++) {
            Screens.click(rows.getChildAt(i));
            EvidFixture.rows(rows, 3);
        }
        assertEquals("已选3/50", count.getText().toString());
        Screens.click(batch, R.id.btn_save);
        Activity pay = Screens.next(batch);
        assertEquals(SaveEvidPayTipActivity.class, pay.getClass());
        Object[] items = (Object[]) pay.getIntent().getSerializableExtra("params");
        assertEquals(2, items.length);
        for (Object o : items) assertEquals(1, ((EvidBean) o).getStatus());
    }
}
