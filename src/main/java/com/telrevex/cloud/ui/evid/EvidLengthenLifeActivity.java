/*
 * Screen for extending how long a piece of evidence stays stored: it shows the evidence summary,
 * loads price options and the user's balance, and submits the extension. start() passes the
 * EvidBean, download URL and duration in the Intent. initViews reads them, fills the summary, then
 * sends the balance and price requests, whose callbacks fill balance and yearPrices. selectedIndex
 * picks an entry of yearPrices, and years multiplies that entry's price for both the shown total
 * and the balance check. A balance that is too low offers a recharge, and its OK result refreshes
 * the balance. A successful extension finishes the screen with RESULT_OK.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LengthenYearBean;
import com.telrevex.cloud.dialog.ChoiceDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EvidLengthenLifeActivity extends BaseActivity {
    /**
     * Request code for the recharge screen; onActivityResult matches on it to decide when to
     * reload the balance.
     */
    static final int REQUEST_CODE_RECHARGE = 1;

    @BindView(R.id.ivEvidence)
    ImageView ivEvidence;

    @BindView(R.id.tvEvidInfo)
    TextView tvEvidInfo;

    @BindView(R.id.tvSaveStatus)
    TextView tvSaveStatus;

    @BindView(R.id.tvSaveTermNearEnd)
    TextView tvSaveTermNearEnd;

    @BindView(R.id.tvLengthenYear)
    TextView tvLengthenYear;

    @BindView(R.id.tvBalance)
    TextView tvBalance;

    @BindView(R.id.tvTotalPrice)
    TextView tvTotalPrice;

    @BindView(R.id.btnLengthen)
    Button btnLengthen;

    String duration;
    /**
     * Whole-number balance from the last successful query; it stays 0 until the first response
     * arrives and keeps its old value if a refresh fails.
     */
    int balance;
    EvidBean evidBean;
    /**
     * Price options from the charge-config response; empty until fetchYears succeeds, and replaced
     * in place on each success.
     */
    List<LengthenYearBean> yearPrices = new ArrayList<>();
    /**
     * Multiplier applied to the selected price; 1 when no Duration extra was passed.
     */
    int years = 1;
    int selectedIndex = 0;  //选中的年份价格,   yearPrices.get(selectedIndex)

    @Override
    protected int getLayoutId() {
        return R.layout.evid_lengthen_life_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        evidBean = (EvidBean) getIntent().getSerializableExtra("EvidBean");
        duration = getIntent().getStringExtra("Duration");
        // An empty or missing Duration gives 1; otherwise the value comes from
        // AppUtils.parseDurationSeconds on the extra.
        years = TextUtils.isEmpty(duration)?1: AppUtils.parseDurationSeconds(duration);
        showEvidence(getIntent().getStringExtra("DownloadUrl"));
        refreshBalance();
        fetchYears();
    }

    /**
     * Picks the layout by evidType: types 1, 5 and 89 load downloadUrl into the image and use the
     * text without duration; types 4, 6, 8 and 14 show a fixed icon and include duration; any
     * other type leaves the image and info text untouched.
     */
    private void showEvidence(String downloadUrl){
        String text;
        switch(evidBean.evidType){
            case 1:
                text = String.format(getString(R.string.evid_lengthen_life_info_jpg), evidBean.getName(), evidBean.getTime(), evidBean.getOrgName());
                ImageLoader.load(self(), ivEvidence, downloadUrl);
                tvEvidInfo.setText(text);
                break;
            case 4:
                text = String.format(getString(R.string.evid_lengthen_life_info), evidBean.getName(), duration, evidBean.getTime(), evidBean.getOrgName());
                ivEvidence.setImageResource(R.mipmap.icon_evid_call_recording);
                tvEvidInfo.setText(text);
                break;
            case 5:
                text = String.format(getString(R.string.evid_lengthen_life_info_jpg), evidBean.getName(), evidBean.getTime(), evidBean.getOrgName());
                ImageLoader.load(self(), ivEvidence, downloadUrl);
                tvEvidInfo.setText(text);
                break;
            case 6:
                text = String.format(getString(R.string.evid_lengthen_life_info), evidBean.getName(), duration, evidBean.getTime(), evidBean.getOrgName());
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_video);
                tvEvidInfo.setText(text);
                break;
            case 8:
                text = String.format(getString(R.string.evid_lengthen_life_info), evidBean.getName(), duration, evidBean.getTime(), evidBean.getOrgName());
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_live_record);
                tvEvidInfo.setText(text);
                break;
            case 14:
                text = String.format(getString(R.string.evid_lengthen_life_info), evidBean.getName(), duration, evidBean.getTime(), evidBean.getOrgName());
                ivEvidence.setImageResource(R.mipmap.icon_evid_detail_video);
                tvEvidInfo.setText(text);
                break;
            case 89:
                text = String.format(getString(R.string.evid_lengthen_life_info_jpg), evidBean.getName(), evidBean.getTime(), evidBean.getOrgName());
                ImageLoader.load(self(), ivEvidence, downloadUrl);
                tvEvidInfo.setText(text);
                break;
            default:
                break;
        }
        // The status line and the near-end line are filled for every type, including the ones the
        // switch skips.
        tvSaveStatus.setText(String.format(getString(R.string.evid_save_info), evidBean.storageTerm, evidBean.storageRange));
        if(evidBean.isStorageEnd()){
            text = getString(R.string.evid_storage_end);
        }else{
            text = String.format(getString(R.string.evid_lear_tips), String.valueOf(evidBean.storageRemain));
        }
        tvSaveTermNearEnd.setText(text);
    }

    @OnClick({R.id.btnLengthen, R.id.layoutChooseYears, R.id.tvBalance})
    void onClick(View view){
        switch (view.getId()){
            case R.id.btnLengthen:
                // Shows the recharge dialog only when a price is loaded and the total exceeds
                // balance; for example years 2, price 30 and balance 50 gives 60 > 50, so the
                // dialog appears. With no prices loaded this falls to submitLengthen, which
                // returns at once.
                if(yearPrices.size() > selectedIndex && balance < years * yearPrices.get(selectedIndex).getPrices()) {
                    new CommonDialogBuilder().setTitle("提示").setContent("当前可用余额不足").setGravityCenter(true)
                            .setOkButton("前往充值", this::onRechargeConfirm)
                            .show(self());
                }else{
                    submitLengthen();
                }
                break;
            case R.id.layoutChooseYears:
                // With no options loaded there is nothing to choose, so the tap is ignored.
                if(yearPrices.size()==0){
                    return;
                }
                // The dialog opens with the current choice preselected, and a pick goes through
                // onYearSelected into selectYear.
                new ChoiceDialog().setYears(yearPrices).setCancelButton(null, null)
                        .setSelectedIndex(selectedIndex)
                        .setOnItemClickListener(this::onYearSelected)
                        .show(this);
                break;
            case R.id.tvBalance:
                refreshBalance();
                break;
        }
    }

    private void onRechargeConfirm(DialogInterface dialog, int which){
        // Opened for a result so that a completed recharge triggers refreshBalance in
        // onActivityResult.
        ViewUtil.startActivityForResult(self(), RechargeActivity.class, REQUEST_CODE_RECHARGE);
    }

    /**选择了年份*/
    private void onYearSelected(AdapterView parent, View view, int position, long id){
        selectYear(position);
    }

    /**续年*/
    private void submitLengthen(){
        // Guards a tap made before the bean or the prices are available; nothing is sent then.
        if (evidBean == null || yearPrices.size() <= selectedIndex) {
            return;
        }
        RetrofitClient.getService(EvidApi.class)
                .confirmPrelong(evidBean.evidId, yearPrices.get(selectedIndex).year)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        String content = getString(R.string.lengthen_success);
                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // reports RESULT_OK to the caller of start.
                        new CommonDialogBuilder().setTitle("提示").setContent(content).setGravityCenter(true)
                                .setCancelable(false)
                                .setSingleButton("我知道了", this::finishWithResult)
                                .show(self());
                    }

                    private void finishWithResult(DialogInterface dialog, int which){
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    private void fetchYears(){
        RetrofitClient.getService(EvidApi.class)
                .getChargeConfig(evidBean.evidType, "1", "2", evidBean.ratio)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The "priceList" array is parsed into LengthenYearBean objects and copied
                        // into the existing list, so the dialog and selectYear keep working on the
                        // same list instance.
                        List<LengthenYearBean> list = new Gson().fromJson(response.get("priceList"), new TypeToken<ArrayList<LengthenYearBean>>(){}.getType());
                        yearPrices.clear();
                        yearPrices.addAll(list);
                        // The first option is selected by default; an empty list leaves the
                        // previous selection and labels as they were.
                        if(yearPrices.size() >= 1){
                            selectYear(0);
                        }
                    }
                });
    }

    /**选择第几项*/
    private void selectYear(int index){
        // index must be within yearPrices, because get throws otherwise; callers pass either 0
        // after a non-empty load or a position from the choice dialog.
        selectedIndex = index;
        // Total is years times the option's price; for example years 1 and price 30 shows 30.
        tvTotalPrice.setText(String.format(getString(R.string.letter_total_price), String.valueOf(years * yearPrices.get(index).getPrices())));
        tvLengthenYear.setText(String.format("%s %s", yearPrices.get(index).getYears(), yearPrices.get(index).getUnitPrices()));
    }

    private void refreshBalance(){
        // The placeholder stays until the response arrives, and showError replaces it on failure.
        tvBalance.setText("刷新中...");
        RetrofitClient.getService(ApiService2.class)
                .queryBalance(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // total is cast to int, which drops any fraction, and this value is what
                        // the lengthen check compares against.
                        balance = (int)getJsonDouble(response, "total");
                        tvBalance.setText(String.format(getString(R.string.balance), (int)getJsonDouble(response, "present"), (int)getJsonDouble(response, "token")));
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        super.showError(errorCode, msg);
                        tvBalance.setText("未刷新");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful recharge triggers a reload; other results and request codes are
        // ignored here.
        if(resultCode==Activity.RESULT_OK){
            if(requestCode==REQUEST_CODE_RECHARGE){
                refreshBalance();
            }
        }
    }

    /**
     * The caller's requestCode gets RESULT_OK once an extension succeeds; the extras written here
     * are the ones initViews reads.
     */
    public static void start(Activity activity, EvidBean bean, String downloadUrl, String duration, int requestCode){
        Intent intent = new Intent(activity, EvidLengthenLifeActivity.class);
        intent.putExtra("EvidBean", bean);
        intent.putExtra("DownloadUrl", downloadUrl);
        intent.putExtra("Duration", duration);
        activity.startActivityForResult(intent, requestCode);
    }
}
