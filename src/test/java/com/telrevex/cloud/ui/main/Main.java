package com.telrevex.cloud.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Helpers for the main-screen tests: a fresh account logged in, the tab fragments, dialog buttons. */
final class Main {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private Main() {
    }

    /** A new account (unique name and phone) logged in; returns the main screen. */
    static Activity login(String name, boolean org) throws Exception {
        int n = SEQ.incrementAndGet();
        String account = name + n + System.nanoTime() % 100000;
        String phone = String.format("139%08d", (int) (System.nanoTime() % 100000000L));
        Screens.account(account, phone, "abc123", org);
        return Screens.login(account, "abc123", org);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(Activity main, Class<T> type) {
        return (T) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /** The latest dialog's view with the id (the dialog must be showing). */
    static View inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) throw new AssertionError("no dialog showing");
        return d.findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
