/*
 * Runs personal-account sign-up: it validates the form, requests an SMS code, registers, then logs
 * straight in. Getting the code takes the phone number plus the image code from ImageCodeView, and
 * the request carries the current location from LocationHelper. registerFirstStep sends the SMS,
 * and the countdown starts on success. Registration calls registerSecondStep with the password
 * encrypted by CryptoUtil and the chosen notary id. On success loginAfterRegister logs in with the
 * same encrypted password and passes the result to LoginActivity.handleLoginResult. An invite code
 * is checked with the server once it reaches six characters.
 */
package com.telrevex.cloud.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.CryptoUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AppConfig;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;

import java.util.Date;

public class RegisterPersonActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_NOTARY_SELECT = 1;
    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;
    @BindView(R.id.text_view_notary_select)
    TextView tvNotarySelect; // 公证处
    @BindView(R.id.edit_text_phone)
    EditText etPhone; // 手机号
    @BindView(R.id.edit_view_check_code)
    EditText etCode; // 手机验证码
    @BindView(R.id.edit_text_password)
    EditText etPassword;//密码
    @BindView(R.id.edit_text_password2)
    EditText etConfirmPassword; // 确认密码
    @BindView(R.id.et_invite_code)
    EditText etInvitedCode;
    @BindView(R.id.button_get_check_code)
    CountdownTextView btnCode; // 获取验证码
    @BindView(R.id.button_register)
    Button btnRegister;

   private LocationHelper locationHelper;

    /**
     * Starts as AppConfig.FIXED_ORG_ID in initViews and can be replaced by a selection result.
     * validateRegisterForm rejects an empty value.
     */
    private String notaryId; // 公证处ID
    @BindView(R.id.imageCodeView)
    ImageCodeView imageCodeView;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setupAgreementLink();
        etInvitedCode.addTextChangedListener(createInviteCodeWatcher());

        locationHelper = new LocationHelper();
        // Location is started here so that sendSmsCode can read it later.
        locationHelper.start(this, this::onLocated);
        // Loaded at once because validateSendCode fails until the view holds an image code key.
        imageCodeView.refreshCode();
        // Preselects a fixed notary and shows its name, so the form is valid without a selection
        // step.
        notaryId=AppConfig.FIXED_ORG_ID;
        tvNotarySelect.setText("广东省深圳市坪山公证处");
    }

    private void onLocated(LocationHelper.LocationInfo result) {
        // Stops after the first fix, so sendSmsCode sends whatever location the helper holds from
        // then on.
        locationHelper.stop();
    }

    @OnClick({R.id.button_get_check_code, R.id.button_register})
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_get_check_code:
                if (validateSendCode()) {
                    // Disabled before the request goes out, so a second tap can't send another
                    // SMS. Only showError re-enables it; success hands control to the countdown.
                    btnCode.setEnabled(false);
                    sendSmsCode();
                }
                break;
            case R.id.button_register:
                // The phone, SMS code and password are read at tap time, after every validation
                // has passed.
                if (validateRegisterForm())
                    register(
                            etPhone.getText().toString(),
                            etCode.getText().toString(),
                            etPassword.getText().toString()
                    );
                break;
        }
    }

    private void register(String phone, String code, String password) {
        // The button stays disabled while the request is in flight. Only the error path restores
        // it and its label.
        btnRegister.setEnabled(false);
        btnRegister.setText("注册中...");
        String orgId = String.format("", phone);
        // Encrypted once, and the same ciphertext is used for registration, for the login that
        // follows and for handleLoginResult.
        String enNewPwd = CryptoUtil.encrypt(password);
        RetrofitClient.getService(ApiService2.class)
                .registerSecondStep(phone, code, enNewPwd, notaryId, orgId, etInvitedCode.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        btnRegister.setText("");
                        // Login is attempted only after the server accepts the registration.
                        loginAfterRegister(phone, enNewPwd);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        btnRegister.setEnabled(true);
                        btnRegister.setText("立即注册");
                    }
                });
    }

    private void loginAfterRegister(String phone, String enNewPwd) {
        // Logs in with user type 2.
        RetrofitClient.getService(ApiService2.class)
                .login(phone, enNewPwd, 2)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean data) {
                        // Flag is set on the returned user before it is handed to the shared login
                        // handling.
                        data.registerToRealName = true;
                        LoginActivity.handleLoginResult(self(), phone, enNewPwd, data);
                        finish();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        // If the login fails, the user is sent to the login screen instead. Both
                        // paths finish this activity, so Back doesn't return to the filled form.
                        RootActivity.launch(RegisterPersonActivity.this, RootActivity.ACTION_LOGIN);
                        finish();
                    }
                });
    }


    private void setupAgreementLink() {

        String logStr = tvAgreement.getText().toString();
        // Turns the agreement text, up to its last character, into a clickable colored span whose
        // taps open the service agreement page.
        ViewUtil.setClickableText(tvAgreement, logStr, logStr.indexOf(""), logStr.length()
                , Color.parseColor("#3FC2FF"), true, this::onAgreementClick);
    }

    private void onAgreementClick(View v) {
        openAgreement();
    }

    private boolean validateSendCode() {
        String phone = etPhone.getText().toString();
        // The checks are chained with ||, so the first one that fails shows its toast and the rest
        // are skipped. For example, an empty phone shows only the phone prompt and never reaches
        // the image-code checks.
        boolean invalid = ToastUtils.showIfEmpty(phone, "请输入手机号码！")
                || ToastUtils.showIfTrue(!AppUtils.isMobile(phone), "手机号格式不正确！")
                || ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
                || ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码");
        //如果校验码错误，再刷新一次验证码
        if (!imageCodeView.hasImageCodeKey()) {
            // Runs whether or not an earlier check failed, whenever the image code key is missing,
            // so the next attempt has a fresh image.
            imageCodeView.refreshCode();
        }
        return !invalid;
    }

    private boolean validateRegisterForm() {
        String psd = etPassword.getText().toString();
        // Repeats the send-code checks, then stops at the first failing field. Example: the
        // password "abc12" fails the length test (5 < 6); "abc123" passes length, then needs
        // AppUtils.isLetterDigitMixed and must match the confirmation. The invite code is
        // optional, and only a non-empty one is format-checked.
        return validateSendCode()
                && !ToastUtils.showIfTrue(TextUtils.isEmpty(etCode.getText().toString()), "请输入短信验证码")
                && !ToastUtils.showIfTrue(TextUtils.isEmpty(notaryId), "请选择公证处！")
                && !ToastUtils.showIfTrue(TextUtils.isEmpty(psd), "请设置密码")
                && !ToastUtils.showIfTrue(psd.length() < 6 || !AppUtils.isLetterDigitMixed(psd), "密码为6~16位字母和数字组合！")
                && !ToastUtils.showIfTrue(!TextUtils.equals(psd, etConfirmPassword.getText().toString()), "两次密码输入不一致！")
                && !ToastUtils.showIfTrue(!TextUtils.isEmpty(etInvitedCode.getText().toString()) && !TimeUtils.isInviteCode(etInvitedCode.getText().toString()), "推荐码格式不正确！");
    }

    private void sendSmsCode() {
        String phone = etPhone.getText().toString();
        // The "yyyyMMddHHmm" pattern yields a twelve-digit, minute-resolution stamp, which is sent
        // along with a signature computed from it.
        String dataStamp = TimeUtils.formatTime("yyyyMMddHHmm", new Date().getTime());
        // The signature is an MD5 of a fixed prefix joined to that stamp, so it changes every
        // minute.
        String sign = CryptoUtil.md5("YOUR_SIGN_SALT" + dataStamp);

        LocationHelper.LocationInfo info = locationHelper.getLocationInfo();
        // Sends the phone, stamp, signature, location fields, and the image code key and typed
        // text in a single first-step request.
        RetrofitClient.getService(ApiService2.class)
                .registerFirstStep(phone, dataStamp, sign, info.getLongitude(), info.getLatitude(), info.getAddress(), imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(UserBean data) {
                        // The countdown starts only once the server has accepted the request.
                        btnCode.startCountdown();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        // On failure the button becomes tappable again with a resend label.
                        btnCode.setText("重新发送");
                        btnCode.setEnabled(true);
                    }
                });
    }

    private void openNotarySelect() {
        ViewUtil.startActivityForResult(this, NotarySelectActivity.class, REQUEST_NOTARY_SELECT);
    }

    private void openAgreement() {
        new WebActivity.Build("https://api.notary.example/api/sampleRegister.action",
                "示例公证平台用户服务协议").show(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and results for any other request code.
        if (resultCode == RESULT_OK)
            if (requestCode == REQUEST_NOTARY_SELECT) {
                // A null intent yields an empty name and id. The empty id then makes
                // validateRegisterForm show the select-notary prompt.
                String name = data == null ? "" :
                        data.getStringExtra("ResultNotaryName");
                 notaryId = data == null ? "" :
                        data.getStringExtra("ResultNotaryID");
                tvNotarySelect.setText(name);
            }
    }

public TextWatcher createInviteCodeWatcher() {
        TextWatcher mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The server check runs only at exactly six characters and only when
                // TimeUtils.isInviteCode accepts the text. At six characters with a bad format,
                // the format toast shows instead. Other lengths do nothing here.
                if (editable.toString().length() == 6 && !ToastUtils.showIfTrue(!TextUtils.isEmpty(editable.toString()) && !TimeUtils.isInviteCode(editable.toString()), "推荐码格式不正确！")) {
                    checkInviteCode(editable.toString());
                }
            }
        };
        return mWatcher;
    }

    private void checkInviteCode(final String str) {
        RetrofitClient.getService(ApiService2.class)
                .checkRecommendCode(str)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object response) {

                    }
                });

    }

    @Override
    protected int getLayoutId() {
        // Layout that BaseActivity inflates for this screen.
        return R.layout.register_person_activity;
    }

}
