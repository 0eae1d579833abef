/*
 * Drives the call-recording screen end to end: a logged-in user with a credit of 100 opens it,
 * checks the address book against the nested provider, dials 13800 on the keypad, passes the
 * balance tip and the step dialog, then rings and hangs up the shadow telephony manager and polls
 * until the success toast appears. The order matters: the provider is registered before the
 * address book is opened, and the credit is in place before the tip is shown. The nested provider
 * keeps no state: every query gets the same row and inserts are only acknowledged.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureCallRecordingJobTest {

    /** The phone's address book: one contact; takes the ones the app adds. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; there is nothing to set up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and the two values fill its first two
            // columns in order. MatrixCursor.addRow throws if the array length differs from the
            // column count, so the screen's query must ask for exactly two columns. Uri, selection
            // and sort order are ignored.
            MatrixCursor c = new MatrixCursor(projection);
            // The screen shows this number cleaned: dashes and the space are dropped, so "138-0013
            // 8000" becomes "13800138000", as the test checks.
            c.addRow(new Object[]{"138-0013 8000", "Zhang San"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends "1" to the given uri, so every insert looks like a success with row id 1;
            // nothing is kept, and later queries still return the one row.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports that no rows were removed.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void dialledNumberIsRecordedThroughTheServerCallAndPolledToSuccess() throws Exception {
        Activity main = CaptureSteps.loggedIn("call");
        // With this credit the tip offers "开始拨号" instead of a recharge button.
        ApiServer.start().credit(CaptureSteps.account(main), 100);
        // Must come before the address book opens, or its query would not reach this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        Activity call = CaptureSteps.open(CallRecordingActivity.class);
        // The calling-number field starts out as the logged-in user's mobile.
        assertEquals(App.getUser().mobile, ((TextView) call.findViewById(R.id.main_call_mobile)).getText().toString());

        // the address book lists the contact, cleaned, under the calling number
        Screens.click(((com.telrevex.cloud.ui.BaseActivity) call).getToolBar().findViewById(android.R.id.button1));
        Activity contacts = Screens.next(call);
        TextView number = CaptureSteps.firstRow(contacts, R.id.recycler_view_address_list).findViewById(R.id.tv_number);
        assertEquals("13800138000", number.getText().toString());
        // Closing the address book returns to the call screen for dialling.
        contacts.finish();

        Screens.click(call, R.id.open_layout);
        RecyclerView keys = call.findViewById(R.id.recycler_view_key);
        for (int k : new int[]{0, 2, 7, 10, 10}) Screens.click(keys.getChildAt(k)); // 1 3 8 0 0
        assertEquals("13800", ((TextView) call.findViewById(R.id.input_number)).getText().toString());
        Screens.click(call, R.id.call_layout);
        Activity tip = Screens.next(call);
        // The dial button shows because the account was credited.
        assertEquals("开始拨号", ((TextView) tip.findViewById(R.id.button_add_money)).getText().toString());
        Screens.click(tip, R.id.button_add_money);
        // Waits until a shown dialog contains btnCancel; that dialog is the step dialog.
        Screens.await(() -> Screens.inDialog(R.id.btnCancel) != null);
        // the step dialog keeps its 300dp width, with 不再提示 and its button shown under the steps
        Dialog steps = ShadowDialog.getLatestDialog();
        // The width is compared in pixels: 300dp times the screen density, e.g. at least 300 px at
        // density 1.0 or 600 px at 2.0.
        assertTrue(steps.getWindow().getDecorView().getWidth() >= 300 * call.getResources().getDisplayMetrics().density);
        Screens.click(steps.findViewById(R.id.tv_tip));
        // Tapping the tip text toggles its selected state.
        assertTrue(steps.findViewById(R.id.tv_tip).isSelected());
        Screens.click(steps.findViewById(R.id.btnCancel)); // 开始录音
        // The tip screen finishes once recording has started.
        Screens.await(tip::isFinishing);

        // the recording service rings the phone from the bound number; after the call the screen polls the result
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing then idle makes a full incoming call that the recording service listens for.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0755-88880");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // The poll gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!"通话录音成功".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            // Each pass runs pending main-looper work and then sleeps 50 ms, so server replies and
            // the screen's polling can land.
            Screens.idle();
            Thread.sleep(50);
        }
        // After a timeout this fails, showing the last toast text.
        assertEquals("通话录音成功", ShadowToast.getTextOfLatestToast());
        TextView called = CaptureSteps.firstRow(call, R.id.recycler_view).findViewById(R.id.tv_phone);
        // The row shows the dialled number, not the number that rang.
        assertEquals("13800", called.getText().toString());
    }
}
