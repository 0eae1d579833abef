package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.EventBus;

import com.telrevex.cloud.Screens;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main-screen tests: a fresh account logged in, the tab fragments, dialog buttons. */
final class Main {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private Main() {
    }

    /** A new account (unique name and phone) logged in after the app's start; returns the main screen. */
    static Activity login(String name, boolean org) throws Exception {
        int n = SEQ.incrementAndGet();
        String account = name + n + System.nanoTime() % 100000;
        String phone = String.format("139%08d", (int) (System.nanoTime() % 100000000L));
        Screens.account(account, phone, "abc123", org);
        // the launcher's welcome screen opens the database, then moves on
        Screens.next(Screens.launch());
        return Screens.login(account, "abc123", org);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Activity main, Class<T> type) {
        return (T) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** Submits a web-evidence URL from the home tab's URL dialog (event 13, as the web function posts it). */
    static void submitWeb(MainActivity main, String url) throws Exception {
        Screens.click(main, R.id.btn_home);
        EventBus.getInstance().post(13, "");
        Screens.idle();
        ((EditText) Screens.inDialog(R.id.content)).setText(url);
        Screens.click(Screens.inDialog(R.id.btnOk));
        Screens.await(() -> "网页取证提交成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The evidence tab's list once it shows n rows. */
    static RecyclerView evidRows(MainActivity main, int n) throws Exception {
        RecyclerView list = tab(main, EvidListFragment.class).getView().findViewById(R.id.recycler_view);
        Screens.await(() -> list.getAdapter().getItemCount() == n && list.findViewHolderForAdapterPosition(n - 1) != null);
        return list;
    }

    /** The text of a view in a row, or "" while the row is not laid out. */
    static String textAt(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : text(holder.itemView.findViewById(id));
    }

    static View row(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /** The latest popup window's content, once it shows. */
    static View popup() throws Exception {
        Screens.await(() -> latestPopup() != null && latestPopup().isShowing());
        return latestPopup().getContentView();
    }

    static void latestPopupDismiss() {
        latestPopup().dismiss();
        Screens.idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The first view under root of the type, or whose text is the given one. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(text(root)))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
