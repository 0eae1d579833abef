/*
 * Resets an individual user's password by phone number. The get-code tap checks the phone and the
 * picture code, asks the server whether the number is registered, and only then requests an SMS
 * code signed with a timestamp. The finish tap runs the checks again and sends the phone and code
 * for the reset. The ImageCodeView supplies the key and text for the SMS request. Each button is
 * disabled while its request runs and is re-enabled in the error or finish callbacks.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;
import com.google.gson.JsonObject;

public class ForgetPswPersonActivity extends BaseActivity {
    @BindView(R.id.edit_text_num)
    EditText etPhone;
    @BindView(R.id.edit_text_phonecode)
    EditText etPhoneCode;
    @BindView(R.id.button_get_check_code)
    CountdownTextView btnCode;
    @BindView(R.id.button_finish)
    Button btnFinish;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.forget_psw_person_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        imageCodeView.refreshCode();
    }

    @OnClick({R.id.button_finish, R.id.button_get_check_code})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_finish:
                if (!checkCodeInput()) return;

                // Disabled before the request so repeated taps cannot submit twice; onFinish turns
                // it back on.
                btnFinish.setEnabled(false);
                resetPassword();
                break;
            case R.id.button_get_check_code:
                if (!checkPhoneInput()) return;

                // Disabled before the registration check. Each failing path below re-enables it,
                // and a sent code starts the countdown instead.
                btnCode.setEnabled(false);
                checkRegisteredThenSendCode();
                break;
        }
    }

    private void resetPassword() {
        showProgress("正在加载...");
        // Only the phone and the code are sent here.
        RetrofitClient.getService(ApiService2.class).resetPassword(etPhone.getText().toString(),
                etPhoneCode.getText().toString())
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                dismissProgress();

                ToastUtils.showShortToastText(getJsonString(data, "message"));

                RootActivity.launch(ForgetPswPersonActivity.this, RootActivity.ACTION_LOGIN);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
                btnFinish.setEnabled(true);
            }
        });
    }

    private void checkRegisteredThenSendCode() {
        // Read once and captured, so the number checked for registration is the same one the code
        // is sent to, even if the field changes meanwhile.
        final String contact = etPhone.getText().toString();
        // 1 先请求检査此手机号是否注册
        RetrofitClient.getService(ApiService2.class).checkMobileRegistered(contact)
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                String isReg = getJsonString(data, "isReg");
                // Only "0" in isReg leads to the code request; any other value ends in the
                // not-registered toast.
                if (TextUtils.equals("0", isReg)) {
                    // 已注册，可以发送验证码
                    requestSmsCode(contact);
                } else {
                    ToastUtils.showShortToastText("该手机尚未注册!");
                    btnCode.setEnabled(true);
                }
            }

            @Override
            public void showError(int errCode, String errMsg) {
                super.showError(errCode, errMsg);
                btnCode.setEnabled(true);
            }
        });
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode(String contact) {
        showProgress("请稍后");
        // A twelve-digit, minute-precision string from the device clock. The same value is both
        // sent and hashed, so both must come from this one call.
        String timestamp = TimeUtils.formatCurrentTime("yyyyMMddHHmm");
        // The sign is the MD5 of a fixed prefix followed by the timestamp, so it changes every
        // minute.
        String sign = CryptoUtil.md5("SIGN_SECRET_PLACEHOLDER" + timestamp);
        // The contact, timestamp and sign go together with the literal 0 and the picture key and
        // text.
        RetrofitClient.getService(ApiService2.class).sendRegisterCode(contact, timestamp, sign,
                0, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showShortToastText("验证码发送成功");
                btnCode.startCountdown();
            }

            @Override
            public void showError(int errCode, String errMsg) {
                super.showError(errCode, errMsg);
                btnCode.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgress();
            }
        });
    }

    /**
     * 检查获取验证码输入
     */
    private boolean checkPhoneInput() {
        String contact = etPhone.getText().toString();
        // Same short-circuit chain: empty number, not a mobile number, picture key missing,
        // picture code empty; the first failure stops the rest.
        boolean input = ToastUtils.showIfEmpty(contact, "请输入手机号码！") ||
                // 手机号码正确性
                ToastUtils.showIfTrue(!AppUtils.isMobile(contact), "手机号格式不正确！") ||
                ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试") ||
                ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        // Runs whatever the result above, so a picture that failed to load is fetched again before
        // the next tap.
        if (!imageCodeView.hasImageCodeKey()) {
            imageCodeView.refreshCode();
        }
        return !input;
    }

    /**
     * 校验提交所有输入
     */
    private boolean checkCodeInput() {
        // The phone checks run first and may refresh the picture code.
        boolean input = checkPhoneInput();
        String code = etPhoneCode.getText().toString();
        // && skips the code check when the phone checks fail. The code must be at least four
        // characters, all of them digits: "1234" and "123456" pass, while "123" and "12a4" fail.
        return input && !(ToastUtils.showIfTrue(code.length() < 4 || !code.matches("[0-9]+"), "请检查验证码输入"));
    }
}
