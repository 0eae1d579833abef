/*
 * Checks that the track screen opened from an evidence detail shows the reference location of a
 * photo seeded at 22.7, 114.3. The coordinates are expected with six decimal places and a
 * full-width comma, and the end marker stays hidden.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ManageTrackJobTest {

    @Test
    public void theTrackShowsWhereTheEvidenceWasTakenOnTheMap() throws Exception {
        Activity main = EvidFixture.login("mtrack01", "13810000004", 10);
        EvidFixture.photo("轨迹照片.jpg", 22.7, 114.3);
        RecyclerView list = EvidFixture.evidList(main, 1);
        Screens.click(list.getChildAt(0));
        Activity detail = Screens.next(main);
        // 查看位置 shows from the layout on; it acts once the detail has come (its name is shown)
        Screens.await(() -> ((TextView) detail.findViewById(R.id.evid_name)).length() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_location).getVisibility());
        Screens.click(detail, R.id.btn_location);
        Activity track = Screens.next(detail);
        assertEquals(EvidTrackActivity.class, track.getClass());

        // The track fills in after loading, so the test waits for the start marker before reading
        // its labels.
        Screens.await(() -> track.findViewById(R.id.fl_start).getVisibility() == View.VISIBLE);
        assertEquals("参考位置：", ((TextView) track.findViewById(R.id.tv_start_tips)).getText().toString());
        assertEquals("22.700000，114.300000", ((TextView) track.findViewById(R.id.tv_start_latLng)).getText().toString());
        assertEquals(View.GONE, track.findViewById(R.id.fl_end).getVisibility());
    }
}
