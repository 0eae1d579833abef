package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.ui.main.CenterFragment;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Steps through the mine tab for the user-center job tests (jobs 9-15). */
final class MineTabScreens {

    private MineTabScreens() {
    }

    /** Opens the mine tab of the main screen and taps the function whose icon is the given mipmap; returns the screen it opens. */
    static Activity openFunction(Activity main, int mipmap) throws Exception {
        Screens.click(main, R.id.btn_mine);
        Screens.pass(400);
        RecyclerView grid = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CenterFragment) grid = f.getView().findViewById(R.id.recycler_view);
        }
        RecyclerView rv = grid;
        Screens.await(() -> rv.getAdapter() != null);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1200);
        com.jacky.widget.RecyclerAdapter<?> adapter = (com.jacky.widget.RecyclerAdapter<?>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (((TypedInfo) adapter.getItem(i)).type == mipmap) {
                Screens.click(rv.findViewHolderForAdapterPosition(i).itemView);
                return Screens.next(main);
            }
        }
        throw new AssertionError("no function " + mipmap);
    }

    /** Picks the first place at each level of the area picker the screen opens, returns it to the screen and gives the area picked. */
    static String pickArea(Activity from) throws Exception {
        Activity area = Screens.next(from);
        while (!area.isFinishing()) tapRow(area, R.id.recycler_view, 0);
        Screens.returnResult(from, area);
        return shadowOf(area).getResultIntent().getStringExtra("area");
    }

    /** Taps a row of a list once it shows. */
    static void tapRow(Activity a, int recyclerId, int position) throws Exception {
        RecyclerView rv = a.findViewById(recyclerId);
        Screens.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        Screens.click(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
