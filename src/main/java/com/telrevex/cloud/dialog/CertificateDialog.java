/*
 * Builds and drives a bottom-sheet menu for requesting certificates and custody letters for either
 * one evidence record (evid) or a batch (evids). The public entry points are show, showBatch and
 * openDownload. show and showBatch first pass checkAuthority and the real-name check, then create
 * a fresh instance. loadPrices gathers the flags that decide which options bindViews hides, and
 * then calls showDialog. onClick turns each tap into a balance or configuration request, a web
 * page, or a letter flow through startApply, requestVoucher and the letter activities.
 * openDownload skips the menu and goes straight into startApply for one record fetched by id.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.evid.EvidLetterActivity;
import com.telrevex.cloud.ui.evid.EvidLetterStatusActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;
import io.reactivex.functions.Function;

/**
 * Bottom sheet for choosing a certificate or custody-letter application for one evidence item (set
 * via setArgs) or a batch (set via setEvids). Each instance is built for a single showing through
 * show, showBatch or openDownload.
 */
public final class CertificateDialog
    implements View.OnClickListener{

    /**
     * The two panels that the help and close buttons swap between. They are assigned in bindViews,
     * so onClick can only touch them after showDialog has run.
     */
    private View flDifferent, applyLayout;

    private Dialog dialog;

    @Deprecated
    public CertificateDialog setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

        return this;
    }

    /**
     * Unpaid counts for the batch, filled from the batchApplyVoucher response in loadPrices and
     * read by startApply. They stay 0 for a single record and when that request fails with code
     * 95.
     */
    private int unPaperPay;
    private int unElecPay;
    /**
     * Each instance gets either evid through setArgs or evids through setEvids. A non-null evid
     * selects single-record handling in every branch below, and otherwise evids must be set.
     */
    private EvidBean evid;
    private EvidBean[] evids;
    /**
     * Passed through unchanged to the letter activities by openLetter. Nothing else here reads
     * them.
     */
    private String url;
    private String duration;
    private int requestCode;

    private CertificateDialog setArgs(EvidBean evid, String url, String duration, int requestCode) {
        this.evid = evid;
        this.url = url;
        this.duration = duration;
        this.requestCode = requestCode;
        return this;
    }

    private CertificateDialog setEvids(EvidBean[] evids) {
        this.evids = evids;
        return this;
    }

    /**
     * The custodian type decides which letter kinds can be applied for: 1 allows paper only, 2
     * electronic only, 3 both, and any other value neither.
     */
    private void showDialog(Activity activity, boolean isTestifyOpened, boolean needRealName, int curCustodianType) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        boolean canPaperApply, canElecApply;
        // Example: type 2 sets canPaperApply false and canElecApply true, so bindViews hides the
        // paper option and, because one kind is missing, the help entry too.
        switch (curCustodianType) {
            case 1:
                canPaperApply = true;
                canElecApply = false;
                break;
            case 2:
                canPaperApply = false;
                canElecApply = true;
                break;
            case 3:
                canPaperApply = true;
                canElecApply = true;
                break;
            default:
                canPaperApply = false;
                canElecApply = false;
        }

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_choose_content_layout, null, false);
        // bindViews takes "hide" flags, so every availability value is negated here.
        bindViews(view, !isTestifyOpened, !needRealName, !canPaperApply, !canElecApply);

        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The padding, full width, wrap-content height and bottom gravity make the dialog sit as a
        // sheet along the bottom edge.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.anim_style);
        }
        dialog.show();
    }

    /**
     * Wires every option to onClick and hides options by the flags given. Each flag set to true
     * removes one view with GONE.
     */
    private void bindViews(View root, boolean isTestifyNotOpened, boolean needRealName,
                           boolean isPaperCanceled, boolean isElectronicCanceled) {
        flDifferent = ViewUtil.findView(root, R.id.fl_different);
        applyLayout = ViewUtil.findView(root, R.id.layout_apply);

        View tvApplyGongzhengshu = ViewUtil.findView(root, R.id.apply_gzs);
        tvApplyGongzhengshu.setOnClickListener(this);

        View tvApplyBaoguanzhengshu = ViewUtil.findView(root, R.id.apply_bgzs);
        tvApplyBaoguanzhengshu.setOnClickListener(this);

        View tvApplyPaper = ViewUtil.findView(root, R.id.apply_page);
        tvApplyPaper.setOnClickListener(this);

        View tvApplyElectron = ViewUtil.findView(root, R.id.apply_electroic);
        tvApplyElectron.setOnClickListener(this);

        View flHelp = ViewUtil.findView(root, R.id.fl_help);
        flHelp.setOnClickListener(this);

        View btnClose = ViewUtil.findView(root, R.id.btn_close);
        btnClose.setOnClickListener(this);

        TextView callLayout = (TextView) ViewUtil.findView(root, R.id.call_layout);
        // The same number is dialled when this line is tapped in onClick.
        callLayout.setText(String.format("(点击即拨通客服电话:%s)", "400-000-0000"));
        callLayout.setOnClickListener(this);

        if (isTestifyNotOpened) {
            tvApplyGongzhengshu.setVisibility(View.GONE);
        }

        // This flag is the negation of showDialog's needRealName, which loadPrices sets to true
        // for users who are not professional. The custody-certificate option therefore stays
        // visible only for those users.
        if (needRealName) {
            tvApplyBaoguanzhengshu.setVisibility(View.GONE);
        }

        if (isPaperCanceled) {
            tvApplyPaper.setVisibility(View.GONE);
        }

        if (isElectronicCanceled) {
            tvApplyElectron.setVisibility(View.GONE);
        }

        // The help panel is shown only when both paper and electronic letters are available.
        if (isPaperCanceled || isElectronicCanceled) {
            flHelp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The click goes to whatever activity App reports as current, cast to BaseActivity. If
        // there is none, the tap does nothing.
        BaseActivity activity = (BaseActivity) App.getCurrentActivity();
        if (activity == null) {
            return;
        }
        switch (v.getId()) {
            // Help and close only swap which panel is visible and leave the dialog open.
            case R.id.fl_help:
                flDifferent.setVisibility(View.VISIBLE);
                applyLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_close:
                flDifferent.setVisibility(View.GONE);
                applyLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.call_layout:
                AppUtils.dialPhone(activity, "400-000-0000");
                dismissDialog();
                break;
            case R.id.apply_gzs:
                // Balance query before the certificate page opens. A negative balance stops the
                // flow with a toast.
                RetrofitClient.getService(ApiService2.class)
                        .queryBalance(1)
                        .compose(RetrofitClient.getTransformer())
                        .subscribe(new ResponseObserver<JsonObject>() {
                            @Override
                            public void onSuccess(JsonObject m) {
                                // The value is read as a double and cast to int, which truncates
                                // toward zero. For example, -0.5 becomes 0 and passes, while -1.2
                                // becomes -1 and is blocked.
                                int curMoney = (int) getJsonDouble(m, "token");
                                if (curMoney < 0) {
                                    ToastUtils
                                            .showShortToastText("当前公证币已欠费，请补缴后再申请出证。");
                                    return;
                                }
                                WebActivity.Build webBuilder = null;
                                if (evid != null) {
                                    webBuilder = new WebActivity.Build(
                                            String.format("https://h5.portal.example/H5/o_loginOperation.app?evidIds=%s", evid.evidId),
                                            "电子数据保管出证");
                                } else if (evids != null) {
                                    // In a batch, the query part is cut off at "?", and the
                                    // comma-joined ids are sent as a separate "evidIds" part of a
                                    // WebActivity.Build made with true as its first argument. A
                                    // single record keeps the id in the formatted URL instead.
                                    String urlTemp = "https://h5.portal.example/H5/o_loginOperation.app?evidIds=%s";
                                    int index = urlTemp.indexOf("?");
                                    webBuilder = new WebActivity.Build(true, urlTemp.substring(0, index), "电子数据保管出证")
                                            .addPart("evidIds", joinEvidIds());
                                }

                                webBuilder
                                        .addToken()
                                        .show(activity, true);
                            }
                        });

                // The dialog closes as soon as the request is subscribed, not when it answers. The
                // observer keeps using the captured activity and this instance's evid and evids
                // fields.
                dismissDialog();
                break;
            case R.id.apply_bgzs:
                // Custody certificates in a batch require all records to share one evidence type.
                // A mixed batch only shows checkSameType's toast, and the dialog is still
                // dismissed below.
                if (checkSameType()) {
                    final String ids = evid == null ? joinEvidIds() : evid.evidId;
                    RetrofitClient.getService(UserApi.class)
                            .checkCustodyCertificateConfig(ids)
                            .compose(RetrofitClient.getTransformer())
                            .subscribe(new ResponseObserver<JsonObject>() {
                                @Override
                                public void onSuccess(JsonObject m) {
                                    boolean isPaperOpen = getJsonBoolean(m, "paper");
                                    boolean isElecOpen = getJsonBoolean(m, "electron");
                                    // The page opens if either paper or electronic
                                    // custody-certificate pricing is configured. If neither is, a
                                    // toast explains why nothing opens.
                                    if (isPaperOpen || isElecOpen) {
                                        new WebActivity.Build(String.format("https://www.storage.example/custodyPaperTestify/applyCertficate.htm?evidIds=%s", ids), "保管证书出证")
                                                .addToken()
                                                .show(activity, true);
                                    } else {
                                        ToastUtils.showShortToastText("公证处尚未配置保管证书收费配置，无法出证");
                                    }
                                }
                            });
                }

                dismissDialog();
                break;
            case R.id.apply_page:
                // In startApply the second argument is isElec, so false means paper and true means
                // electronic. Both calls ask for the evidence-type check.
                startApply(activity, false, true);
                dismissDialog();
                break;
            case R.id.apply_electroic:
                startApply(activity, true, true);
                dismissDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by isShowing, so it is harmless after the user has already closed the sheet or when
     * openDownload's instance never built a dialog.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * checkType false skips checkEvidType, as openDownload does. A single record goes to
     * openLetter. A batch goes to openPaperLetter for both letter kinds, with the unpaid count for
     * the chosen kind.
     */
    private void startApply(BaseActivity activity, boolean isElec, boolean checkType) {
        if (checkType) {
            if (!checkEvidType(activity)) return;
        }
        if (evid != null) {
            openLetter(activity, isElec, evid, url, duration, requestCode);
        } else {
            String ids = joinEvidIds();
            openPaperLetter(activity, isElec, isElec ? unElecPay : unPaperPay, ids);
        }
    }

    /**
     * Chains two or three requests before anything is shown. The business tips request gives
     * testifyOpen. A batch also needs batchApplyVoucher for the unpaid counts and custodian type,
     * while a single record takes custodianType from the bean itself.
     */
    private void loadPrices(final Activity activity) {
        UiActions.fetchBizTips(activity, new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject m) {
                boolean testifyOpen = getJsonBoolean(m, "testifyOpen");
                // App.getUser() is called without a null check here.
                boolean needRealName = !App.getUser().isPrefessionalUser();

                if (evid == null) {
                    String ids = joinEvidIds();
                    RetrofitClient.getService(EvidApi.class)
                            .batchApplyVoucher(ids)
                            .compose(RetrofitClient.getTransformer())
                            .subscribe(new ResponseObserver<JsonObject>() {
                                @Override
                                public void onSuccess(JsonObject m1) {
                                    unPaperPay = getJsonInt(m1, "unPaperPay");
                                    unElecPay = getJsonInt(m1, "unElecPay");
                                    int curCustodianType = getJsonInt(m1, "custodianType");
                                    showDialog(activity, testifyOpen, needRealName, curCustodianType);
                                }

                                @Override
                                public void showError(int errorCode, String message) {
                                    // Error code 95 still opens the menu, but with custodian type
                                    // 0, so both letter options and help are hidden. Every other
                                    // error falls back to the observer's default handling and no
                                    // menu appears.
                                    if (errorCode == 95) {
                                        showDialog(activity, testifyOpen, needRealName, 0);
                                    } else {
                                        super.showError(errorCode, message);
                                    }
                                }
                            });
                } else {
                    showDialog(activity, testifyOpen, needRealName, evid.custodianType);
                }
            }
        });
    }

    /**
     * Runs only if checkAuthority passes. The instance is created inside the real-name callback,
     * so nothing is built when that check never calls back.
     */
    public static void show(Activity context, EvidBean evidBean, String url, String duration, int requestCode) {
        if (checkAuthority(context)) {
            UiActions.checkRealName(() ->
                    showInternal(evidBean, url, duration, requestCode, context));
        }
    }

    private static void showInternal(EvidBean evidBean, String url, String duration, int requestCode, Activity context) {
        CertificateDialog dialog = new CertificateDialog();
        dialog.setArgs(evidBean, url, duration, requestCode)
                .loadPrices(context);
    }

    public static void showBatch(Activity context, EvidBean[] evidBeen) {
        if (checkAuthority(context)) {
            UiActions.checkRealName(() ->
                    showBatchInternal(evidBeen, context));
        }
    }

    private static void showBatchInternal(EvidBean[] evidBeen, Activity context) {
        CertificateDialog dialog = new CertificateDialog();
        dialog.setEvids(evidBeen)
                .loadPrices(context);
    }

    /**
     * Parses an "&"-separated string. For example, "id=42&page=0" gives evidId "42" and electronic
     * mode, while "page=1" or no page item leaves paper mode. If no "id=" item is present, evidId
     * stays empty.
     */
    public static void openDownload(final BaseActivity activity, String append) {
        String evidId = "";
        boolean isElec = false;
        final String[] items = append.split("&");
        for (String item : items) {
            if (item.startsWith("id=")) {
                evidId = item.substring(3);
            } else if ("page=0".equals(item)) {
                isElec = true;
            }
        }

        AppLogger.debug(evidId, isElec);
        final boolean isElec1 = isElec;
        // This download URL, with the user's token embedded, is what the letter screens later
        // receive as url.
        final String downloadUrl = String.format("%s/evid/download.action?evidId=%s&token=%s",
                "https://api.storage.example", evidId, App.getUser().token);
        RetrofitClient.getService(EvidApi.class)
                .getEvidDetail(evidId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<EvidBean>() {
                    @Override
                    public void onStart() {
                        activity.showProgress("数据获取中。。。");
                    }

                    @Override
                    public void onSuccess(EvidBean evidBean) {
                        CertificateDialog dialog = new CertificateDialog();
                        // Request code 1 and the fetched record's duration are fixed here.
                        // startApply is called without the type check and without a dialog ever
                        // being shown.
                        dialog.setArgs(evidBean, downloadUrl, evidBean.duration, 1)
                                .startApply(activity, isElec1, false);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissProgress();
                    }
                });
    }

    /**
     * Returns false and informs the user in two cases. One is when EvidenceUploader.isSupported()
     * is true. The other is when the user is missing or function authority 8008 is not open, which
     * shows a notice naming the user's organisation.
     */
    private static boolean checkAuthority(Activity activity) {
        if (EvidenceUploader.isSupported()) {
            ToastUtils.showShortToastText("该版本不支持该操作，请在PC上操作");
            return false;
        }

        UserBean user = App.getUser();
        boolean isOpened = user != null && user.isFunctionAuthorityOpen(8008);
        if (isOpened) {
            return true;
        }

        // Falls back to a generic label when there is no user or no organisation info.
        String notaryName = (user == null || user.orgInfo == null) ? "公证处" : user.orgInfo.orgName;
        final String content = String.format(activity.getString(R.string.notary_not_open_letter), notaryName);
        new CommonDialogBuilder()
                .setTitle("提示")
                .setContent(content)
                .setSingleButton(null, null)
                .show(activity);
        return false;
    }

    /**
     * Prefixes every id with a comma and drops the first character. For example, ids "a" and "b"
     * give ",a,b" and then "a,b". This needs evids to be set.
     */
    private String joinEvidIds() {
        StringBuilder sb = new StringBuilder();
        for (EvidBean evid : evids) {
            sb.append(',').append(evid.evidId);
        }

        return sb.substring(1);
    }

    /**
     * Only evidence types 1 and 5 may apply for a letter. In a batch the loop stops at the first
     * other type, so types 1, 5, 3 end invalid and show the notice dialog.
     */
    private boolean checkEvidType(BaseActivity context) {
        boolean validType = false;
        if (evid == null) {
            for (EvidBean evid : evids) {
                validType = evid.evidType == 1 || evid.evidType == 5;
                if (!validType) {
                    break;
                }
            }
        } else {
            validType = evid.evidType == 1 || evid.evidType == 5;
        }

        if (!validType) {
            new CommonDialogBuilder()
                    .setContent("只有网页取证、手机拍照类型的证据才可申请保管函，请悉知。")
                    .setSingleButton("我知道了", null).show(context);
        }
        return validType;
    }

    /**
     * Type 0 serves as "not seen yet". For example, types 3, 3, 4 pass the first two items and
     * fail at the third with a toast. A single record is always accepted.
     */
    private boolean checkSameType() {
        if (evid != null) {
            return true;
        }

        int evidType = 0;
        for (EvidBean it : evids) {
            if (evidType == 0) {
                evidType = it.evidType;
            } else if (evidType != it.evidType) {
                ToastUtils.showLongToastText("请选择相同的证据类型");
                return false;
            }
        }

        return true;
    }

    /**
     * An unpaid count of 0 stops the flow before any request. The progress indicator is shown
     * before requestVoucher and cleared in onFinish.
     */
    private void openPaperLetter(final BaseActivity activity, final boolean isElec, final int unpaidCount, final String ids) {
        if (unpaidCount == 0) {
            ToastUtils.showShortToastText("当前选中的证据已购买或处于待审核");
            return;
        }
        activity.showProgress("请稍后...");
        requestVoucher(isElec, ids, new ResponseObserver<VoucherDetailBean>() {
            @Override
            public void onSuccess(VoucherDetailBean vo) {
                // An electronic letter whose isApply is "1" is already bought, so only a toast
                // appears. A paper letter proceeds only while orderStatus is 0, and any other
                // status means it is under review.
                if (isElec) {
                    if ("1".equals(vo.isApply)) {
                        ToastUtils.showShortToastText("当前选中的证据已购买电子保管函");
                    } else {
                        EvidLetterActivity.start(activity, vo, unpaidCount, ids);
                    }
                } else {
                    if (vo.orderStatus == 0) {
                        EvidLetterActivity.start(activity, vo, unpaidCount, ids);
                    } else {
                        ToastUtils.showShortToastText("当前选中的证据其纸质保管函处于审核状态");
                    }
                }
            }

            @Override
            public void onFinish() {
                activity.dismissProgress();
            }
        });
    }

    /**
     * Unlike the batch path, existing orders open the status screen instead of a toast. No
     * progress indicator is shown here.
     */
    private void openLetter(final BaseActivity activity, final boolean isElec, final EvidBean evid, final String url, final String duration, final int requestCode) {
        requestVoucher(isElec, evid.evidId, new ResponseObserver<VoucherDetailBean>() {
            @Override
            public void onSuccess(VoucherDetailBean vo) {
                if (isElec) {
                    if ("1".equals(vo.isApply)) {
                        // orderStatus is forced to 2 for an already applied electronic letter
                        // before the status screen opens.
                        vo.orderStatus = 2;
                        EvidLetterStatusActivity.start(activity, evid, vo, url, duration, requestCode);
                    } else {
                        EvidLetterActivity.start(activity, evid, vo, url, duration, requestCode);
                    }
                } else {
                    if (vo.orderStatus == 0) {
                        EvidLetterActivity.start(activity, evid, vo, url, duration, requestCode);
                    } else {
                        EvidLetterStatusActivity.start(activity, evid, vo, url, duration, requestCode);
                    }
                }
            }
        });
    }

    /**
     * Picks the electronic or paper endpoint and maps its JSON into a VoucherDetailBean. The
     * bean's curCustodianType is set to 2 or 1, matching the numbering in showDialog.
     */
    private void requestVoucher(final boolean isElec, String ids, ResponseObserver<VoucherDetailBean> observer) {
        (isElec ?
                RetrofitClient.getService(EvidApi.class)
                        .getElectronVoucher(ids) :
                RetrofitClient.getService(EvidApi.class)
                        .getVoucher(ids))
                .map(ResponseObserver.mapResponse(new Function<JsonObject, VoucherDetailBean>() {
            @Override
            public VoucherDetailBean apply(JsonObject m) throws Exception {
                if (isElec) {
                    VoucherDetailBean vo = new VoucherDetailBean();
                    vo.isOpen = ResponseObserver.getJsonBoolean(m, "isOpen");
                    vo.unitPrice = ResponseObserver.getJsonDouble(m, "electronPrice");
                    vo.curCustodianType = 2;//电子保管函
                    vo.isApply = ResponseObserver.getJsonString(m, "isApply");
                    return vo;
                } else {
                    int orderStatus = ResponseObserver.getJsonInt(m, "orderStatus");
                    // The paper response nests the bean fields under "describe". Gson builds the
                    // bean from that object, and the top-level flags and orderStatus are then
                    // copied over it.
                    VoucherDetailBean vo = new Gson().fromJson(m.get("describe"), VoucherDetailBean.class);
                    vo.isAllowVoucher = ResponseObserver.getJsonInt(m, "isAllowVoucher");
                    vo.isOpen = ResponseObserver.getJsonBoolean(m, "isOpen");
                    vo.orderStatus = orderStatus;
                    vo.curCustodianType = 1;//纸质保管函
                    return vo;
                }
            }
        }))
                .compose(RetrofitClient.getTransformer())
                .subscribe(observer);
    }
}
