/*
 * Runs the screen where a user applies for a custody letter for evidence. The letter is either a
 * paper one mailed to a saved address or an electronic one, and voucher.curCustodianType picks
 * which. The screen is opened through one of two start methods: one for a single EvidBean, which
 * may first prompt to extend storage, and one for a batch given as an evidIds string with a
 * canApplySize count. initViews reads the intent extras and calls applyMode, which sets up the
 * views and the price and starts the asynchronous balance and notary lookups. Those callbacks fill
 * fields that the apply button reads at click time, after it runs its checks in a fixed order and
 * posts the request.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.NotaryUser;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.ChoiceDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.CountdownTipsDialog;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.center.AddressManageActivity;
import com.telrevex.cloud.ui.center.RechargeActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 保管函申请
 */
public class EvidLetterActivity extends BaseActivity {

    /**
     * Request code for the address picker; onActivityResult uses it to tell the address result
     * apart from requestCode.
     */
    private static final int REQUEST_ADDRESS = 23;

    @BindView(R.id.tvAddress) TextView tvAddress;
    @BindView(R.id.ivLetter) ImageView ivLetter;
    @BindView(R.id.tvUnitPrice) TextView tvUnitPrice;
    @BindView(R.id.tvCostNum) TextView tvCostNum;
    @BindView(R.id.ivReduce) ImageView ivReduce;
    @BindView(R.id.ivAdd) ImageView ivAdd;
    @BindView(R.id.tvTotalPrice) TextView tvTotalPrice;
    @BindView(R.id.btnApply) Button btnApply;
    @BindView(R.id.tvBuyLetterTips) TextView tvBuyLetterTips;

    @BindView(R.id.tvPerson) TextView tvPerson;
    @BindView(R.id.layoutPerson) View layoutPerson;

    /**
     * Passed to the storage-extension dialog when the evidence storage has ended; an OK result
     * with this code closes this screen with RESULT_OK.
     */
    private int requestCode = 1;

    private EvidBean evidBean;

    private String evidId;

    /**
     * balance keeps its default of 0.0 until queryBalance succeeds; unitPrice is copied from the
     * voucher in applyMode.
     */
    private double balance, unitPrice;

    private boolean onlinePay;
    /**
     * Set by applyMode; true only when curCustodianType is 1.
     */
    private boolean paperMode; //纸质保管函申请  0 : 线上购买

    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 99;

    /**
     * Number of paper letters, kept within MIN_COUNT..MAX_COUNT (1..99) by the add and reduce
     * buttons; stays 1 in electronic mode, where those buttons are hidden.
     */
    private int letterCount = MIN_COUNT;
    /**
     * Count of evidence items in a batch request; stays 1 when opened with a single EvidBean. It
     * multiplies into the total price.
     */
    private int canApplySize = MIN_COUNT;

    //承办公证员
    private List<NotaryUser> notaryList;

    /**
     * Index into notaryList; 0 is the no-preference entry that loadNotaryList inserts.
     */
    private int selectedNotaryIndex = 0;

    /**
     * Voucher detail from the AddressBean extra, which both start methods supply; initViews
     * dereferences it without a null check. Picked addresses are merged into it.
     */
    private VoucherDetailBean voucher;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_letter_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The count starts at MIN_COUNT, so reducing stays disabled until the count is raised.
        ivReduce.setEnabled(false);
        tvAddress.setText(R.string.letter_address_tips);

        Intent intent = getIntent();

        evidBean = (EvidBean) intent.getSerializableExtra("EvidBean");

        voucher = (VoucherDetailBean) intent.getSerializableExtra("AddressBean");

        // A single-evidence launch carries an EvidBean; the batch launch carries evidIds and
        // canApplySize instead.
        if (evidBean != null) {

            evidId = evidBean.evidId;

            // When remaining storage should be shown, warn first with either the ended message or
            // the tip filled with storageRemain; the extend button opens the extension screen with
            // the same download URL and duration extras.
            if (evidBean.isShowRemain()) {
                String content = evidBean.isStorageEnd() ? getString(R.string.save_term_end)
                        : String.format(getString(R.string.save_term_end_tips),
                        String.valueOf(evidBean.storageRemain));
                new CommonDialogBuilder().setTitle("提示")
                        .setContent(content)
                        .setCancelButton(null, null)
                        .setOkButton("立即延长", (dialog, which) -> {
                            String url = intent.getStringExtra("DownloadUrl");
                            String duration = intent.getStringExtra("Duration");
                            EvidLengthenLifeActivity.start(self(), evidBean, url, duration, 126);
                        }).show(self());
            }
        } else {
            this.evidId = intent.getStringExtra("evidIds");
            this.canApplySize = intent.getIntExtra("canApplySize", MIN_COUNT);
        }

        // curCustodianType 1 selects paper mode; any other value selects electronic mode.
        applyMode(voucher.curCustodianType == 1);
    }

    private void applyMode(boolean paperMode) {

        this.paperMode = paperMode;

        String str;

        // Electronic mode hides the quantity controls, the address and the notary row, so
        // letterCount stays 1 and no address is checked on apply.
        if (!paperMode) {
            findViewById(R.id.layoutPaperTips).setVisibility(View.GONE);
            layoutPerson.setVisibility(View.GONE);

            tvCostNum.setVisibility(View.GONE);
            ivReduce.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
            tvAddress.setVisibility(View.GONE);

            str = String.format(getString(R.string.buy_online_num), canApplySize);
            getToolBar().setTitle("电子保管函申请");

        } else {
            // Paper mode shows the address if one is saved and loads notaries without opening the
            // picker, which only fills tvPerson with the first entry.
            str = String.format(getString(R.string.buy_paper_num), canApplySize);
            tvUnitPrice.setText(String.format(getString(R.string.letter_unit_price), String.valueOf(unitPrice)));

            updateAddressView();
            loadNotaryList(false);
        }

        tvBuyLetterTips.setText(str);

        // Must be assigned before refreshPriceViews and loadBalanceAndPayType, which show the
        // total and the unit price.
        unitPrice = voucher.unitPrice;

        refreshPriceViews();

        // Sets the unit price label again, now with the voucher's unitPrice, then fetches balance
        // and pay type.
        loadBalanceAndPayType();
    }

    @OnClick({R.id.btnApply, R.id.ivReduce, R.id.ivAdd, R.id.layoutPerson, R.id.tvAddress})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReduce:
                if (!voucher.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                // Button state is adjusted before the decrement: at 99 add is re-enabled, and at 2
                // reduce is disabled because the count is about to become 1.
                if (letterCount == MAX_COUNT) {
                    ivAdd.setEnabled(true);
                } else if (letterCount == MIN_COUNT + 1) {
                    ivReduce.setEnabled(false);
                }
                letterCount--;
                refreshPriceViews();
                break;
            case R.id.ivAdd:
                if (!voucher.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                // Mirror of reduce: at 1 reduce is re-enabled, and at 98 add is disabled since the
                // count will reach 99.
                if (letterCount == MIN_COUNT) {
                    ivReduce.setEnabled(true);
                } else if (letterCount == MAX_COUNT - 1) {
                    ivAdd.setEnabled(false);
                }
                letterCount++;
                refreshPriceViews();
                break;

            case R.id.layoutPerson:
                // The picker opens only when a loaded list covers the selected index; otherwise
                // the list is loaded with a progress dialog, and its success callback opens the
                // picker.
                if (null != notaryList && notaryList.size() > selectedNotaryIndex) {
                    showNotaryPicker();
                } else {
                    loadNotaryList(true);
                }
                break;
            case R.id.tvAddress:
                if (!voucher.isOpen) {
                    showNotOpenDialog();
                    return;
                }
                // choiceItem asks the address screen to return a selection, which comes back in
                // onActivityResult under REQUEST_ADDRESS.
                Intent intent = new Intent(self(), AddressManageActivity.class);
                intent.putExtra("choiceItem", true);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.btnApply:
                // The checks run in this order and each one stops the apply: storage ended,
                // service not open, no saved address or empty postId in paper mode, then a
                // selected notary index beyond the list.
                if (null != evidBean && evidBean.isStorageEnd()) {
                    //保存已到期
                    UiActions.showLengthenLifeDialog(self(), evidBean.detailUrl,
                            getIntent().getStringExtra("DownloadUrl"),
                            getIntent().getStringExtra("Duration"), requestCode);
                    return;
                }

                if (!voucher.isOpen) {
                    showNotOpenDialog();
                    return;
                }

                if (paperMode && !voucher.isSavedAddr()) {
                    ToastUtils.showShortToastText("请填写地址");
                    return;
                }

                if (paperMode && TextUtils.isEmpty(voucher.postId)) {
                    ToastUtils.showShortToastText("地址id异常");
                    return;
                }

                //加载失败的话，重新加载
                if (notaryList != null && notaryList.size() <= selectedNotaryIndex) {
                    // A null list, as before the first load returns, passes this check, and the
                    // request then sends an empty notary id.
                    ToastUtils.showShortToastText("承办人选择错误");
                    loadNotaryList(true);
                    return;
                }

                // Online pay skips the balance check. For example, letterCount 3, canApplySize 1
                // and unitPrice 10.0 give 30.0, so a balance of 25.0 is not enough. Until the
                // balance request succeeds, balance is 0.0 and onlinePay is false.
                boolean isEnough = onlinePay || (balance >= getTotalPrice());
                String content = getString(isEnough ?
                        (paperMode ? R.string.letter_balance_enough : R.string.letter_online_buy) :
                        R.string.letter_balance_no_enough);

                // The OK label follows the same three cases as the message: continue for paper,
                // confirm for electronic, recharge when the balance is short.
                String ok = isEnough ? (paperMode ? "继续" : "确定") : "前往充值";

                new CommonDialogBuilder().setTitle("提示")
                        .setContent(content)
                        .setGravityCenter(true)
                        .setOkButton(ok, (dialog, which) -> {
                            // Short balance: open recharge and close this screen with RESULT_OK.
                            if (!isEnough) {//余额不足,去充值
                                ViewUtil.startActivity(self(), RechargeActivity.class);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                if (paperMode) {
                                    //申请纸质保管函
                                    String notaryUserId = notaryList != null && notaryList.size() != 0 ? notaryList.get(selectedNotaryIndex).sysUserId : "";
                                    // Sends the evidence id or ids, the letter count, the notary
                                    // id and the address id; the caller gets RESULT_OK only after
                                    // the user presses the countdown dialog's button.
                                    RetrofitClient.getService(EvidApi.class)
                                            .addVoucher(evidId, letterCount, notaryUserId, voucher.postId)
                                            .compose(RetrofitClient.getTransformer())
                                            .subscribe(new ResponseObserver<JsonObject>() {
                                                @Override
                                                public void onSuccess(JsonObject result) {
                                                    new CountdownTipsDialog()
                                                            .setContent("申请成功，正在等待公证员处理")
                                                            .setButton(null, (_dlg, _w) -> {
                                                                setResult(RESULT_OK);
                                                                finish();
                                                            }).show(self());
                                                }
                                            });
                                } else {
                                    // The notary id is empty when no list has been loaded, which
                                    // is what happens in electronic mode since applyMode never
                                    // loads the list there.
                                    String notaryUserId = notaryList != null && notaryList.size() != 0 ? notaryList.get(selectedNotaryIndex).sysUserId : "";
                                    //购买电子保管函
                                    RetrofitClient.getService(EvidApi.class)
                                            .addElectroVoucher(evidId, notaryUserId)
                                            .compose(RetrofitClient.getTransformer())
                                            .subscribe(new ResponseObserver<JsonObject>() {
                                                @Override
                                                public void onSuccess(JsonObject result) {
                                                    ToastUtils.showShortToastText("购买成功");

                                                    // For a single-evidence launch, mark the local
                                                    // voucher copy with the new status values and open
                                                    // the status screen; a batch launch only closes.
                                                    if (evidBean != null) {
                                                        voucher.orderStatus = 2;
                                                        voucher.curCustodianType = 2;

                                                        EvidLetterStatusActivity.start(self(), evidBean, voucher,
                                                                getIntent().getStringExtra("DownloadUrl"),
                                                                getIntent().getStringExtra("Duration"),
                                                                126);
                                                    }
                                                    setResult(RESULT_OK);
                                                    finish();
                                                }
                                            });
                                }
                            }
                        })
                        .setCancelButton(null, (dialog, which) -> {
                            // Cancelling the recharge prompt also closes the screen; cancelling
                            // when the balance is enough leaves it open.
                            if (!isEnough) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show(self());
                break;
        }
    }

    /**
     * Example: 2 letters for a batch of 3 items at 5.0 gives 2 * 3 * 5.0 = 30.0.
     */
    private double getTotalPrice() {
        return letterCount * canApplySize * unitPrice;
    }

    private void showNotOpenDialog() {

        // Uses the user's organisation name, or the generic 公证处 when the user or orgInfo is
        // missing.
        UserBean userBean = App.getUser();
        String notaryName = userBean != null && userBean.orgInfo != null ? userBean.orgInfo.orgName : "公证处";

        String content = String.format(getString(R.string.notary_not_open_letter), notaryName);

        new CommonDialogBuilder().setTitle("提示")
                .setContent(content)
                .setSingleButton(null, null)
                .show(self());
    }

    /**
     * Called after each count change and from applyMode, so the count and total labels follow
     * letterCount.
     */
    private void refreshPriceViews() {
        tvCostNum.setText(String.valueOf(letterCount));
        tvTotalPrice.setText(String.format(getString(R.string.letter_total_price), String.valueOf(getTotalPrice())));
    }

    private void updateAddressView() {
        showSavedAddress();
    }

    /**
     * 查询余额与支付方式
     */
    public void loadBalanceAndPayType() {

        tvUnitPrice.setText(String.format(getString(R.string.letter_unit_price), String.valueOf(unitPrice)));

        // The token and payType fields of the result fill balance and onlinePay; nothing on screen
        // changes, and the values are read on apply.
        RetrofitClient.getService(ApiService2.class)
                .queryBalance(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {

                        balance = getJsonDouble(result, "token");
                        onlinePay = getJsonInt(result, "payType") == 1;

                    }
                });


    }

    private void showSavedAddress() {
        // Does nothing when no address is saved, leaving the hint text set in initViews.
        if (null != voucher && voucher.isSavedAddr()) {
            // Slashes are removed from the areas, so A/B/C prints as ABC.
            String fusion = String.format(getString(R.string.letter_contact_address),
                    voucher.addressee, voucher.contact, voucher.getAreas().replaceAll("/", ""), voucher.detail);
            SpannableString span = new SpannableString(fusion);
            // Greys the first occurrence of the contact in the formatted text, widened by one
            // character on each side.
            span.setSpan(new ForegroundColorSpan(0xFFC5C5C5), fusion.indexOf(voucher.contact) - 1,
                    fusion.indexOf(voucher.contact) + voucher.contact.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAddress.setText(span);
        }
    }

    private void loadNotaryList(boolean isShowDialog) {
        if (isShowDialog) {
            showProgress("加载中...");
        }
        // The row is disabled while loading so it cannot start a second request; onFinish
        // re-enables it and dismisses any progress.
        layoutPerson.setEnabled(false);
        RetrofitClient.getService(EvidApi.class)
                .getSysUser()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject result) {

                        // A missing or empty array becomes an empty list, and the no-preference
                        // entry is always put first, so after a success the list has at least one
                        // item and index 0 is valid.
                        notaryList = new Gson().fromJson(result.get("notaryList"), new TypeToken<ArrayList<NotaryUser>>() {
                        }.getType());
                        if (notaryList == null || notaryList.size() == 0) {
                            notaryList = new ArrayList<>();
                        }
                        notaryList.add(0, new NotaryUser("没有偏好"));
                        // A reload resets the choice to no preference.
                        selectedNotaryIndex = 0;
                        tvPerson.setText(notaryList.get(selectedNotaryIndex).name);
                        if (isShowDialog) {
                            showNotaryPicker();
                        }
                    }

                    @Override
                    public void onFinish() {
                        layoutPerson.setEnabled(true);
                        dismissProgress();
                    }
                });
    }

    private void showNotaryPicker() {
        new ChoiceDialog().setUsers(notaryList)
                .setSelectedIndex(selectedNotaryIndex)
                .setOnItemClickListener((parent, view1, position, id) -> {
                    // The picker position indexes notaryList directly, including the no-preference
                    // entry at 0.
                    selectedNotaryIndex = position;
                    tvPerson.setText(notaryList.get(selectedNotaryIndex).name);
                }).show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;

        if (requestCode == REQUEST_ADDRESS) {
            //选择地址
            VoucherDetailBean address = (VoucherDetailBean) data.getSerializableExtra("AddressBean");
            voucher.updateAddress(address); //把地址信息更新到详情里面
            showSavedAddress();
        } else if (requestCode == this.requestCode) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Single-evidence entry; it is started for a result so the caller learns of a purchase or
     * application.
     */
    public static void start(Activity activity, EvidBean evidBean, VoucherDetailBean voucherDetail,
                             String pdfUrl, String duration, int requestCode) {

        // Only evidType 1 or 5 may proceed; other types get a toast and no screen.
        boolean isWebOrPhoto = evidBean.evidType == 1 || evidBean.evidType == 5;

        if (!isWebOrPhoto) {
            ToastUtils.showShortToastText("只有网页取证、手机拍照类型的证据才可申请保管函，请悉知。");
        } else {
            Intent intent = new Intent(activity, EvidLetterActivity.class);
            intent.putExtra("EvidBean", evidBean);
            intent.putExtra("AddressBean", voucherDetail);
            intent.putExtra("DownloadUrl", pdfUrl);
            intent.putExtra("Duration", duration);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Batch entry; evidIds is passed as one string and canApplySize scales the price. It is
     * started without a result, so this caller is not told the outcome.
     */
    public static void start(Activity activity, VoucherDetailBean voucherDetail, int canApplySize, String evidIds) {
        Intent intent = new Intent(activity, EvidLetterActivity.class);
        intent.putExtra("AddressBean", voucherDetail);
        intent.putExtra("evidIds", evidIds);
        intent.putExtra("canApplySize", canApplySize);
        activity.startActivity(intent);
    }

}
