/*
 * Shows the outcome of an electronic custody letter request, picking one of three layouts from the
 * voucher's orderStatus: 1 waiting, 2 passed, 3 refused. start packs an EvidBean, a
 * VoucherDetailBean and two strings into the intent. initViews reads the two beans back, and
 * showVoucherStatus fills the views, calling showAddress and showOrderInfo or showRejectReason for
 * the matching state. The retry and continue buttons forward the same extras to EvidLetterActivity
 * under REQUEST_CODE_LETTER_STATUS. When that flow returns RESULT_OK, this screen passes RESULT_OK
 * to its own caller and closes.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.web.MediaActivity;
import com.telrevex.cloud.widget.ScaleImageView;

/**
 * 电子保管函申请后展示的状态：审核中、通过、被拒
 */
public class EvidLetterStatusActivity extends BaseActivity {

    @BindView(R.id.layoutRefuse)
    View layoutRefuse;

    @BindView(R.id.tvStatusTips)
    TextView tvStatusTips;
    @BindView(R.id.layoutWaiting)
    View layoutWaiting;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.tvOrderInfo)
    TextView tvOrderInfo;
    @BindView(R.id.tvShowVoucher)
    TextView tvShowVoucher;
    @BindView(R.id.layoutPass)
    View layoutPass;

    @BindView(R.id.tvRefuseContent)
    TextView tvRefuseContent;

    @BindView(R.id.tvLetterTips)
    TextView tvLetterTips;
    @BindView(R.id.ivLetterStatus)
    ImageView ivLetterStatus;
    @BindView(R.id.ivLetter)
    ScaleImageView ivLetter;
    @BindView(R.id.btnRetry)
    Button btnRetry;
    @BindView(R.id.btnContinue)
    Button btnContinue;
    @BindView(R.id.layoutStatus)
    View layoutStatus;

    /**
     * Both beans are read in initViews from the "EvidBean" and "AddressBean" extras. evid supplies
     * the letter image URL and the storage term, and voucher supplies the order state, price and
     * mailing details.
     */
    EvidBean evid;
    VoucherDetailBean voucher;

    /**
     * Request code for EvidLetterActivity; onActivityResult matches it to pass a success result
     * back up to this screen's caller.
     */
    static final int REQUEST_CODE_LETTER_STATUS = 23;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_letter_status_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent i = getIntent();

        evid = (EvidBean) i.getSerializableExtra("EvidBean");

        voucher = (VoucherDetailBean) i.getSerializableExtra("AddressBean");

        tvRefuseContent.setMovementMethod(ScrollingMovementMethod.getInstance());//可滚动

        showVoucherStatus();
    }

    private void showVoucherStatus() {

        // Without a voucher, no visibility or text is changed, so the screen keeps what the layout
        // file shows by default.
        if (voucher == null) {
            return;
        }

        // The three layouts are toggled by equality checks, so exactly one shows for status 1, 2
        // or 3 and none shows for any other value. tvShowVoucher depends only on isAllowVoucher.
        tvShowVoucher.setVisibility(voucher.isAllowVoucher() ? View.VISIBLE : View.GONE);
        // 等待审核
        layoutWaiting.setVisibility(voucher.orderStatus == 1 ? View.VISIBLE : View.GONE);
        // 拒绝
        layoutRefuse.setVisibility(voucher.orderStatus == 3 ? View.VISIBLE : View.GONE);
        // 通过
        layoutPass.setVisibility(voucher.orderStatus == 2 ? View.VISIBLE : View.GONE);

        // A status other than 1, 2 or 3 matches no case and leaves the texts and images unset.
        switch (voucher.orderStatus) {
            case 1:
                tvStatusTips.setText(R.string.letter_status_waiting);
                showAddress();
                showOrderInfo();
                break;

            case 3: {
                String tip = getString(R.string.letter_status_refuse);
                SpannableString ss = new SpannableString(tip);
                // Characters from index 14 to the end of the refusal string render at 0.8 times
                // the normal size. The string resource must therefore be at least 14 characters
                // long, or setSpan throws.
                ss.setSpan(new RelativeSizeSpan(0.8f), 14, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvStatusTips.setText(ss);
                ivLetterStatus.setImageResource(R.mipmap.letter_status_refuse);

                showRejectReason();
                break;
            }

            case 2:
                // In the passed state the status banner is hidden and the letter image is loaded
                // from evid.letterOfCreditUrl instead.
                getToolBar().setTitle("电子保管函");
                layoutStatus.setVisibility(View.GONE);
                ImageLoader.load(self(), ivLetter, evid.letterOfCreditUrl);

                if (!evid.isShowRemain()) {
                    tvLetterTips.setVisibility(View.GONE);
                } else {
                    // An ended term uses the fixed evid_term_end text. Otherwise storageRemain is
                    // turned into a string and fills the near-end format, so storageRemain 15
                    // inserts "15".
                    String tip = evid.isStorageEnd() ? getString(R.string.evid_term_end) :
                            String.format(getString(R.string.evid_term_near_end),
                                    String.valueOf(evid.storageRemain));
                    tvLetterTips.setText(tip);
                }

                // For curCustodianType 2, the tip chosen above is replaced by a fixed message in
                // the same ended or remaining-days forms, and the paper-letter tips and continue
                // button are hidden. tvLetterTips keeps the visibility set above.
                if (voucher.curCustodianType == 2) {

                    String tip = evid.isStorageEnd() ? "提示：您的存证已到期，建议延长证据存证年限"
                            : String.format("提示：您的存证还有 %s 天将到期，建议延长证据存证年限",
                            String.valueOf(evid.storageRemain));
                    tvLetterTips.setText(tip);

                    findViewById(R.id.tv_paper_pass_tips).setVisibility(View.GONE);
                    btnContinue.setVisibility(View.GONE);
                }
                break;
        }

    }

    private void showRejectReason() {
        // 拒绝原因，允许滚动
        tvRefuseContent.setText(voucher.rejectReason);
    }

    private void showOrderInfo() {
        // The total is computed here as unitPrice times copies; for example, unitPrice 30 and
        // copies 2 show a total of 60.
        tvOrderInfo.setText(String.format(getString(R.string.letter_status_info),
                voucher.orderNum, String.valueOf(voucher.unitPrice), voucher.copies,
                String.valueOf(voucher.unitPrice * voucher.copies), voucher.createTime));
    }

    private void showAddress() {
        // When a post address is present, it takes the area slot and the detail slot gets an empty
        // string, so the format's four placeholders are filled in both cases.
        boolean hasPostAddress = !TextUtils.isEmpty(voucher.postAddress);
        String address = String.format(getString(R.string.letter_status_address),
                voucher.addressee,
                voucher.contact,
                hasPostAddress ? voucher.postAddress : voucher.getAreas(),
                hasPostAddress ? "" : voucher.detail);
        tvAddress.setText(address);
    }

    @OnClick({R.id.btnContinue, R.id.btnRetry, R.id.tvShowVoucher})
    void onClick(View view) {

        switch (view.getId()) {

            // Retry after a refusal and continue after approval both reopen EvidLetterActivity
            // with the extras this screen was started with, plus the current voucher.
            case R.id.btnContinue:
            case R.id.btnRetry:
                // 继续保管
                Intent i = getIntent();
                EvidLetterActivity.start(this,

                        (EvidBean) i.getSerializableExtra("EvidBean"),
                        voucher,
                        i.getStringExtra("DownloadUrl"),
                        i.getStringExtra("Duration"),

                        REQUEST_CODE_LETTER_STATUS);
                break;

            case R.id.tvShowVoucher:
                MediaActivity.start(this, evid.letterOfCreditUrl);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the EvidLetterActivity flow closes this screen and reports
        // RESULT_OK to its caller; any other result leaves it open.
        if (requestCode == REQUEST_CODE_LETTER_STATUS && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    /**
     * The address parameter is stored under "AddressBean" and read back as the voucher. url and
     * duration are not shown here, but they are carried so onClick can forward them.
     */
    public static void start(Activity activity, EvidBean evid, VoucherDetailBean address,
                             String url, String duration, int requestCode) {
        Intent i = new Intent(activity, EvidLetterStatusActivity.class);
        i.putExtra("EvidBean", evid);
        i.putExtra("AddressBean", address);
        i.putExtra("DownloadUrl", url);
        i.putExtra("Duration", duration);

        activity.startActivityForResult(i, requestCode);
    }
}
