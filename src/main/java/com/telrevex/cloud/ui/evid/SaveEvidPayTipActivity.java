/*
 * Shows the cost and balance screen that comes before saving evidence, then starts the matching
 * next step. The static start method queries the balance, parses it with Gson into a BalanceBean
 * and launches this activity with the biz type, that bean and the evidence beans as extras.
 * initViews reads them back, checks the price map, prices the evidence and sets the tip text and
 * button labels. onClick dispatches taps by button label, and proceed branches on bizType: 370
 * opens a batch upload dialog, 351 opens LivePushVideoActivity, and 300 fetches and caches
 * callMode, requests permissions and then runs one of three server call flows.
 */
package com.telrevex.cloud.ui.evid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.PrefUtil;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Constants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BalanceBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.StepBean;
import com.telrevex.cloud.dialog.BatchUploadDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.StepDialog;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.center.RechargeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.jacky.util.CommonUtil;

import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 拍照、录音、录像、网页取证费用提示界面
 */
public class SaveEvidPayTipActivity extends BaseActivity {
    /**
     * Set from the "type" extra, 0 if absent. The values 300, 351 and 370 select branches in
     * checkPriceConfig, calcTotalCost, initViews and proceed; any other value passes the price
     * check (only an empty map fails it), costs 0 and triggers nothing in proceed.
     */
    private int bizType;
    /**
     * Balance and price data from the queryBalance response in start. initViews dereferences it
     * without a null check, so the activity must be launched with the "balanceBean" extra, as
     * start does.
     */
    private BalanceBean balanceBean;
    /**
     * Holds the passed array, or a one-element array wrapping a single passed bean, or a new
     * EvidBean when "params" is neither; the call flows read both phone numbers from element 0.
     */
    private EvidBean[] evidBeans;

    @BindView(R.id.tv_photo_standard)
    TextView mTvPhotoStandard;
    @BindView(R.id.tv_photo_number)
    TextView mTvPhotoNumber;
    @BindView(R.id.tv_record_standard)
    TextView mTvRecordStandard;
    @BindView(R.id.tv_record_number)
    TextView mTvRecordNumber;
    @BindView(R.id.tv_live_record_standard)
    TextView mTvLiveRecordStandard;
    @BindView(R.id.tv_live_record_number)
    TextView mTvLiveRecordNumber;
    @BindView(R.id.tv_web_standard)
    TextView mTvWebStandard;
    @BindView(R.id.tv_web_number)
    TextView mTvWebNumber;
    @BindView(R.id.text_view_evid_cost)
    TextView mTvEvidCost;
    @BindView(R.id.tv_cost_unit)
    TextView mTvCostUnit;
    @BindView(R.id.tv_call_standard)
    TextView mTvCallRecordStandard;//通话录音标准
    @BindView(R.id.tv_call_record_number)
    TextView mTvCallRecordNumber;
    @BindView(R.id.tv_normal_live_standard)
    TextView mTvNormalLiveStandard;//常规手机录像标准
    @BindView(R.id.tv_high_live_standard)
    TextView mTvHighLiveStandard;//超清手机录像标准

    @BindView(R.id.text_view_balance_number)
    TextView mTvBalance;
    @BindView(R.id.text_view_balance_shortage_tip)
    TextView mTVTips;
    @BindView(R.id.text_view_charge_standard_tip)
    TextView mTvStandardTip;
    @BindView(R.id.button_function)
    Button btnFunction;
    @BindView(R.id.button_add_money)
    Button mButton;

    @Override
    protected int getLayoutId() {
        return R.layout.save_evid_pay_tip_activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        bizType = intent.getIntExtra("type", 0);
        balanceBean = (BalanceBean) intent.getSerializableExtra("balanceBean");
        // The "params" extra may be an array (start passes its varargs array) or a single bean, so
        // both forms are normalised into evidBeans here.
        Serializable param = intent.getSerializableExtra("params");
        if (param instanceof EvidBean[]) {
            evidBeans = (EvidBean[]) param;
        } else {
            EvidBean evidBean = param instanceof EvidBean ? (EvidBean) param : new EvidBean();
            evidBeans = new EvidBean[]{evidBean};
        }
        HashMap<String, Integer> priceMap = balanceBean.getPriceMap();
        // Stops before any view is filled when a required price is missing; checkPriceConfig has
        // already shown the toast explaining why.
        if (!checkPriceConfig(priceMap)) {
            finish();
            return;
        }
        // getPrice turns a missing key into 0, so a standard line may read 0 for a type this
        // bizType does not use; calcTotalCost later hides the lines that don't apply.
        int priceOfPhoto = getPrice(priceMap, KEY_PHOTO);
        int priceOfRecordCallPhone = getPrice(priceMap, KEY_RECORD);
        int priceOfRecordLivePush = getPrice(priceMap, KEY_LIVE_RECORD);
        int priceOfWeb = getPrice(priceMap, KEY_WEB);
        int balance = balanceBean.total;
        int notBalance = balanceBean.notBalance;
        int lowLevel = balanceBean.lowBalance;

        mTvCallRecordStandard.setText(getPrice(priceMap, KEY_CALL_RECORD) + "公证币/分钟");
        mTvLiveRecordStandard.setText(priceOfRecordLivePush + "公证币/分钟");
        mTvWebStandard.setText(priceOfWeb + "公证币/张");
        mTvPhotoStandard.setText(priceOfPhoto + "公证币/张");
        mTvRecordStandard.setText(priceOfRecordCallPhone + "公证币/分钟");
        mTvNormalLiveStandard.setText(getPrice(priceMap, KEY_NORMAL_LIVE) + "公证币/分钟");
        mTvHighLiveStandard.setText(getPrice(priceMap, KEY_HIGH_LIVE) + "公证币/分钟");
        // Each video tier is hidden when its key is absent, because checkPriceConfig for 351
        // requires only one of the two.
        if (priceMap.get(KEY_NORMAL_LIVE) == null)
            CommonUtil.setVisibility(mTvNormalLiveStandard, View.GONE);
        if (priceMap.get(KEY_HIGH_LIVE) == null)
            CommonUtil.setVisibility(mTvHighLiveStandard, View.GONE);

        mTvBalance.setText(String.format(getString(R.string.balance), balanceBean.present, balanceBean.token));
        mTvStandardTip.setText(balanceBean.consumerDesc);
        btnFunction.setVisibility(View.GONE);
        // For 300 and 351 calcTotalCost returns 0 and shows the cost as pending, so for those only
        // notBalance can trigger the shortage branch.
        int totalCost = calcTotalCost(priceOfPhoto, priceOfRecordCallPhone, priceOfWeb, priceOfRecordLivePush);
        // Offline payment skips both balance checks. Example: total 50, notBalance 10 and
        // totalCost 60 give 50 < 60, so the shortage tip shows; with totalCost 40 the flow goes on
        // to the low-balance check.
        if (!balanceBean.isPayUnderline() && (balance < notBalance || balance < totalCost)) {//公证币余额不足
            // Child accounts cannot recharge, so their only button reads "我知道了", which onClick
            // maps to finish.
            if (OrgBean.isChildAccount()) {
                mButton.setText("我知道了");
                mTVTips.setText(Html.fromHtml("<font color=red>公证币余额不足，暂时无法完成此次存证，请联系机构主账号进行充值。</font>"));
                setTipsVisible(true);
            } else {
                mTVTips.setText(Html.fromHtml("您的余额不足，请立即充值"));
                setTipsVisible(true);
                mButton.setText("立即充值");
            }
        } else {
            // Names the proceed button after the bizType; null falls back to the generic labels
            // below.
            String action = null;
            switch (bizType) {
                case 300:
                    action = "开始拨号";
                    break;
                case 351:
                    action = "开始录像";
                    break;
            }
            // The comparison is inclusive: with lowBalance 100 and total 100 the low-balance tip
            // shows. A main account then sees two buttons, mButton to recharge and btnFunction to
            // proceed.
            if (!balanceBean.isPayUnderline() && balance <= lowLevel && !OrgBean.isChildAccount()) {
                mTVTips.setText("您的余额偏低，为了保证正常使用，请及时充值");
                setTipsVisible(true);
                mButton.setText("立即充值");
                btnFunction.setVisibility(View.VISIBLE);
                btnFunction.setText(action == null ? "立即存证" : action);
            } else {
                // Only mButton remains, and its label is never one of the two onClick checks for,
                // so a tap on it reaches proceed.
                setTipsVisible(false);
                mButton.setText(action == null ? "确定" : action);
            }
        }
    }

    /**
     * Returns false after a toast when the map is empty or lacks a price this bizType needs, and
     * initViews then finishes. For 300 the call-record key is required, for 351 either video key
     * suffices, for 370 each evidence kind present needs its key, and other values pass.
     */
    private boolean checkPriceConfig(HashMap<String, Integer> priceMap) {
        if (priceMap.isEmpty()) {
            ToastUtils.showShortToastText("该公证处未配置收费项");
            return false;
        }
        switch (bizType) {
            case 300:
                // The case passes only when showIfTrue reports false for the missing-key
                // condition.
                return !ToastUtils.showIfTrue(priceMap.get(KEY_CALL_RECORD) == null,
                        "该公证处未配置通话录音的收费项");
            case 351:
                return !ToastUtils.showIfTrue(priceMap.get(KEY_HIGH_LIVE) == null
                        && priceMap.get(KEY_NORMAL_LIVE) == null, "该公证处未配置手机录像的收费项");
            case 370:
                // Each flag turns false at the first bean of its kind whose key is missing, and
                // continue then skips further lookups for that kind. Flags for kinds absent from
                // evidBeans stay true, and evidType values outside the listed cases are ignored.
                boolean photo = true, record = true, live = true, web = true;
                for (EvidBean evidBean : evidBeans) {
                    switch (evidBean.evidType) {
                        case 1:
                        case 89://网页取证
                            if (!web)
                                continue;
                            web = priceMap.get(KEY_WEB) != null;
                            break;
                        case 5://手机拍照
                            if (!photo)
                                continue;
                            photo = priceMap.get(KEY_PHOTO) != null;
                            break;
                        case 6://手机录像
                            if (!live)
                                continue;
                            live = priceMap.get(KEY_RECORD) != null;
                            break;
                        case 8://现场录音
                            if (!record)
                                continue;
                            record = priceMap.get(KEY_LIVE_RECORD) != null;
                            break;
                    }
                }
                if (photo && record && live && web) {
                    return true;
                }
                // Missing kinds are joined with "、" and the trailing separator is cut off.
                // Example: photo and web missing give "手机拍照、网页取证". At least one flag is false
                // here, so text is never empty when substring runs.
                String text = "";
                if (!photo) text += "手机拍照、";
                if (!record) text += "现场录音、";
                if (!live) text += "手机录像、";
                if (!web) text += "网页取证、";
                String tip = String.format("该公证处未配置%s的收费项", text.substring(0, text.length() - 1));
                ToastUtils.showShortToastText(tip);
                return false;
        }
        return true;
    }

    /**
     * An absent key prices at 0; the cast expects Integer values in the map.
     */
    private int getPrice(Map<String, Integer> priceMap, String key) {
        Object value = priceMap.get(key);
        return value == null ? 0 : (Integer) value;
    }

    private void setTipsVisible(boolean visible) {
        if (visible) {
            CommonUtil.setVisibility(mTVTips, View.VISIBLE);
        } else {
            CommonUtil.setVisibility(mTVTips, View.GONE);
        }
    }

    /**
     * For 300 and 351 the cost is not known in advance, so it shows "待定", hides the unit and
     * unrelated standard lines, and returns 0. For 370 it charges a per-item price for web and
     * photo beans and minutes times a per-minute price for types 6 and 8, shows the total and
     * hides each line whose count or minutes are 0.
     */
    private int calcTotalCost(int priceOfPhoto, int priceOfRecordCallPhone, int priceOfWeb, int priceOfRecordLivePush) {
        int totalCost = 0;
        switch (bizType) {
            case 300:
            case 351: {
                mTvEvidCost.setText("待定");
                mTvCostUnit.setVisibility(View.GONE);
                CommonUtil.setVisibility(mTvPhotoStandard, View.GONE);
                CommonUtil.setVisibility(mTvRecordStandard, View.GONE);
                CommonUtil.setVisibility(mTvLiveRecordStandard, View.GONE);
                CommonUtil.setVisibility(mTvWebStandard, View.GONE);
                // For 300 only the call-record standard stays visible; for 351 only the two video
                // tiers do, minus any that initViews already hid as unconfigured.
                if (bizType == 300) {
                    CommonUtil.setVisibility(mTvNormalLiveStandard, View.GONE);
                    CommonUtil.setVisibility(mTvHighLiveStandard, View.GONE);
                } else {
                    CommonUtil.setVisibility(mTvCallRecordStandard, View.GONE);
                }
                break;
            }
            case 370:
                int callRecordCost = 0, webCost = 0, recordLiveCost = 0, photoCost = 0;
                int photoCount = 0;
                int recordCallPhoneTime = 0;
                int webCount = 0;
                int recordLiveTime = 0;
                for (EvidBean evidBean : evidBeans) {
                    switch (evidBean.evidType) {
                        case 1:
                        case 89://网页取证
                            webCount++;
                            webCost += priceOfWeb;
                            break;
                        case 5://手机拍照
                            photoCount++;
                            photoCost += priceOfPhoto;
                            break;
                        case 6://手机录像
                            // Example: duration "00:02:30" rounds up to 3 minutes, and with a
                            // per-minute price of 2 it adds 6 to callRecordCost. The same string
                            // is parsed twice, once for the time and once for the cost.
                            recordCallPhoneTime += parseDuration(evidBean.duration);
                            callRecordCost += (parseDuration(evidBean.duration) * priceOfRecordCallPhone);
                            break;
                        case 8://现场录音
                            recordLiveTime += parseDuration(evidBean.duration);
                            recordLiveCost += (parseDuration(evidBean.duration) * priceOfRecordLivePush);
                            break;

                    }
                }
                //调整显示
                totalCost = callRecordCost + webCost + recordLiveCost + photoCost;
                mTvEvidCost.setText(String.valueOf(totalCost));
                if (photoCount == 0)
                    CommonUtil.setVisibility(mTvPhotoStandard, View.GONE);
                else
                    mTvPhotoNumber.setText(String.valueOf(photoCount));
                if (recordCallPhoneTime == 0)
                    CommonUtil.setVisibility(mTvRecordStandard, View.GONE);
                else
                    mTvRecordNumber.setText(String.valueOf(recordCallPhoneTime));
                if (webCount == 0)
                    CommonUtil.setVisibility(mTvWebStandard, View.GONE);
                else
                    mTvWebNumber.setText(String.valueOf(webCount));
                if (recordLiveTime == 0)
                    CommonUtil.setVisibility(mTvLiveRecordStandard, View.GONE);
                else
                    mTvLiveRecordNumber.setText(String.valueOf(recordLiveTime));
                // The call-record and video-tier standards never apply to a 370 upload.
                CommonUtil.setVisibility(mTvCallRecordStandard, View.GONE);
                CommonUtil.setVisibility(mTvNormalLiveStandard, View.GONE);
                CommonUtil.setVisibility(mTvHighLiveStandard, View.GONE);
                break;
        }
        return totalCost;
    }

    /**
     * Both buttons share this handler and are told apart only by their current label, so the
     * strings set in initViews also decide the action; if a label there changes without the same
     * change here, the tap falls through to proceed.
     */
    @OnClick({R.id.button_add_money, R.id.button_function})
    void onClick(View view) {
        String text = ((TextView) view).getText().toString();
        if ("我知道了".equals(text)) {
            finish();
        } else if ("立即充值".equals(text)) {
            CommonUtil.startActivity(this, RechargeActivity.class);
        } else {
            proceed();
        }
    }

    /**
     * Runs the next step for the current bizType; it is reached only through onClick.
     */
    private void proceed() {
        switch (bizType) {
            case 370:
                // The dialog appears 800 ms later on the main thread, on whatever
                // App.getCurrentActivity returns at that point, because this activity is finished
                // right below and cannot host it. The subscription is not kept, so nothing cancels
                // it.
                Observable.<EvidBean[]>just(evidBeans)
                        .delay(800L, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(beans -> showEvidDialog(beans));
                finish();
                break;
            case 300:
                // For 300 the call mode must be known before any permission request;
                // runWithCallMode fetches it once if needed.
                SaveEvidPayTipActivity activity = this;
                runWithCallMode(() -> activity.requestCallPermission());
                break;
            case 351:
                // The two tier prices go out as possibly null Integer extras; checkPriceConfig
                // only guaranteed that at least one of them is set.
                Intent intent = new Intent(this, LivePushVideoActivity.class);
                intent.putExtra("balance", balanceBean.total);
                intent.putExtra("standardMoney", balanceBean.getPriceMap().get(KEY_NORMAL_LIVE));
                intent.putExtra("superMoney", balanceBean.getPriceMap().get(KEY_HIGH_LIVE));
                intent.putExtra("payUnderline", balanceBean.isPayUnderline());
                startActivity(intent);
                onBackPressed();
                break;
        }
    }

    /**
     * Static, so the delayed callback does not depend on this finished activity; the dialog takes
     * its owner from App.getCurrentActivity.
     */
    private static void showEvidDialog(EvidBean[] evidBeans) throws Exception {
        Activity activity = App.getCurrentActivity();
        new BatchUploadDialog(activity, evidBeans).show();
    }

    /**
     * The permission request made here decides the call flow through its result: C00 leads to
     * requestServerCall, C02 to startCallGuide and C01 to requestCallBack. Other values do
     * nothing. It reads callMode, so it must run only after runWithCallMode has set it.
     */
    private void requestCallPermission() {
        switch (callMode) {
            case "C00":
                // Once the flag in "file_common" is true the step dialog is skipped; otherwise the
                // dialog's button makes the same READ_CALL_LOG request.
                if (PrefUtil.getBoolean("file_common", "call_no_show_step_dialog")) {
                    AppUtils.requestPermissions(self(), REQUEST_CALL_LOG_PERMISSION, "android.permission.READ_CALL_LOG");
                } else {
                    List<StepBean> steps = new ArrayList<>();
                    steps.add(new StepBean("主叫发起通话", "即将把您要呼叫的号码（即对方号码）提交我处录音服务器", true));
                    steps.add(new StepBean("主叫手机接听", "录音服务器收到请求后，会呼叫您的手机，请接听", false));
                    steps.add(new StepBean("呼叫被叫号码", "您接听后，录音服务器会为您呼叫对方号码，请持机等待对方接听", false));
                    steps.add(new StepBean("接听并开始录音", "对方接听后，录音服务器开始录音。", false));
                    new StepDialog().setTitle("电话录音接听说明")
                            .setSteps(steps)
                            .setCancelButton("开始录音", (dialog, which) -> requestCallLogPermission(dialog, which))
                            .show(self());
                }
                break;
            case "C02":
                AppUtils.requestPermissions(self(), REQUEST_CALL_PERMISSION_SECOND, "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG");
                break;
            case "C01":
                AppUtils.requestPermissions(self(), REQUEST_CALL_PERMISSION, "android.permission.CALL_PHONE", "android.permission.READ_CALL_LOG");
                break;
        }
    }

    /**
     * Adapter so the step dialog's button listener can issue the request; dialog and which are
     * unused.
     */
    private void requestCallLogPermission(DialogInterface dialog, int which) {
        AppUtils.requestPermissions(self(), REQUEST_CALL_LOG_PERMISSION, "android.permission.READ_CALL_LOG");
    }

    /**
     * Keys into BalanceBean.getPriceMap(); checkPriceConfig tests for them and getPrice reads
     * them.
     */
    private final static String KEY_RECORD = "015";
    private final static String KEY_NORMAL_LIVE = "016";
    private final static String KEY_HIGH_LIVE = "018";
    private final static String KEY_WEB = "003";
    private final static String KEY_PHOTO = "002";
    private final static String KEY_CALL_RECORD = "001";
    private final static String KEY_LIVE_RECORD = "005";
    /**
     * Distinct request codes let onRequestPermissionsResult tell the C00 request apart from the
     * C01 and C02 ones.
     */
    private final static int REQUEST_CALL_LOG_PERMISSION = 24;
    private final static int REQUEST_CALL_PERMISSION = 23;
    private final static int REQUEST_CALL_PERMISSION_SECOND = 25;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The server call goes ahead even if READ_CALL_LOG is refused; a toast only warns that
            // the call state cannot be checked.
            case REQUEST_CALL_LOG_PERMISSION:
                requestServerCall();
                if (!AppUtils.isAllGranted(permissions, grantResults)) {
                    ToastUtils.showShortToastText("无读取通话记录权限，将无法判断通话录音状态");
                }
                break;
            case REQUEST_CALL_PERMISSION_SECOND:
            case REQUEST_CALL_PERMISSION:
                // C01 and C02 need both permissions, and any refusal stops the flow here.
                if (!AppUtils.isAllGranted(permissions, grantResults)) {
                    ToastUtils.showShortToastText("没有拨打电话和读取通话记录权限，不允许使用该功能");
                    return;
                }
                if (evidBeans == null || TextUtils.isEmpty(evidBeans[0].callPhone)) {
                    ToastUtils.showShortToastText("您没有绑定本机号码！");
                    return;
                }
                // callMode is non-null here because these request codes are only issued by
                // requestCallPermission, which runs after runWithCallMode has set it.
                if (callMode.equals("C02")) {
                    startCallGuide();
                } else
                    requestCallBack();
                break;
        }
    }

    /**
     * callMode is fetched once and cached. During the fetch both buttons are disabled so a repeat
     * tap cannot start a second request; it is re-enabled on finish whether or not the call
     * succeeded. The action runs only on success, so after a failure callMode stays null and the
     * next tap retries.
     */
    private void runWithCallMode(Runnable action) {
        if (callMode != null) {
            action.run();
        } else {
            btnFunction.setEnabled(false);//防止重复网络请求回调
            mButton.setEnabled(false);
            //获取回拨方式
            RetrofitClient.getService(EvidApi.class)
                    .getVoiceChannel()
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<String>() {
                        @Override
                        public void onSuccess(String data) {
                            callMode = data;
                            action.run();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            btnFunction.setEnabled(true);
                            mButton.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * Null until getVoiceChannel succeeds, then kept for the life of the activity, so later taps
     * skip the network request.
     */
    private String callMode;

    /**
     * C00 模式：提交主叫、被叫号码，由录音服务器发起呼叫
     */
    private void requestServerCall() {
        // Sends both numbers from element 0. On success it posts event 6 with the response and
        // finishes; errors 10004 and 10005 get their own dialog, all others take the default
        // handling, and the progress is dismissed in onFinish.
        if (evidBeans == null || TextUtils.isEmpty(evidBeans[0].callPhone)) {
            ToastUtils.showShortToastText("您没有绑定本机号码！");
            return;
        }
        showProgress("请稍后...");
        RetrofitClient.getService(EvidApi.class)
                .callVoice(evidBeans[0].callPhone, evidBeans[0].calledNumber)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        EventBus.getInstance().post(6, jsonObject);
                        finish();
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        switch (errorCode) {
                            case 10004:
                            case 10005:
                                // 10004 is titled as a full queue and 10005 as a dial start
                                // failure; the server message becomes the content either way.
                                new CommonDialogBuilder().setPassThroughCallLayout()
                                        .setTitle(errorCode == 10004 ? "电话录音队列已满" : "拨号启动失败")
                                        .setContent(msg)
                                        .setSingleButton(null, null)
                                        .show(self());
                                break;
                            default:
                                super.showError(errorCode, msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                        super.onFinish();
                    }
                });
    }

    /**
     * Binds the two numbers with "0" as the third argument, then shows a guide naming the relay
     * number phoneNoX from the response. Only a tap on the guide's button posts event 15 and dials
     * phoneNoX, so closing the dialog leaves this screen open with no call made.
     */
    private void startCallGuide() {
        showProgress("请稍后...");
        RetrofitClient.getService(EvidApi.class)
                .bindAliVoice(evidBeans[0].callPhone, evidBeans[0].calledNumber, "0")
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        String phoneNoX = getJsonString(json, "phoneNoX");
                        // Both numbers are added to the response so the receiver of event 15 gets
                        // them together with phoneNoX.
                        json.addProperty("callPhone", evidBeans[0].callPhone);
                        json.addProperty("calledNumber", evidBeans[0].calledNumber);
                        List<StepBean> steps = new ArrayList<>();
                        steps.add(new StepBean("主叫发起通话", "即将把您要呼叫的号码（即对方号码）提交我处录音服务器", true));
                        steps.add(new StepBean("使用主叫手机拨打我处录音电话", String.format("点击开始呼叫，将拨打我处中转号码：%s，该号码会有所变化", phoneNoX), true));
                        steps.add(new StepBean("呼叫被叫号码", "您接听后，录音服务器会为您呼叫对方号码，请持机等待对方接听", false));
                        steps.add(new StepBean("接听并开始录音", "对方接听后，录音服务器开始录音。", false));
                        new StepDialog().setTitle("电话录音接听说明")
                                .setSteps(steps)
                                .setTipEnabled(false)
                                .setCancelButton("开始录音", (dialog, which) -> onCallConfirmed(json, phoneNoX, dialog, which))
                                .show(self());
                    }

                    private void onCallConfirmed(JsonObject jsonObject, String phoneNoX, DialogInterface dialog, int which) {
                        //通知首页回调
                        EventBus.getInstance().post(15, jsonObject);
                        //拨打电话
                        dialPhone(phoneNoX);
                    }

                    @Override
                    public void showError(int code, String error) {
                        // A code that checkFunctionDisabled handles with 8001 is consumed there
                        // and not shown a second time.
                        if (UiActions.checkFunctionDisabled(self(), code, 8001))
                            return;
                        super.showError(code, error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }

    /**
     * Registers the called number. onSuccess is empty, so the result comes through showError: code
     * 5 dials the number that applyDefaultCallPhone wrote into the message, codes 1, 6 and 7 get
     * replaced text, and all but 5 and codes consumed by checkFunctionDisabled reach the default
     * handler.
     */
    private void requestCallBack() {
        showProgress("请稍后...");
        RetrofitClient.getService(EvidApi.class)
                .addCalledPhone(evidBeans[0].callPhone, evidBeans[0].calledNumber)
                .map(SaveEvidPayTipActivity::applyDefaultCallPhone)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {

                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }

                    @Override
                    public void showError(int code, String error) {
                        if (UiActions.checkFunctionDisabled(self(), code, 8001))
                            return;
                        switch (code) {
                            case 1:
                                error = "请求出错！";
                                break;
                            case 5:
                                //拨打电话
                                dialPhone(error);
                                return;
                            case 6:
                            case 7:
                                error = "您绑定的号码不是本机号码，请重新绑定！";
                                break;
                        }
                        super.showError(code, error);
                    }
                });
    }

    /**
     * Only for code 5, copies appCallPhone from the data object into message and uses the fixed
     * fallback when it is missing or empty; other responses pass through unchanged. The cast
     * expects data to be a JsonObject whenever code is 5.
     */
    private static ApiResponse applyDefaultCallPhone(ApiResponse response) throws Exception {
        if (response.code == 5) {
            //设置默认呼叫号码
            JsonObject jsonObject = (JsonObject) response.data;
            String appCallPhone = ResponseObserver.getJsonString(jsonObject, "appCallPhone");
            if (TextUtils.isEmpty(appCallPhone))
                appCallPhone = "01234567890";
            response.message = appCallPhone;
        }
        return response;
    }

    @SuppressLint("MissingPermission")
    private void dialPhone(String phoneNumber) {
        // ACTION_CALL dials at once without a confirmation step; both callers reach here only
        // after CALL_PHONE was granted in onRequestPermissionsResult.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
        //关闭当前界面
        onBackPressed();
    }

    /**
     * Entry point. object must be a BaseActivity or BaseFragment, or it throws before any request;
     * it queries the balance with 370 whatever type is passed and starts this activity for result
     * from that host. A null varargs array only logs and returns, while an empty one goes ahead.
     */
    public static void start(Object object, int requestCode, @Constants.BizType int type, EvidBean... beans) {
        if (beans == null) {
            AppLogger.log("photo evid is empty....");
            return;
        }
        if (object instanceof BaseActivity) {
            ((BaseActivity) object).showProgress("请稍后...");
        } else if (object instanceof BaseFragment) {
            ((BaseFragment) object).showProgress("请稍后...");
        } else {
            throw new IllegalArgumentException("first param isn't BaseFragment or BaseActivity, Class is " + object);
        }
        RetrofitClient.getService(ApiService2.class)
                .queryBalance(370)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // Gson fills BalanceBean from the response fields; the bean then travels
                        // as a Serializable extra.
                        BalanceBean balanceBean = new Gson().fromJson(jsonObject, BalanceBean.class);
                        Intent intent = new Intent();
                        intent.putExtra("type", type);
                        intent.putExtra("balanceBean", balanceBean);
                        intent.putExtra("params", beans);
                        if (object instanceof BaseActivity) {
                            BaseActivity activity = (BaseActivity) object;
                            intent.setClass(activity, SaveEvidPayTipActivity.class);
                            activity.startActivityForResult(intent, requestCode);
                        } else if (object instanceof BaseFragment) {
                            BaseFragment fragment = (BaseFragment) object;
                            intent.setClass(fragment.getContext(), SaveEvidPayTipActivity.class);
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the progress on the same host that showed it in the checks
                        // above.
                        if (object instanceof BaseActivity) {
                            ((BaseActivity) object).dismissProgress();
                        } else if (object instanceof BaseFragment) {
                            ((BaseFragment) object).dismissProgress();
                        }
                    }
                });
    }

    /**
     * 计算计费时长：前两位×60 加上第4、5位，末两位不为00时加1
     * 向上取整
     */
    private static int parseDuration(String duration) {
        // A null or empty string returns 0, while text shorter than five characters or with
        // non-digits in those positions throws. Example: "01:05:30" gives 60 + 5 + 1 = 66, and
        // "00:02:00" gives 2. Only the final two characters decide the rounding.
        if (TextUtils.isEmpty(duration))
            return 0;
        int hours = Integer.parseInt(duration.substring(0, 2));
        int minutes = 0;
        minutes += (hours * 60);
        minutes += Integer.parseInt(duration.substring(3, 5));
        if (!duration.endsWith("00"))
            minutes++;//达到向上取整
        return minutes;
    }
}
