package com.telrevex.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevex.cloud.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import app.util.CryptoUtil;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens under Robolectric as the system would: the launcher, then each started screen. */
public final class Screens {

    /** Each started screen's controller, so that a test can bring the user back to it. */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    private Screens() {
    }

    /** Starts the server stand-in and the app's launcher activity, looked up from the manifest. */
    public static Activity launch() throws Exception {
        ApiServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** An account the server knows already, as its back office would create it. */
    public static void account(String account, String phone, String password, boolean org) {
        ApiServer.start().createAccount(account, phone, CryptoUtil.encrypt(password), org ? 4 : 2);
    }

    /**
     * Logs in through the app's login screen (person or org tab), pressing the button twice as
     * the confirmation dialog asks, and returns the screen the app opens then (the main screen).
     */
    public static Activity login(String account, String password, boolean org) throws Exception {
        ApiServer.start();
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        click(login, org ? R.id.layout_business : R.id.layout_person);
        type(login, R.id.edit_text_account, account);
        type(login, R.id.edit_text_pwd, password);
        click(login, R.id.button_login);
        click(login, R.id.button_login);
        Activity root = next(login);
        return root == null ? null : next(root);
    }

    /** Taps a view as a user would: the click, then the main looper runs (ButterKnife's debounce is reset by a post). */
    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        idle();
        shown(v);
        if (!v.performClick()) throw new AssertionError("not clickable: " + v);
        idle();
    }

    /** Fails unless a user sees the view (once drawn): shown, with a size, and a picture, a background or a word (or hint). */
    private static void shown(View v) {
        boolean seen = v.getBackground() != null || (v instanceof ImageView ? ((ImageView) v).getDrawable() != null
                : !(v instanceof TextView) || ((TextView) v).length() > 0 || !TextUtils.isEmpty(((TextView) v).getHint())
                || Arrays.stream(((TextView) v).getCompoundDrawables()).anyMatch(Objects::nonNull));
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0 || !seen) throw new AssertionError("not shown: " + v);
    }

    public static void type(Activity a, int id, CharSequence text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(c.get(), c);
        idle();
        return c.get();
    }

    /** The user is back on a screen (the screens above it have closed): it pauses and resumes. */
    public static void back(Activity screen) {
        SCREENS.get(screen).pause().resume();
        idle();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Opens the next screen the activity starts (waiting up to 10 s, as work may run on other threads), or null. */
    public static Activity next(Activity from) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Intent i;
        do {
            idle();
            i = shadowOf(from).getNextStartedActivity();
            if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i == null) Thread.sleep(20);
        } while (i == null && System.currentTimeMillis() < end);
        return i == null ? null : start(i);
    }

    /** Runs the main looper, letting posted and delayed work happen, and the network answer. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (up to 10 s) until the condition holds, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    /**
     * The view with the id in the dialog shown last, or null while that dialog is closed or lacks it
     * (a progress dialog may show while work runs).
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : (T) d.findViewById(id);
    }

    /** The text of that view, or null. */
    public static String dialogText(int id) {
        TextView v = inDialog(id);
        return v == null ? null : v.getText().toString();
    }

    /** Draws the activity's window to a PNG (needs @GraphicsMode(NATIVE)). */
    public static File snapshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
