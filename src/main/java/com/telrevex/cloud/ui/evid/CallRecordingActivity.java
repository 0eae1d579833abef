/*
 * Runs the call-recording screen: a phone-pad number field, a pull-to-refresh list of past
 * recordings loaded from EvidApi, and a live filter over that list as the number changes. Starting
 * a recording passes the callee and the bound caller number to SaveEvidPayTipActivity. Session
 * details arrive later through onEvent as events 6 and 15, which set sessionId, bindNumber and
 * callMode. Call-state changes then drive a timer that polls getVoiceStatus every five seconds
 * until the status is final, an error occurs or fifteen queries have gone out. Ringing from the
 * bound number pauses that polling. The event handler, the phone listener and the poll callbacks
 * all read and write these fields and share resultDialog.
 */
package com.telrevex.cloud.ui.evid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.PrefUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallRecordedBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.widget.SpacingItemDecoration;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

//通话录音
public class CallRecordingActivity extends BaseActivity {
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.recycler_view_key) RecyclerView mKeyView;
    @BindView(R.id.input_number) EditText mNumberView;
    @BindView(R.id.key_layout) View mKeyLayout;
    @BindView(R.id.main_call_mobile) TextView mCallMobile;
    @BindView(R.id.refresh_layout) TwinklingRefreshLayout mRefreshLayout;

    private final static int REQUEST_CODE_SPARE = 1;
    /**
     * Request code for every screen that may change the bound caller number, both the number list
     * and the contact picker; on RESULT_OK onActivityResult refreshes mainNumber.
     */
    private final static int REQUEST_CODE_SELECT_NUMBER = 3;

    /**
     * Bound caller number as last read by refreshMainNumber; null or empty means none is bound,
     * and checkMainNumber then skips its query.
     */
    private String mainNumber;
    /**
     * Id of the session being tracked, set by events 6 and 15 and cleared on "success" or "fail".
     * While it is null or empty, no polling starts and onBackPressed posts nothing.
     */
    private String sessionId;
    private String callMode;
    /**
     * Handle of the status-poll timer; cancelTimer disposes and nulls it, so at most one timer
     * runs.
     */
    io.reactivex.disposables.Disposable pollDisposable;
    /**
     * Latest filter run, disposed before each new one so an older result cannot overwrite a newer
     * one.
     */
    io.reactivex.disposables.Disposable searchDisposable;
    /**
     * The single dialog this screen keeps open; every new dialog first dismisses it.
     */
    CommonDialogBuilder resultDialog;
    /**
     * Number expected to ring in mode C00, stripped of dashes and spaces so it can be compared
     * with the ringing number, which phoneStateListener normalizes the same way.
     */
    private String bindNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.call_recording_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 15 dp in pixels, used for the key grid's padding and, doubled, for its item decoration.
        int spacing = AppUtils.dp2px(this, 15.0F);
        // the right action opens the address book (onRightActionClick)
        getToolBar().setRightText("通讯录");
        mKeyView.setLayoutManager(new GridLayoutManager(this, 3));
        mKeyView.setAdapter(new KeyAdapter());
        mKeyView.addItemDecoration(new SpacingItemDecoration(spacing * 2, spacing));
        mKeyView.setPadding(spacing, spacing, spacing, spacing);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(recordedAdapter = new RecordedAdapter());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadRecords();
            }
        });

        // Must run before checkMainNumber, which reads mainNumber.
        refreshMainNumber();
        // Fires the refresh listener, so the record list loads once when the screen opens.
        mRefreshLayout.startRefresh();

        bindRxBus();
        listenPhoneState();
        checkMainNumber();

        mNumberView.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onRightActionClick(View v) {
        AppUtils.requestPermissions(this, REQUEST_READ_CONTACTS, new String[]{Manifest.permission.READ_CONTACTS});
    }

    /**
     * Request code for the contacts-read permission; once granted, the contact picker opens.
     */
    private static final int REQUEST_READ_CONTACTS = 0;
    private static final int REQUEST_WRITE_CONTACTS = 2;
    /**
     * Full list from the last load. The adapter may show a filtered subset, and every filter
     * starts again from this list.
     */
    private List<CallRecordedBean> recordedList;
    private RecordedAdapter recordedAdapter;
    // 最多查询15次
    private static final int MAX_POLL_COUNT = 15;
    /**
     * Queries sent by the current timer; startDelayedCheck creates it anew at zero.
     */
    private AtomicInteger pollCount;

    /**
     * Fetches the recording list, replaces recordedList and shows it unfiltered; onFinish then
     * stops the pull-to-refresh animation.
     */
    private void loadRecords() {
        RetrofitClient.getService(EvidApi.class)
                .voiceRecord()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject object) {
                        // Gson parses the "recordList" array into CallRecordedBean objects.
                        recordedList = new Gson().fromJson(object.get("recordList"), new com.google.gson.reflect.TypeToken<ArrayList<CallRecordedBean>>(){}.getType());
                        recordedAdapter.setData(recordedList);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mRefreshLayout.finishRefreshing();
                    }
                });
    }

    /**
     * Asks for the call channel once a caller number is bound. For channel "C02", the user must
     * confirm the number or pick another one.
     */
    private void checkMainNumber() {
        if (mainNumber == null || mainNumber.length() == 0) {
            return;
        }
        RetrofitClient.getService(EvidApi.class)
                .getVoiceChannel()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<String>() {
                    // Errors are not shown, so this check stays silent on failure.
                    @Override
                    public void showError(int code, String msg) {
                        // do nothing
                    }

                    @Override
                    public void onSuccess(String callMode) {
                        if ("C02".equals(callMode)) {
                            new CommonDialogBuilder()
                                    .setTitle("号码确认")
                                    .setContent(String.format("当前主叫号码为 %s 请确认为当前手机号，否则无法开始取证", mainNumber))
                                    .setOkButton("确认使用", null)
                                    .setCancelButton("切换号码", (dialog, which) -> {
                                        // The result returns under REQUEST_CODE_SELECT_NUMBER,
                                        // which refreshes the number shown.
                                        ViewUtil.startActivityForResult(self(), CallingNumberListActivity.class, REQUEST_CODE_SELECT_NUMBER);
                                    })
                                    .show(self());
                        }
                    }
                });
    }

    @OnClick({R.id.open_layout, R.id.close_key, R.id.call_layout, R.id.btn_switch_phone})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_layout:
                mKeyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.close_key:
                mKeyLayout.setVisibility(View.GONE);
                break;
            case R.id.call_layout:
                // Empty input shows a toast and stops here.
                if (ToastUtils.showIfTrue(mNumberView.length() == 0, "请输入号码")) {
                    return;
                }
                startRecording(mNumberView.getText().toString());
                break;
            case R.id.btn_switch_phone:
                ViewUtil.startActivityForResult(this, CallingNumberListActivity.class, REQUEST_CODE_SELECT_NUMBER);
                break;
        }
    }

    @OnTouch(R.id.iv_delete)
    boolean onTouch(MotionEvent event) {
        // Press-and-hold delete. DOWN removes one character at once and keeps repeating through
        // deleteRunnable. UP or CANCEL clears the flag and removes the pending post. Every event
        // is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                deleting = true;
                deleteRunnable.run();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                deleting = false;
                mNumberView.removeCallbacks(deleteRunnable);
                return true;
        }
        return true;
    }

    private boolean deleting;
    /**
     * Removes the last character and, while the button is held, reposts itself every 150 ms. For
     * example, a 0.5 s hold deletes four characters, at 0, 150, 300 and 450 ms. It stops when the
     * text is empty.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            CharSequence text = mNumberView.getText();
            int length = text.length();
            if (length <= 0) {
                return;
            }
            int newLength = length - 1;
            mNumberView.setText(text.subSequence(0, newLength));
            // Keeps the cursor at the new end.
            mNumberView.setSelection(newLength);
            if (deleting) {
                mNumberView.postDelayed(this, 150);
            }
        }
    };

    @Override
    public void onEvent(int type, Object v) {
        super.onEvent(type, v);
        switch (type) {
            case 6:
                JsonObject data = (JsonObject) v;
                sessionId = ResponseObserver.getJsonString(data,"sessionId");
                bindNumber = ResponseObserver.getJsonString(data, "bindNum");
                callMode = "C00";

                // The dialog shows bindNum as received, before dashes and spaces are stripped
                // below.
                showDialog("即将来电", String.format(Locale.CHINESE, "（%s）即将来电\n接听后请等待对方接入通话", bindNumber));
                if (bindNumber != null) {
                    bindNumber = bindNumber.replaceAll("-", "").replaceAll(" ", "");
                }
                // Offers to save the number to contacts unless it matches the one stored in
                // preferences.
                requestWriteContactPermission();

                // Polling starts here, with the first query after 5 s; it is paused if this number
                // rings.
                startDelayedCheck(5);
                break;
            case 15:
                sessionId = ResponseObserver.getJsonString((JsonObject) v, "subsId");
                callMode = "C02";
                // C02 polling waits for the call to end, when the next idle state starts it.
                cancelTimer();
                break;
        }
    }

    private void requestWriteContactPermission() {
        String num = PrefUtil.getString("file_common", "pass_through_num_write_contact");
        // TextUtils.equals treats two nulls as equal, so with no stored value and no bindNumber,
        // nothing is requested.
        if (!TextUtils.equals(num, bindNumber)) {
            AppUtils.requestPermissions(this, REQUEST_WRITE_CONTACTS, new String[]{Manifest.permission.WRITE_CONTACTS});
        }
    }

    // 启动查询录音结果的定时检查
    private void startDelayedCheck(int delaySeconds) {
        // Restarting always drops any running timer, so repeated idle states never stack timers.
        cancelTimer();

        // Without a session there is no polling, so idle states outside a session do nothing.
        if (sessionId == null || sessionId.length() == 0) {
            return;
        }

        pollCount = new AtomicInteger(0);
        // interval(initialDelay, period): the first tick comes after a fixed 5 s, then one every
        // delaySeconds. With 5, queries go out at 5, 10, 15 s and so on. Ticks run on the main
        // thread because the handlers touch views and dialogs.
        pollDisposable = Observable.interval(5L, delaySeconds, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTimerTick);
    }

    /**
     * The tick value is only logged.
     */
    private void onTimerTick(Long aLong) throws Exception {
        queryRecordStatus();
        AppLogger.e("aLong=" + aLong);
    }

    private void cancelTimer() {
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        pollDisposable = null;
    }

    /**
     * Sends one status query. The count is checked before sending, so the fifteenth query still
     * goes out and then the timer stops. At the 5 s interval, that last query leaves about 75 s
     * after the start.
     */
    private void queryRecordStatus() {
        if (sessionId == null || sessionId.length() == 0) {
            return;
        }

        pollCount.incrementAndGet();
        if (pollCount.get() >= MAX_POLL_COUNT) {
            cancelTimer();
        }

        RetrofitClient.getService(EvidApi.class)
                .getVoiceStatus(sessionId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void showError(int code, String message) {
                        super.showError(code, message);
                        // Any error stops polling. sessionId is kept, so a later idle state
                        // restarts it.
                        cancelTimer();
                    }

                    @Override
                    public void onSuccess(JsonObject object) {
                        String status = getJsonString(object, "status");
                        String desc = getJsonString(object, "desc");
                        // Statuses not listed leave the timer running for the next tick.
                        switch(status) {
                            case "recording":
                                // Still recording: polling stops until the call ends, and
                                // sessionId stays set so the next idle state restarts it.
                                cancelTimer();
                                break;
                            case "success":
                                // Clearing sessionId ends the session, so later idle states and
                                // onBackPressed do nothing more.
                                sessionId = null;
                                cancelTimer();
                                EventBus.getInstance().post(12);
                                ToastUtils.showShortToastText("通话录音成功");
                                // Reloads the list so the new recording appears.
                                mRefreshLayout.startRefresh();
                                break;
                            case "fail":
                                sessionId = null;
                                cancelTimer();
                                if ("C02".equals(callMode)) {
                                    showDialog("拨号启动失败",
                                            String.format("非常抱歉，因为：%s，不能成功拨号，请致电%s反馈", desc, "400-555-0100"));
                                }else {
                                    showDialog("拨打主叫号码失败", "原因：" + desc);
                                }
                                break;
                            case "todo":
                                if ("C02".equals(callMode)) {
                                    dismissResultDialog();
                                    resultDialog = new CommonDialogBuilder()
                                            .setPassThroughCallLayout()
                                            .setTitle("存证中")
                                            .setContent("双方已完成本次通话，点击查看证据")
                                            .setSingleButton("查看", (dialog, which) -> onBackPressed());
                                    resultDialog.show(self());
                                    cancelTimer();
                                    EventBus.getInstance().post(12);
                                    mRefreshLayout.startRefresh();
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Replaces any open dialog, so resultDialog is the only one shown.
     */
    private void showDialog(String title, String content) {
        dismissResultDialog();
        resultDialog = new CommonDialogBuilder()
                .setPassThroughCallLayout()
                .setTitle(title)
                .setContent(content)
                .setSingleButton(null, null);
        resultDialog.show(self());
    }

    private void dismissResultDialog() {
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        resultDialog = null;
    }

    private void listenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // 开始监听电话状态
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Ties polling to the call. Idle, meaning no call or a call just ended, schedules status
     * checks. Ringing from bindNumber pauses them and closes the pending dialog.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        private void runDelayedCheck() {
            startDelayedCheck(5);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            AppLogger.e("onCallStateChanged,state=", state, ";incomingNumber=", incomingNumber, ";mInComingNum=" + bindNumber);
            switch (state) {
                // Scheduling goes through runOnUiThread so the timer fields are only changed on
                // the main thread.
                case TelephonyManager.CALL_STATE_IDLE: //空闲, 响铃时挂断, 接听时挂断
                    //检查存证的状态
                    runOnUiThread(this::runDelayedCheck);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //拨号
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //响铃
                    String formatIn;
                    // A null incoming number becomes empty, so it only matches an empty
                    // bindNumber.
                    if (incomingNumber == null) {
                        formatIn = "";
                    } else {
                        formatIn = incomingNumber.replaceAll("-", "").replaceAll(" ", "");
                    }
                    // Other callers are ignored.
                    if (!TextUtils.equals(bindNumber, formatIn)) {
                        break;
                    }
                    cancelTimer();
                    dismissResultDialog();
                    break;
            }
        }
    };

    /**
     * Reads the bound number and shows it, or a placeholder when none is bound.
     */
    private void refreshMainNumber() {
        mainNumber = CallingNumberListActivity.getBoundPhone();
        mCallMobile.setText(mainNumber == null || mainNumber.length() == 0 ? "未绑定" : mainNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denied requests stop here; only the contacts-read denial tells the user.
        if (!AppUtils.isAllGranted(permissions, grantResults)) {
            //权限没有通过
            if (requestCode == REQUEST_READ_CONTACTS) {
                ToastUtils.showShortToastText("没有读取通讯录权限");
            }
            return;
        }

        switch (requestCode) {
            // The picked contact returns under REQUEST_CODE_SELECT_NUMBER, which refreshes the
            // number shown.
            case REQUEST_READ_CONTACTS:
                // 跳转到通讯录列表
                ViewUtil.startActivityForResult(self(), ReadContactActivity.class, REQUEST_CODE_SELECT_NUMBER);
                break;
            case REQUEST_WRITE_CONTACTS:
                // Saves bindNumber under a fixed contact name.
                AppUtils.addContact(getApplicationContext(), "示例电话录音", bindNumber);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // A RESULT_OK for request 126 is forwarded as bus event 5.
            if (requestCode == 126) {
                // 提交办证之后
                EventBus.getInstance().post(5);
            } else if (requestCode == REQUEST_CODE_SELECT_NUMBER) {
                refreshMainNumber();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a session is still open, leaving posts event 12.
        if (sessionId != null) {
            EventBus.getInstance().post(12);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissResultDialog();

        // Stops polling and unregisters the listener so neither reaches this screen after
        // destruction.
        cancelTimer();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private void startRecording(String mobile) {
        // Reads the bound number afresh; this local shadows the field. Without one, the number
        // list opens. Otherwise callee and caller go to SaveEvidPayTipActivity.
        String bindNumber = CallingNumberListActivity.getBoundPhone();
        if (bindNumber == null || bindNumber.length() == 0) {
            ToastUtils.showShortToastText("您还未绑定主叫号码");
            ViewUtil.startActivityForResult(this, CallingNumberListActivity.class, REQUEST_CODE_SELECT_NUMBER);
        }else {
            EvidBean evidBean = new EvidBean();
            evidBean.calledNumber = mobile;
            evidBean.callPhone = bindNumber;
            SaveEvidPayTipActivity.start(this, 1, 300, evidBean);
        }
    }

    /**
     * Fixed 12-key pad in three columns, so four rows. A tap appends the key's label and moves the
     * cursor to the end, which also triggers filtering.
     */
    private class KeyAdapter extends RecyclerAdapter<String> {

        KeyAdapter() {
            setData(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"});
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // Each key is a 60 dp square.
            int dim = AppUtils.dp2px(self(), 60.0F);
            TextView key = new TextView(self());
            key.setBackgroundResource(R.drawable.border_round_white_bg);
            key.setTextSize(20);
            key.setTextColor(0xFF333333);
            key.setLayoutParams(new RecyclerView.LayoutParams(dim, dim));
            key.setGravity(Gravity.CENTER);
            return key;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, String item, int position) {
            ((TextView) holder.itemView).setText(item);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mNumberView.append((CharSequence) getItem(position));
            mNumberView.setSelection(mNumberView.length());
        }
    }

    /**
     * Filters recordedList by the typed text after disposing any previous run. With nothing
     * loaded, nothing happens. An empty query restores the full list, but only when the adapter's
     * count differs from it.
     */
    private void filterRecords(String search) {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (recordedList == null || recordedList.size() == 0) {
            return;
        }

        if (search == null || search.length() == 0) {
            if (recordedList.size() != recordedAdapter.getItemCount()) {
                recordedAdapter.setData(recordedList);
            }
            return;
        }

        // The search runs through the same transformer as the network calls, and its result
        // replaces the adapter data.
        searchDisposable = Observable.create(emitter -> searchRecords(search, emitter))
                .compose(RetrofitClient.getTransformer())
                .subscribe(this::updateRecordList);
    }

    /**
     * Keeps records whose phone contains the query, then orders them with compareByMatch.
     */
    private void searchRecords(String search, ObservableEmitter emitter) throws Exception {
        List<CallRecordedBean> result = new ArrayList<>();
        for (CallRecordedBean record : recordedList) {
            if (record.phone.contains(search)) {
                result.add(record);
            }
        }

        Collections.sort(result, (t1, t2) -> compareByMatch(search, t1, t2));
        emitter.onNext(result);
        emitter.onComplete();
    }

    private static int compareByMatch(String search, CallRecordedBean t1, CallRecordedBean t2) {
        // Later match positions come first. For the query "12", "3312" (index 2) sorts ahead of
        // "1299" (index 0), because 0 - 2 is negative.
        return t2.phone.indexOf(search) - t1.phone.indexOf(search);
    }

    private void updateRecordList(Object result) throws Exception {
        recordedAdapter.setData((List<CallRecordedBean>) result);
    }

    /**
     * Filters after every change to the number field, whether typed, from the pad or from delete.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            filterRecords(s.toString());
        }
    };

    /**
     * Past recordings, each showing phone and time; tapping a row starts a new recording to that
     * phone.
     */
    class RecordedAdapter extends RecyclerAdapter<CallRecordedBean> {
        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.call_recorded_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, CallRecordedBean item, int position) {
            TextView phoneView = holder.getView(R.id.tv_phone);
            TextView dateView = holder.getView(R.id.tv_time);
            phoneView.setText(item.phone);
            dateView.setText(item.time);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startRecording(getItem(position).phone);
        }
    }
}
