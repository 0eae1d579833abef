/*
 * Runs a two-step password reset for an organisation account. A tap on the countdown view checks
 * the account, the contact and the picture code, then asks the server to send a verification code.
 * A tap on finish repeats those checks, also checks the code and both password fields, encrypts
 * the new password and submits it. Both flows read the same bound input views, and the send
 * request also carries the ImageCodeView's key and typed text. When the submit succeeds, the
 * server's message is shown and RootActivity opens the login screen.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.CryptoUtil;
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

public class ForgetPswOrgActivity extends BaseActivity {
    @BindView(R.id.edit_text_org)
    EditText etAccount;
    @BindView(R.id.edit_text_num)
    EditText etPhone;
    @BindView(R.id.edit_text_phonecode)
    EditText etCode;
    @BindView(R.id.edit_text_psw)
    EditText etNewPsw;
    @BindView(R.id.edit_text_confirm_psw)
    EditText etPswConfirm;
    @BindView(R.id.tv_countdown)
    CountdownTextView btnSendCode;
    @BindView(R.id.button_finish)
    Button btnForgetPsw;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.forget_psw_org_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Loads a picture code at start, because sending a code needs its key.
        imageCodeView.refreshCode();
    }

    @OnClick({R.id.button_finish, R.id.tv_countdown})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_finish:
                if (!checkSubmitInput()) return;
                // 密码加密提交
                btnForgetPsw.setEnabled(false);
                resetPassword();
                break;
            case R.id.tv_countdown:
                if (checkSendInput()) {
                    sendCode();
                }
                break;
        }
    }

    private void resetPassword() {
        // Only the new password is encrypted, while account, contact and code are sent as typed.
        // The confirm field is only compared on the device and is never sent.
        String newPswEncryped = CryptoUtil.encrypt(etNewPsw.getText().toString());
        showProgress("请稍后");
        RetrofitClient.getService(ApiService2.class).resetForgetPassword(etAccount.getText().toString(),
                etPhone.getText().toString(),
                etCode.getText().toString(), newPswEncryped)
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                dismissProgress();
                btnForgetPsw.setEnabled(true);
                // The toast text is taken from the response's "message" field.
                ToastUtils.showShortToastText(getJsonString(response, "message"));
                RootActivity.launch(ForgetPswOrgActivity.this, RootActivity.ACTION_LOGIN);
            }

            @Override
            public void onFinish() {
                btnForgetPsw.setEnabled(true);
                dismissProgress();
            }
        });
    }

    private void sendCode() {
        // Stays disabled while the request runs. On error it is re-enabled with a resend label,
        // and on success the countdown takes over.
        btnSendCode.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).sendForgetPwdCode(etAccount.getText().toString(),
                etPhone.getText().toString(),
                imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
                ToastUtils.showShortToastText("验证码已发送");
                btnSendCode.startCountdown();
            }

            @Override
            public void showError(int errCode, String errMsg) {
                super.showError(errCode, errMsg);
                btnSendCode.setText("重新发送");
                btnSendCode.setEnabled(true);
            }
        });
    }

    /**
     * 检查获取验证码输入
     */
    private boolean checkSendInput() {
        String contact = etPhone.getText().toString();

        // Each ToastUtils helper returns true for a failing check, and the || chain stops at the
        // first failure. The order is: account present, contact present, contact is a mobile
        // number or an email, picture key loaded, picture code typed.
        boolean input = ToastUtils.showIfEmpty(etAccount.getText().toString(), "请填写机构账号");
        if (input || // 未输入
                ToastUtils.showIfEmpty(contact, "请输入邮箱或手机号！") ||
                // 手机或邮箱不正确
                ToastUtils.showIfTrue(!(AppUtils.isMobile(contact) || AppUtils.isEmail(contact)),
                        "请输入正确的邮箱或手机号") ||
                ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试") ||
                ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码")) {
            input = true;
        }
        // Runs whatever the result above, so a picture that failed to load is fetched again and
        // the next tap can pass.
        if (!imageCodeView.hasImageCodeKey()) {
            imageCodeView.refreshCode();
        }
        return !input;
    }

    /**
     * 校验提交所有输入
     */
    private boolean checkSubmitInput() {
        // Reuses the send checks first, which may also refresh the picture. Then the code, the new
        // password and the confirmation must all be non-empty, and the format checks below run
        // only when all of these pass.
        boolean input = !checkSendInput() || ToastUtils.showIfEmpty(etCode.getText().toString(), "请输入验证码") ||
                ToastUtils.showIfEmpty(etNewPsw.getText().toString(), "请填写新密码") ||
                ToastUtils.showIfEmpty(etPswConfirm.getText().toString(), "请再次输入密码");
        if (input) return false;

        // The account is checked with every "@" removed, so "ab12@cd" is tested as "ab12cd". Next
        // the new password must mix letters and digits, and last both password entries must match.
        return !(ToastUtils.showIfTrue(!AppUtils.isLetterDigitMixed(etAccount.getText().toString().replace("@", "")), "机构账号错误") ||
                ToastUtils.showIfTrue(!AppUtils.isLetterDigitMixed(etNewPsw.getText().toString()), "请输入6-16位数字、英文（区分大小写）的组合") ||
                // 密码一致性判断
                ToastUtils.showIfTrue(!TextUtils.equals(etNewPsw.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致"));
    }
}
