/*
 * Runs the user center's jobs end to end through real screens. Each test starts the app, creates a
 * fresh person account on ApiServer, logs it in, opens the mine tab and taps through screens with
 * Screens, checking views, toasts and dialogs. The static helpers mine, open, row, layout, back
 * and tap are package-visible, and the address tests import several of them. Each test uses its
 * own account name and phone number.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jacky.widget.RecyclerAdapter;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.RetrofitClient;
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

/** Jobs of the user center opened from the mine tab: about, bills, calling numbers, password, service, feedback, orders. */
@RunWith(RobolectricTestRunner.class)
public class CenterAccountJobsTest {


    /** Starts the app (its welcome screen opens the database), logs a new person account in and opens the mine tab. */
    static Activity mine(String account, String phone) throws Exception {
        // launch shows the welcome screen, and next waits up to 10 s for the screen it opens, so
        // null here means the welcome screen never moved on.
        assertNotNull(Screens.next(Screens.launch()));   // the welcome screen moves on after 2 s
        // The account is created as a person with password abc123, matching the login on the next
        // line.
        Screens.account(account, phone, "abc123", false);
        Activity main = Screens.login(account, "abc123", false);
        // The screen is the assertion message, so a failure shows which screen opened in place of
        // MainActivity.
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        Screens.click(main, R.id.btn_mine);
        // 500 ms of looper time lets the tab switch and its fragment settle before a test reads
        // its views.
        Screens.pass(500);
        return main;
    }

    /** Taps the mine tab's function with this icon and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    static Activity open(Activity main, int icon) throws Exception {
        // The center fragment is searched for among all attached fragments. root stays null, and
        // the next lookup throws, if the mine tab has no such fragment.
        View root = null;
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof CenterFragment) root = f.getView();
        }
        RecyclerView rv = root.findViewById(R.id.recycler_view);
        // A recycler that was never measured and laid out has bound no view holders, so
        // findViewHolderForAdapterPosition would return null.
        layout(rv);
        RecyclerAdapter<TypedInfo> a = (RecyclerAdapter<TypedInfo>) rv.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Functions are matched by their icon resource, not by grid position.
            if (a.getItem(i).type == icon) {
                Screens.click(rv.findViewHolderForAdapterPosition(i).itemView);
                // Returns whatever the main screen starts within 10 s, or null.
                return Screens.next(main);
            }
        }
        // Reached only when no item in the grid carries the icon.
        throw new AssertionError("no function " + icon);
    }

    static void layout(View v) {
        Screens.pass(100);
        // An exact 1080 by 1800 size gives rows a width and height, which Screens.click needs to
        // pass its shown check.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1800);
    }

    /** The row view at a position of a recycler. */
    static View row(Activity a, int recyclerId, int pos) {
        RecyclerView rv = a.findViewById(recyclerId);
        layout(rv);
        // Throws if no holder is bound at pos, for instance for a row lying beyond the 1800-pixel
        // height.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void back(Activity caller, Activity callee) {
        // The callee must already have finished itself; returnResult then hands its result code
        // and result intent to the caller.
        assertTrue(callee + " still open", callee.isFinishing());
        Screens.returnResult(caller, callee);
    }

    /** A tap on a view that may have no click listener of its own (a radio button). */
    static void tap(View v) {
        // The result of performClick is ignored and the shown check is skipped, unlike
        // Screens.click, which fails when no listener takes the click.
        v.performClick();
        Screens.idle();
    }

    static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equals checks compare
        // instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void awaitToast(String text) throws InterruptedException {
        // Polls for up to 10 s, since the toast may follow a network reply.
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
        // The update check answers with a dialog, and dialogText reads its content view, or gives
        // null if no dialog is showing.
        assertEquals("已是最新版，暂时无需更新！", Screens.dialogText(R.id.content));
        // Dismissing it means a later inDialog call finds nothing here, because inDialog ignores a
        // latest dialog that is no longer showing.
        ShadowDialog.getLatestDialog().dismiss();
        Screens.click(about, R.id.layout_permission);
        Activity web = Screens.next(about);
        assertTrue(String.valueOf(web), web instanceof WebActivity);
        // The privacy page gets what it shows through a serializable extra named build.
        assertTrue(web.getIntent().getSerializableExtra("build") != null);
    }

    @Test
    public void billsShowEmptyStateThenPagesOfTwenty() throws Exception {
        Activity main = mine("bill01", "13810000002");
        Screens.click(main, R.id.text_view_bill);
        Activity bills = Screens.next(main);
        TextView tips = bills.findViewById(R.id.tv_tips);
        // The empty tip appears only after the first bill request has answered, hence the wait.
        Screens.await(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("您还没有账单记录", tips.getText().toString());
        // 21 web evidences saved elsewhere (another device of the same user) make 21 bills
        ApiServer.start().credit("bill01", 100);
        // These calls go straight through the app's Retrofit service and block until done,
        // bypassing the screens, so the bills exist on the server before the list reloads.
        EvidApi api = RetrofitClient.getService(EvidApi.class);
        for (int i = 0; i < 21; i++) {
            // Each add returns an evidId that toSaveEvid then saves. 21 saves is one more than a
            // page of 20.
            String id = api.addWebThread("https://example.org/" + i, 89).blockingFirst().data.get("evidId").getAsString();
            api.toSaveEvid(id).blockingSubscribe();
        }
        // Tapping the empty tip reloads the list from the server.
        Screens.click(tips);
        RecyclerView rv = bills.findViewById(R.id.recycler_view);
        // The first page holds 20 bills, leaving the 21st for the next page.
        Screens.await(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals(View.GONE, tips.getVisibility());
        // The first load-more brings in the 21st bill; the second finds nothing left and shows the
        // all-loaded toast instead of adding rows.
        pullUp(bills);
        Screens.await(() -> rv.getAdapter().getItemCount() == 21);
        pullUp(bills);
        awaitToast("已全部加载完！");
        assertEquals(21, rv.getAdapter().getItemCount());
        Screens.click(row(bills, R.id.recycler_view, 0));
        // The row is looked up again after the click, and its detail view must now be visible.
        assertEquals(View.VISIBLE, row(bills, R.id.recycler_view, 0).findViewById(R.id.tvDetail).getVisibility());
    }

    /** Scrolls the list to its end and drags the refresh layout up, as a user loads more. */
    static void pullUp(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Scrolling to the last item puts the list at its end, where an upward drag on the refresh
        // layout counts as load-more.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        View refresh = a.findViewById(R.id.refresh_layout);
        // The refresh layout is laid out at 1080 by 1800 so that the touch coordinates below fall
        // inside it.
        layout(refresh);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 1500, moves to 1300 and 1000, up at 1000. That is a 500-pixel upward drag over
        // 150 ms, all at x 500.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 1500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 1300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 500, 1000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 500, 1000, 0));
        Screens.idle();
    }

    @Test
    public void callingNumbersBindWithCodeAndSetTheMainCaller() throws Exception {
        Activity main = mine("call01", "13810000003");
        Activity list = open(main, R.mipmap.item_phone_manage);
        // Two numbers are bound in turn. Each round opens the bind screen, asks for a code and
        // types the code the server recorded for that phone.
        for (String phone : new String[]{"13910000031", "13910000032"}) {
            Screens.click(list, R.id.layout_add_calling_number);
            Activity bound = Screens.next(list);
            Screens.type(bound, R.id.et_input, phone);
            Screens.click(bound, R.id.btnSendCode);
            // The server keeps the code it sends per phone, so the test reads it from there.
            Screens.await(() -> ApiServer.start().sentCode(phone) != null);
            // Waiting for the countdown label confirms that the send went through before the code
            // is typed.
            Screens.await(() -> ((TextView) bound.findViewById(R.id.btnSendCode)).getText().toString().contains("秒后重新获取"));
            Screens.type(bound, R.id.et_code, ApiServer.start().sentCode(phone));
            Screens.click(bound, R.id.btn);
            Screens.await(bound::isFinishing);
            // The finished bind screen's result goes back to the list, which then reloads its
            // numbers.
            back(list, bound);
            // destroyed as the system would once it is gone: its 60 s countdown stops, no tick lands in a later test
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bound);
        }
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        Screens.await(() -> rv.getAdapter().getItemCount() == 2);
        View first = null;
        for (int i = 0; i < 2; i++) {
            View r = row(list, R.id.recycler_view, i);
            String button = ((TextView) r.findViewById(R.id.btn_bind)).getText().toString();
            // The number bound last, 13910000032, is the main caller and is labelled 主叫号码. The
            // other row offers 设为主叫.
            assertEquals(((TextView) r.findViewById(R.id.tv_calling_number_bound)).getText().toString().equals("13910000032")
                    ? "主叫号码" : "设为主叫", button);
            // first ends as the row that is not yet the main caller, which is 13910000031.
            if (button.equals("设为主叫")) first = r;
        }
        Screens.click(first.findViewById(R.id.btn_bind));
        Screens.click(Screens.inDialog(R.id.btnCancel));   // "确定" sits on the cancel slot
        // Confirming the new main caller closes the list screen.
        Screens.await(list::isFinishing);
        // getBoundPhone is static, so it can still be read after the list screen has finished.
        assertEquals("13910000031", CallingNumberListActivity.getBoundPhone());
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        Activity main = mine("pwd01", "13810000004");
        Activity settings = open(main, R.mipmap.item_system_set);
        Screens.click(settings, R.id.layout_change_psw);
        Activity change = Screens.next(settings);
        Screens.type(change, R.id.et_current_psw, "abc123");
        Screens.type(change, R.id.et_new_psw, "xyz789");
        Screens.type(change, R.id.et_confirm_psw, "xyz789");
        Screens.click(change, R.id.btn_change_psw);
        // The change screen finishes only on success, then shows its toast.
        Screens.await(change::isFinishing);
        assertEquals("密码修改成功!", toast());
        // A fresh login through the login screen with the new password must reach MainActivity.
        Activity again = Screens.login("pwd01", "xyz789", false);
        assertTrue(String.valueOf(again), again instanceof MainActivity);
    }

    @Test
    public void clientServiceOpensCommonProblemsWhoseAnswersFoldOpen() throws Exception {
        Activity main = mine("svc01", "13810000005");
        Activity service = open(main, R.mipmap.item_service_center);
        assertEquals("技术服务客服QQ：100000001", ((TextView) service.findViewById(R.id.tv_company_contact)).getText().toString());
        assertTrue(((TextView) service.findViewById(R.id.tv_notary_contact)).getText().toString().contains("客服热线："));
        Screens.click(service, R.id.tv_help);
        Activity problems = Screens.next(service);
        RecyclerView rv = problems.findViewById(R.id.recycler_view);
        // The common problems come from the server, and four are expected.
        Screens.await(() -> rv.getAdapter().getItemCount() == 4);
        // Answers start folded: the answer layout of row 1 is hidden until the row is tapped.
        assertEquals(View.GONE, row(problems, R.id.recycler_view, 1).findViewById(R.id.layout_answer).getVisibility());
        Screens.click(row(problems, R.id.recycler_view, 1));
        // The row is fetched again after the click, because the adapter may rebind it.
        View open = row(problems, R.id.recycler_view, 1);
        assertEquals(View.VISIBLE, open.findViewById(R.id.layout_answer).getVisibility());
        assertEquals("公证币如何获得？", ((TextView) open.findViewById(R.id.tv_problem)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        Activity main = mine("fb01", "13810000006");
        Activity feedback = open(main, R.mipmap.item_opinion_feedback);
        Screens.type(feedback, R.id.et_option, "希望增加夜间模式");
        Screens.click(feedback, R.id.button_submit);
        // The feedback screen finishes only after the server accepts the text.
        Screens.await(feedback::isFinishing);
        assertEquals("提交成功", toast());
    }

    @Test
    public void orderRecordsLoadTheThreeTabsAndSearchTheLists() throws Exception {
        Activity main = mine("order01", "13810000007");
        Activity orders = open(main, R.mipmap.item_apply_info);
        com.telrevex.cloud.widget.X5WebView web = orders.findViewById(R.id.web_view);
        // getUrl is null until the order page has been loaded into the web view.
        Screens.await(() -> web.getUrl() != null);
        assertTrue(web.getUrl(), web.getUrl().contains("pageType=orderMnt"));
        // The URL carries the page type and the login token as query parameters.
        assertTrue(web.getUrl(), web.getUrl().contains("token="));
        web.getWebViewClient().onPageFinished(web, web.getUrl());      // the tabs stay on the first page
        assertEquals(View.VISIBLE, ((View) orders.findViewById(R.id.btn_gzs).getParent()).getVisibility());
        // tap is used because the tab is a radio button. Switching it loads the custody apply list
        // into the web view.
        tap(orders.findViewById(R.id.btn_bgzs));
        assertTrue(web.getUrl(), web.getUrl().contains("myApplyList.htm?showType=custody"));
        // the list page has loaded: the search box shows, and searching reloads the list with the text
        web.getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.layout_search).getVisibility());
        // Switches to the voucher tab, whose showType the search below uses.
        tap(orders.findViewById(R.id.btn_bgh));
        Screens.click(orders, R.id.layout_search);
        ((TextView) orders.findViewById(R.id.et_search)).setText("张三");
        Screens.click(orders, R.id.btn_search);
        // The search text is sent as the content parameter after the current tab's showType.
        assertTrue(web.getUrl(), web.getUrl().contains("showType=voucher&content=张三"));
    }

    @Test
    public void newUserTripsAreToldWhatIsWrong() throws Exception {
        Activity main = mine("trip01", "13810000008");
        Activity feedback = open(main, R.mipmap.item_opinion_feedback);
        Screens.click(feedback, R.id.button_submit);             // empty field
        assertEquals("请输入您的宝贵意见", toast());
        assertFalse(feedback.isFinishing());
        // The feedback screen is closed by hand before the next function is opened from main.
        feedback.finish();
        Activity list = open(main, R.mipmap.item_phone_manage);
        Screens.click(list, R.id.layout_add_calling_number);
        Activity bound = Screens.next(list);
        Screens.type(bound, R.id.et_input, "1391000");           // bad phone
        Screens.click(bound, R.id.btnSendCode);
        // A seven-digit number is rejected before any code is sent.
        assertEquals("请输入正确手机号码", toast());
        Activity settings = open(main, R.mipmap.item_system_set);
        Screens.click(settings, R.id.layout_change_psw);
        Activity change = Screens.next(settings);
        Screens.type(change, R.id.et_current_psw, "abc123");
        // The weak passwords are all digits, all lower case, all upper case or all symbols, and
        // each gets a toast with the same prefix.
        for (String weak : new String[]{"123456", "abcdef", "ABCDEF", "!@#$%^"}) {   // weak passwords
            Screens.type(change, R.id.et_new_psw, weak);
            Screens.type(change, R.id.et_confirm_psw, weak);
            Screens.click(change, R.id.btn_change_psw);
            assertTrue(toast(), toast().startsWith("新密码不能纯"));
        }
        // Five characters mixing letters and digits pass the weak-password checks but fall short
        // of the 6-16 length range.
        Screens.type(change, R.id.et_new_psw, "abc12");
        Screens.type(change, R.id.et_confirm_psw, "abc12");
        Screens.click(change, R.id.btn_change_psw);
        assertEquals("请输入6-16位新密码！", toast());
        assertFalse(change.isFinishing());
    }
}
