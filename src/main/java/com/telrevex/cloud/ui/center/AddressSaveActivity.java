/*
 * Form for entering or editing one delivery address: recipient name, phone, an area chosen in
 * AreaSelectedActivity, street detail, and an agreement toggle. When started with an AddressBean
 * extra, the fields are prefilled and that same bean is updated. Otherwise a new bean is built,
 * and the phone defaults to the logged-in user's mobile. The save button stays disabled until all
 * four fields are non-empty and the toggle is selected. A successful save returns the bean, with
 * its server postId, to the caller.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

@Deprecated
public class AddressSaveActivity extends BaseActivity {
    @BindView(R.id.etReceiptName)
    EditText etReceiptName;
    @BindView(R.id.etReceiptNum)
    EditText etReceiptNum;
    @BindView(R.id.tvReceiptArea)
    TextView tvReceiptArea;
    @BindView(R.id.etReceiptAddress)
    EditText etReceiptAddress;
    @BindView(R.id.ivAgree)
    ImageView ivAgree;
    @BindView(R.id.btnSaveAddress)
    Button btnSaveAddress;

    /**
     * Address being edited, or null for a new one; saveAddress writes the form values into this
     * same object.
     */
    VoucherDetailBean addressBean;

    @OnClick({R.id.ivAgree, R.id.layoutArea, R.id.btnSaveAddress})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutArea: {
                ViewUtil.startActivityForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            }
            case R.id.ivAgree: {
                // The toggle's selected state is the agreement flag that updateSaveButton checks.
                ivAgree.setSelected(!ivAgree.isSelected());
                updateSaveButton();
                break;
            }
            case R.id.btnSaveAddress: {
                String phone = etReceiptNum.getText().toString();
                // The button is enabled by any non-empty phone, so its format is checked here
                // before saving.
                if (AppUtils.isMobile(phone)) {
                    saveAddress();
                } else {
                    ToastUtils.showShortToastText("请输入正确手机号");
                }
                break;
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        addressBean = (VoucherDetailBean) getIntent().getSerializableExtra("AddressBean");

        fillFields();

        // Each watcher carries its field id. Only the name field gets whitespace stripping, while
        // all three re-evaluate the save button.
        etReceiptName.addTextChangedListener(createTextWatcher(R.id.etReceiptName));
        etReceiptNum.addTextChangedListener(createTextWatcher(R.id.etReceiptNum));
        etReceiptAddress.addTextChangedListener(createTextWatcher(R.id.etReceiptAddress));

        // Sets the initial button state from the prefilled fields.
        updateSaveButton();
    }

    private void saveAddress() {
        VoucherDetailBean address = addressBean == null ? new VoucherDetailBean() : addressBean;
        address.setArea(tvReceiptArea.getText().toString());
        address.addressee = etReceiptName.getText().toString();
        address.contact = etReceiptNum.getText().toString();
        address.detail = etReceiptAddress.getText().toString();

        EvidApi api = RetrofitClient.getService(EvidApi.class);
        // For a new address postId is still unset here; the postId from the response is stored on
        // success.
        api.saveVoucherAddress(address.addressee, address.contact, address.province,
                address.city, address.area, address.detail, address.postId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        ToastUtils.showShortToastText("保存成功");
                        address.postId = getJsonString(jsonObject, "postId");

                        Intent data = new Intent();
                        data.putExtra("AddressBean", address);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    private void fillFields() {
        VoucherDetailBean address = addressBean;
        if (address == null) {
            UserBean user = App.getUser();
            etReceiptNum.setText(user != null ? user.mobile : "");
        } else {
            etReceiptName.setText(address.addressee);
            etReceiptNum.setText(addressBean.contact);
            etReceiptAddress.setText(addressBean.detail);
            tvReceiptArea.setText(addressBean.getAreas());
        }
    }

    private TextWatcher createTextWatcher(final int id) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips whitespace from the name as it is typed and puts the cursor at the end of
                // the new text. The text is rewritten only when stripping changed it, which keeps
                // the nested setText call from rewriting it again.
                if (id == R.id.etReceiptName) {
                    String text = etReceiptName.getText().toString();
                    String newText = AppUtils.removeWhitespace(text);
                    if (!text.equals(newText)) {
                        etReceiptName.setText(newText);
                        // Skipped for empty text, where there is no later cursor position.
                        if (newText.length() > 0) {
                            etReceiptName.setSelection(newText.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        };
    }

    private void updateSaveButton() {
        // Disabled if any of the four texts is empty or the agreement toggle is off. Example: all
        // fields filled but the toggle unselected leaves the button disabled.
        boolean disable = TextUtils.isEmpty(etReceiptName.getText().toString())
                || TextUtils.isEmpty(etReceiptNum.getText().toString())
                || TextUtils.isEmpty(tvReceiptArea.getText().toString())
                || TextUtils.isEmpty(etReceiptAddress.getText().toString())
                || !ivAgree.isSelected();
        btnSaveAddress.setEnabled(!disable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled area picker returns early, before any extras are read from the data intent.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AREA:
                // The picker returns the chosen area as one string under the area extra.
                String area = data.getStringExtra("area");
                tvReceiptArea.setText(area);
                updateSaveButton();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.address_save_activity;
    }

    /**
     * Launches the form for a result. Pass a null bean to create a new address; the saved bean
     * comes back under AddressBean.
     */
    public static void start(Activity activity, VoucherDetailBean bean, int requestCode) {
        Intent intent = new Intent(activity, AddressSaveActivity.class);
        intent.putExtra("AddressBean", bean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Request code for the area picker, matched in onActivityResult.
     */
    static final int REQUEST_AREA = 23;
}
