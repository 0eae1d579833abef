/*
 * Lets a user change the organisation contact's name and mobile number. initViews pre-fills the
 * name from the intent, shows the current account and loads an image code. The code button
 * validates the phone and image code, then requests an SMS code. The save button validates the
 * whole form before submitting. A successful submit returns the new phone and contact to the
 * caller as the activity result and closes the screen.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

/**
 * 修改企业联系人信息
 * <p>
 */

public class OrgContactChangeActivity extends BaseActivity {

    @BindView(R.id.tv_account) TextView tvAccountTips;
    @BindView(R.id.edit_view_password) EditText etPassword;
    @BindView(R.id.edit_text_name) EditText etContact;
    @BindView(R.id.edit_text_num) EditText etNum;
    @BindView(R.id.edit_text_phonecode) EditText etPhoneCode;
    @BindView(R.id.countdown_phone_code) CountdownTextView btnCode;
    @BindView(R.id.button_save) Button btnSave;
    @BindView(R.id.imageCodeView) ImageCodeView imageCodeView;

    /**
     * Holds the phone number passed in as "orgContactNum", and validatePhone rejects entering this
     * same number. When the extra is absent the field is null and never matches.
     */
    private String existingPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.org_contact_change_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String contact = getIntent().getStringExtra("orgContact");
        existingPhone = getIntent().getStringExtra("orgContactNum");
        etContact.setText(contact);
        UserBean user = App.getUser();
        if (user != null) {
            tvAccountTips.setText(String.format("当前账号：%s", user.userAccount));
        }

        ViewUtil.setRipple((View) btnSave);

        // An image code key is needed before an SMS code can be requested, so loading starts as
        // soon as the screen opens.
        imageCodeView.refreshCode();
    }

    @OnClick({R.id.button_save, R.id.countdown_phone_code}) void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:
                if (validateForm()) {
                    submitChange();
                }
                break;
            case R.id.countdown_phone_code:
                if (validatePhone()) {
                    sendPhoneCode(etNum.getText().toString());
                }
                break;
        }
    }

    /**
     * Checks run in order, and the || chain stops at the first failure, so each tap shows at most
     * one message. The phone and image-code checks are reused from validatePhone, which means a
     * save attempt can also refresh the image code.
     */
    private boolean validateForm() {
        String password = etPassword.getText().toString();
        if (ToastUtils.showIfTrue(TextUtils.isEmpty(password), "请输入密码")
                || ToastUtils.showIfTrue(!AppUtils.isLetterDigitMixed(password), "密码请输入6-16位数字、英文（区分大小写）的组合")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(etContact.getText().toString()), "请输入联系人姓名")
                || !validatePhone()
                || ToastUtils.showIfTrue(TextUtils.isEmpty(etPhoneCode.getText().toString()), "请输入短信验证码")) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when every check passes. Beyond the format checks, the number must differ
     * from existingPhone, and an image code must be both loaded and typed, because the SMS request
     * sends the key and the code.
     */
    private boolean validatePhone() {
        String phone = etNum.getText().toString();
        boolean b = ToastUtils.showIfTrue(TextUtils.isEmpty(phone), "请输入手机号")
                || ToastUtils.showIfTrue(!AppUtils.isMobile(phone), "请正确输入手机号")
                || ToastUtils.showIfTrue(phone.equals(existingPhone), "手机号已存在")
                || ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码");

        // Reload the image code if it failed to load
        if (!imageCodeView.hasImageCodeKey()) {
            // This runs even when an earlier check already failed, so a missing key is retried on
            // any tap.
            imageCodeView.refreshCode();
        }
        return !b;
    }

    private void sendPhoneCode(String phone) {
        showProgress("请稍后");
        // Disabled before the request so repeated taps can't send more codes while one is pending.
        // Only the error path turns it back on; on success the countdown takes over.
        btnCode.setEnabled(false);
        RetrofitClient.getService(ApiService2.class)
                .sendMobileCode(phone, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.showShortToastText("验证码发送成功");
                        btnCode.startCountdown();
                    }

                    @Override
                    public void showError(int errorCode, String msg) {
                        super.showError(errorCode, msg);
                        btnCode.setEnabled(true);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }

    private void submitChange() {
        // Stays disabled until the request finishes, so the form can't be submitted twice at once.
        btnSave.setEnabled(false);
        showProgress("请稍后...");

        // The value from CryptoUtil.encrypt is sent, never the raw text typed.
        String password = CryptoUtil.encrypt(etPassword.getText().toString());

        // Captured as final locals, so the result returned on success holds the submitted values
        // even if the fields are edited while the request runs.
        final String phone = etNum.getText().toString();
        final String contact = etContact.getText().toString();
        RetrofitClient.getService(UserApi.class)
                .changeContactPhone(contact, password, phone, etPhoneCode.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissProgress();
                        btnSave.setEnabled(true);
                        ToastUtils.showShortToastText("手机号已更新");

                        Intent data1 = new Intent();
                        data1.putExtra("orgContactNum", phone);
                        data1.putExtra("orgContact", contact);
                        // The caller receives the new phone and contact under the same keys it
                        // passed in.
                        setResult(RESULT_OK, data1);
                        // Closes the screen through the normal back path, carrying the result set
                        // just above.
                        onBackPressed();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnSave.setEnabled(true);
                        dismissProgress();
                    }
                });
    }

}
