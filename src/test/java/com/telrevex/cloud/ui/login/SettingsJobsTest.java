/*
 * Tests the settings reached after login: switching the notary office, logging out and exiting,
 * and being forced out when the same account logs in elsewhere. The notary test runs with
 * ShenzhenGeocoder in place of the platform geocoder, grants the location permission by hand and
 * feeds a last known GPS location, then checks the list through the city, search and letter
 * controls. settings opens SystemSettingActivity from a logged-in MainActivity, and shown pauses
 * before a list's adapter is read, so counts reflect the latest typing. Stored login state is
 * checked through PrefUtil's file_user entries.
 */
package com.telrevex.cloud.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.center.SystemSettingActivity;
import com.telrevex.cloud.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util.CryptoUtil;
import app.util.PrefUtil;
import server.ApiServer;

import static com.telrevex.cloud.ui.login.LoginSteps.post;
import static com.telrevex.cloud.ui.login.LoginSteps.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsJobsTest.ShenzhenGeocoder.class)
public class SettingsJobsTest {

    /** The phone's geocoder: every place is in 深圳市. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Reports a geocoder as present, so the app may use it under Robolectric.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and result limit: any location resolves to one address in 深圳市.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CHINA);
            a.setLocality("深圳市");
            a.setAddressLine(0, "广东省深圳市坪山区");
            return Collections.singletonList(a);
        }
    }

    /** The settings screen, behind the login (the "mine" tab's item opens it). */
    private static Activity settings(Activity main) throws Exception {
        // Opens the settings screen straight from the main screen rather than through its tab.
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return Screens.start(new Intent(main, SystemSettingActivity.class));
    }

    private static RecyclerView.Adapter<?> shown(RecyclerView list) {
        // Pauses 50 ms first, so a count read right after typing reflects the new text.
        Screens.pass(50);
        return list.getAdapter();
    }

    @Test
    public void switchTheNotaryOfficeFoundByCitySearchAndLetter() throws Exception {
        Screens.account("person41", "13800000041", "abc123", false);
        Activity settings = settings(Screens.login("person41", "abc123", false));
        assertTrue(settings.findViewById(R.id.layout_switch_notary).isShown());
        Screens.click(settings, R.id.layout_switch_notary);
        Activity notary = Screens.next(settings);

        // the screen asks for the location; the user allows it, and the phone knows where it is
        String[] asked = shadowOf(notary).getLastRequestedPermission().requestedPermissions;
        // The screen must ask for fine location and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked);
        Application app = RuntimeEnvironment.getApplication();
        // Drains the activities recorded as started on the application; each must be the
        // permission request, so none is a screen.
        for (Intent dialog; (dialog = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
        }
        shadowOf(app).grantPermissions(asked);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.70);
        here.setLongitude(114.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The grant is delivered by hand, after the permission and the location are set up, so the
        // screen finds both when it reacts.
        notary.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView list = notary.findViewById(R.id.recycler_view_search);
        Screens.await(() -> list.getAdapter().getItemCount() == 4);          // the city's offices above all 3
        RecyclerView city = notary.findViewById(R.id.recycler_view_cur_notary);
        // Two of the four offices sit in 深圳市, the city every location resolves to.
        assertEquals(2, shown(city).getItemCount());                          // the two in 深圳市

        Screens.type(notary, R.id.et_search, "guangdongshengs");               // pinyin prefix
        assertEquals(2, shown(list).getItemCount());
        Screens.click(notary, R.id.iv_clear_search);
        // Clearing the search brings back all four.
        assertEquals(4, shown(list).getItemCount());

        TextView letter = notary.findViewById(R.id.tv_toast_letter);
        View bar = notary.findViewById(R.id.side_bar);
        // The bar's height is split into 27 equal bands; 7.5 aims at the middle of the eighth,
        // where the letter G is expected.
        float y = bar.getHeight() * 7.5f / 27;                                 // "G" on the side bar
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to show the chosen letter in the toast view.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("G", letter.getText().toString());

        Screens.type(notary, R.id.et_search, "坪山");
        shown(list);
        Screens.click(list.findViewHolderForAdapterPosition(0).itemView);
        // Picking the first result for this search must report, by toast, that the office was not
        // switched.
        assertEquals("公证处未切换", toast());

        Screens.type(notary, R.id.et_search, "福田");
        assertEquals(1, shown(list).getItemCount());
        Screens.click(list.findViewHolderForAdapterPosition(0).itemView);
        // Picking the single result closes the screen and sets the user's office id and name.
        Screens.await(notary::isFinishing);
        assertEquals("org-futian", App.getUser().orgId);
        assertEquals("广东省深圳市福田公证处", App.getUser().orgInfo.orgName);

        // this build keeps its own office: the next login switches back to it
        Activity main = Screens.next(Screens.next(Screens.launch()));
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals(ApiServer.FIXED_ORG, App.getUser().orgId);
    }

    @Test
    public void logOutFromTheSettingsThenExitFromTheEntryScreen() throws Exception {
        Screens.account("person42", "13800000042", "abc123", false);
        Activity settings = settings(Screens.login("person42", "abc123", false));
        Screens.click(settings, R.id.btn_exit_login);
        assertEquals("提示", Screens.dialogText(R.id.title));
        assertEquals("确定退出当前账号吗？", Screens.dialogText(R.id.content));
        Screens.click(Screens.inDialog(R.id.btnOk));
        Activity restart = Screens.next(settings);
        assertTrue(String.valueOf(restart), restart instanceof RootActivity);
        Activity entry = Screens.next(restart);
        assertTrue(String.valueOf(entry), entry instanceof LoginRegisterActivity);
        // The default true means this passes only when false was actually stored.
        assertFalse(PrefUtil.getBoolean("file_user", "isAutomaticLogin", true));
        // The saved password is cleared as well.
        assertEquals("", PrefUtil.getString("file_user", "loginPassword"));

        // Back on the entry screen asks before exiting the program.
        entry.onBackPressed();
        assertEquals("程序退出", Screens.dialogText(R.id.title));
        Screens.click(Screens.inDialog(R.id.btnOk));
        Activity root = Screens.next(entry);
        assertTrue(String.valueOf(root), root instanceof RootActivity);
        assertTrue(root.isFinishing());
        // Confirming the exit finishes RootActivity and starts nothing more.
        assertNull(shadowOf(root).getNextStartedActivity());
    }

    @Test
    public void aLoginOnAnotherPhoneForcesThisOneBackToTheEntryScreen() throws Exception {
        Screens.account("person43", "13800000043", "abc123", false);
        Activity main = Screens.login("person43", "abc123", false);
        // The same account logs in again through a direct form request, as another phone would;
        // the password is sent encrypted with CryptoUtil.
        post("/api/login.action", "account", "person43", "password", CryptoUtil.encrypt("abc123"), "userType", "2");

        Screens.click(main, R.id.btn_mine);                                   // asks the server with the old token
        Screens.await(() -> "强制退出".equals(Screens.dialogText(R.id.title)));
        Screens.click(Screens.inDialog(R.id.btn_single));
        Activity entry = Screens.next(Screens.next(main));
        assertTrue(String.valueOf(entry), entry instanceof LoginRegisterActivity);
        // The forced logout also turns off automatic login.
        assertFalse(PrefUtil.getBoolean("file_user", "isAutomaticLogin"));
    }
}
