package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jacky.widget.RecyclerAdapter;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.ui.main.CenterFragment;
import com.telrevex.cloud.ui.main.MainActivity;
import com.telrevex.cloud.ui.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the user center opened from the mine tab: about, bills, calling numbers, password, service, feedback, orders. */
@RunWith(RobolectricTestRunner.class)
public class CenterAccountJobsTest {

    /** Logs a new person account in and opens the mine tab. */
    static Activity mine(String account, String phone) throws Exception {
        Screens.account(account, phone, "abc123", false);
        Activity main = Screens.login(account, "abc123", false);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Screens.click(main, R.id.btn_mine);
        Screens.pass(500);
        return main;
    }

    /** Taps the mine tab's function with this icon and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity main, int icon) throws Exception {
        View root = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CenterFragment) root = f.getView();
        }
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        layout(rv);
        RecyclerAdapter<TypedInfo> a = (RecyclerAdapter<TypedInfo>) rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItem(i).type == icon) {
                Screens.click(rv.findViewHolderForAdapterPosition(i).itemView);
                return Screens.next(main);
            }
        }
        throw new AssertionError("no function " + icon);
    }

    static void layout(View v) {
        Screens.pass(100);
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1800);
    }

    /** The row view at a position of a recycler. */
    static View row(Activity a, int recyclerId, int pos) {
        RecyclerView rv = a.findViewById(recyclerId);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void back(Activity caller, Activity callee) {
        assertTrue(callee + " still open", callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        Screens.idle();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) throws InterruptedException {
        Screens.await(() -> text.equals(toast()));
    }

    @Test
    public void aboutShowsVersionUpdateDialogAndPrivacyPage() throws Exception {
        Activity main = mine("about01", "13810000001");
        Activity settings = open(main, R.mipmap.item_system_set);
        Screens.click(settings, R.id.layout_about_us);
        Activity about = Screens.next(settings);
        assertEquals("v4.1.58", ((TextView) about.findViewById(R.id.tv_app_version_name)).getText().toString());
        Screens.click(about, R.id.layout_app_update);
        assertEquals("已是最新版，暂时无需更新！", text(dialog(), R.id.content));
        dialog().dismiss();
        Screens.click(about, R.id.layout_permission);
        Activity web = Screens.next(about);
        assertTrue(String.valueOf(web), web instanceof WebActivity);
        assertTrue(web.getIntent().getSerializableExtra("build") != null);
    }
}
