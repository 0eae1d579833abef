/*
 * Lets a user with an unactivated account activate it by entering an SMS code and a new password,
 * then signs the user in. The user's mobile, account, id and type arrive as intent extras, which
 * start() puts in. A tap on the code button first checks the image captcha and then requests the
 * SMS code. A tap on activate checks the whole form and posts the activation with the encrypted
 * password. A successful activation chains into a login with the same encrypted password. A login
 * success hands the result to LoginActivity, while a login failure opens the root screen; either
 * path finishes this screen.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

/**
 * 账号激活
 */
public class ActivationAccountActivity extends BaseActivity {
    @BindView(R.id.text_view_hint)
    TextView tvHint;
    @BindView(R.id.edit_text_phonecode)
    TextView etCode;
    @BindView(R.id.countdown_phone_code)
    CountdownTextView btnCode;
    @BindView(R.id.edit_text_psw_new)
    TextView etPswNew;
    @BindView(R.id.edit_text_psw_confirm)
    TextView etPswConfirm;
    @BindView(R.id.button_activate)
    Button btnActivate;
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    private UserBean user;

    @Override
    protected int getLayoutId() {
        return R.layout.activation_account_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The UserBean is rebuilt from the intent extras rather than passed whole, so only these
        // four fields are set.
        user = new UserBean();
        user.mobile = getIntent().getStringExtra("mobile");
        user.userAccount = getIntent().getStringExtra("account");
        user.userId = getIntent().getStringExtra("userId");
        // When no user type was passed, the default of 4 is used for the later login.
        user.userType = getIntent().getIntExtra("userType", 4);
        String hint = String.format("提示：您的账号还未激活。短信验证码将会发送到：%s，请正确填写验证码以激活账号。", user.mobile);
        tvHint.setText(hint);

        // Loads a captcha when the screen opens, so the user can type it before requesting an SMS
        // code.
        imageCodeView.refreshCode();
    }

    @OnClick({R.id.button_activate, R.id.countdown_phone_code})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_activate:
                if (validateActivationForm()) {
                    doActivate();
                }
                break;
            case R.id.countdown_phone_code:
                // An SMS code is requested only when a mobile number was passed and the captcha
                // checks pass.
                if (user != null && !TextUtils.isEmpty(user.mobile) && validateImageCode()) {
                    sendPhoneCode(user.mobile);
                }
                break;
        }
    }

    // 校验图片验证码
    private boolean validateImageCode() {
        // If the captcha key has not loaded, one more fetch is started before the key is checked
        // again below.
        if (!imageCodeView.hasImageCodeKey()) {
            imageCodeView.refreshCode();
        }
        // Each showIfTrue call shows its message when the condition holds. A true result is
        // negated, so the check fails on a missing key or an empty captcha.
        return !ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
                && !ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码");
    }

    private boolean validateActivationForm() {
        // Short-circuiting means only the first failing check shows its message. The checks run in
        // order: captcha, SMS code, password present, password format, confirmation present, then
        // passwords equal.
        return validateImageCode() && !(
                ToastUtils.showIfTrue(TextUtils.isEmpty(etCode.getText().toString()), "请输入短信验证码")
                        || ToastUtils.showIfTrue(TextUtils.isEmpty(etPswNew.getText().toString()), "请填写新密码")
                        || ToastUtils.showIfTrue(!AppUtils.isLetterDigitMixed(etPswNew.getText().toString()), "请输入6-16位数字、英文（区分大小写）的组合")
                        || ToastUtils.showIfTrue(TextUtils.isEmpty(etPswConfirm.getText().toString()), "请再次输入密码")
                        || ToastUtils.showIfTrue(!TextUtils.equals(etPswNew.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致")
        );
    }

    private void doActivate() {
        showProgress("请稍后...");
        btnActivate.setEnabled(false);
        // The same encrypted string is sent both for activation and for the follow-up login, so it
        // is computed once and captured.
        final String encryptedPsw = CryptoUtil.encrypt(etPswNew.getText().toString());
        RetrofitClient.getService(ApiService2.class)
                .activateSubAccount(user.userId, user.mobile, etCode.getText().toString(), encryptedPsw)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        dismissProgress();
                        ToastUtils.showShortToastText("激活成功");
                        // Progress is dismissed here, and loginAfterActivate then shows its own
                        // progress dialog.
                        loginAfterActivate(user.userAccount, encryptedPsw);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The activate button is re-enabled when the request finishes, as well as
                        // after a success.
                        btnActivate.setEnabled(true);
                        dismissProgress();
                    }
                });
    }

    private void loginAfterActivate(final String account, final String encryptedPsw) {
        showProgress("登录中...");
        RetrofitClient.getService(ApiService2.class)
                .login(account, encryptedPsw, user.userType)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean result) {
                        dismissProgress();

                        // The flag is forced to true on the login result before it is passed to
                        // the shared login handler.
                        result.registerToRealName = true;

                        LoginActivity.handleLoginResult(self(), account, encryptedPsw, result);
                        finish();
                    }

                    @Override
                    public void showError(int code, String message) {
                        dismissProgress();
                        super.showError(code, message);
                        // 登录失败则跳转主界面
                        RootActivity.launch(ActivationAccountActivity.this, RootActivity.ACTION_LOGIN);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                    }
                });
    }

    // 发送短信验证码
    private void sendPhoneCode(String msisdn) {
        showProgress("请稍后");
        RetrofitClient.getService(ApiService2.class)
                .sendMobileCode(msisdn, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtils.showShortToastText("验证码发送成功");
                        // The countdown starts only after the server accepts the request.
                        btnCode.startCountdown();
                    }

                    @Override
                    public void showError(int code, String message) {
                        super.showError(code, message);
                        // On error the button is re-enabled directly, so the user can retry
                        // without waiting for a countdown.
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
     * Puts in the same extra keys that initViews reads, so the two must stay in step.
     */
    public static void start(Activity context, UserBean user) {
        Intent intent = new Intent(context, ActivationAccountActivity.class);
        intent.putExtra("mobile", user.mobile);
        intent.putExtra("account", user.userAccount);
        intent.putExtra("userId", user.userId);
        intent.putExtra("userType", user.userType);
        context.startActivity(intent);
    }
}
