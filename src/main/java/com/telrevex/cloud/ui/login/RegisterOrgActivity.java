/*
 * Drives the organization sign-up form. It collects an account name, password, email with an
 * emailed code and an optional invite code, and checks them locally. It then registers the account
 * and logs in with the same credentials. The notary id is set in initViews to a configured value
 * with a fixed display name, and onActivityResult can replace both from a picker result. The
 * password is encrypted once in register, and that same ciphertext goes to login and on to
 * LoginActivity.handleLoginResult. The register and email-code buttons are disabled while their
 * requests run and enabled again in each observer's callbacks.
 */
package com.telrevex.cloud.ui.login;

import android.content.DialogInterface;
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
import app.util.CryptoUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.AppConfig;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.CountdownTextView;

public class RegisterOrgActivity extends BaseActivity {

    @BindView(R.id.et_account)
    EditText etAccountName;

    @BindView(R.id.et_password)
    EditText etPassword;

    @BindView(R.id.et_password_confirm)
    EditText etPswConfirm;

    @BindView(R.id.et_email)
    EditText etEmail;

    @BindView(R.id.et_invite_code)
    EditText etInvitedCode;

    @BindView(R.id.tv_notary)
    TextView tvNotary;

    @BindView(R.id.button_register)
    Button btnRegister;

    @BindView(R.id.text_view_agreement)
    TextView tvAgreement;

    @BindView(R.id.et_code)
    EditText etEmailCode;

    @BindView(R.id.countdown_tv_code)
    CountdownTextView countdownTextView;

    /**
     * Sent with the registration and required by validateInput. It starts as
     * AppConfig.FIXED_ORG_ID and is replaced in onActivityResult, where a null result Intent sets
     * it to an empty string.
     */
    private String notaryId;

    /**
     * Used both to launch the notary picker and to recognise its result in onActivityResult.
     */
    private final static int notaryRequestCode = 2;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupAgreementLink();
        // Watches the invite code so a six-character entry is checked as soon as it is typed (see
        // createTextWatcher).
        etInvitedCode.addTextChangedListener(createTextWatcher());

        // The id and the label are set together so the shown notary matches the id sent in
        // register.
        notaryId = AppConfig.FIXED_ORG_ID;
        tvNotary.setText("广东省深圳市坪山公证处");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_org_activity;
    }

    @OnClick({R.id.button_register,  R.id.countdown_tv_code})
    void onClick(View view) {
        // Only the two views listed in @OnClick reach here, so any other id falls through the
        // switch and does nothing.
        switch (view.getId()) {
            case R.id.countdown_tv_code:
                // The checks short-circuit, so at most one toast appears: an empty field never
                // reaches the isEmail format check.
                if (ToastUtils.showIfTrue(etEmail.length() == 0, "请输入邮箱")
                        || ToastUtils.showIfTrue(!AppUtils.isEmail(etEmail.getText().toString()), "请输入正确邮箱")) {
                    return;
                }
                // The button is disabled before the request. sendEmailCode only enables it again
                // if the send did not succeed.
                countdownTextView.setEnabled(false);
                sendEmailCode(etEmail.getText().toString());
                break;

            case R.id.button_register:
                // The button is disabled before validation. On a pass it stays disabled until
                // register's onFinish, and on a failure it is enabled again at once.
                btnRegister.setEnabled(false);
                if (validateInput()) {
                    register();
                } else {
                    btnRegister.setEnabled(true);
                }
                break;
        }
    }

    private void register() {
        btnRegister.setText("注册中...");
        String accountName = etAccountName.getText().toString();
        // The password is encrypted once here, and the same ciphertext is reused for the login
        // after registration.
        String pswEncrypt = CryptoUtil.encrypt(etPassword.getText().toString());
        // Argument order is account, encrypted password, email, notary id, invite code, email
        // code. The invite code may be an empty string because validation treats it as optional.
        RetrofitClient.getService(ApiService2.class).registerBusinessFinal(
                accountName,pswEncrypt, etEmail.getText().toString(), notaryId, etInvitedCode.getText().toString(), etEmailCode.getText().toString()
        ).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(final Object model) {
                        new CommonDialogBuilder()
                                .setTitle("提示")
                                .setContent("恭喜您，注册成功！\n "
                                        + "若需取证、存证、申请保管函、申请公证书等操作，请立即实名认证。")
                                .setSingleButton("确定", null)
                                .setOnDismissListener(dialog -> loginAfterRegister(accountName, pswEncrypt, dialog))
                                .show(self());
                    }

                    private void loginAfterRegister(final String account, final String pswEncrypt, DialogInterface dialog) {
                        RegisterOrgActivity.this.login(account, pswEncrypt);
                    }

                    @Override
                    public void onFinish() {
                        // The button and its label are restored here whether registration
                        // succeeded or failed.
                        super.onFinish();
                        btnRegister.setEnabled(true);
                        btnRegister.setText("立即注册");
                    }
                });
    }

    /** 登录 */
    private void login(final String account, final String pswEncrypt) {
        btnRegister.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).login(account, pswEncrypt, 4).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<UserBean>() {
                    @Override
                    public void onSuccess(final UserBean bean) {
                        goToLogin(account, pswEncrypt, bean);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // Code 6 is skipped here so no error toast or redirect happens.
                        // onFailureWithData then treats that code as a usable login result that
                        // carries user data.
                        if (code == 6) {
                            return;
                        }
                        super.showError(code, msg);
                        // Any other error shows its message, opens RootActivity with ACTION_LOGIN
                        // and closes this screen.
                        RootActivity.launch(RegisterOrgActivity.this, RootActivity.ACTION_LOGIN);
                        finish();
                    }

                    @Override
                    public void onFailureWithData(int code, String msg, UserBean data) {
                        if (code == 6) {
                            goToLogin(account, pswEncrypt, data);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRegister.setEnabled(true);
                    }
                });
    }

    /**
     * Marks the user for real-name verification before handing the encrypted credentials and bean
     * to LoginActivity.handleLoginResult, then closes this screen.
     */
    private void goToLogin(String account, String pswEncrypt, UserBean bean) {
        bean.registerToRealName = true;
        LoginActivity.handleLoginResult(self(), account, pswEncrypt, bean);
        finish();
    }

    private void sendEmailCode(final String email) {
        countdownTextView.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).sendRegisterEmailCode(email).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    // Each send request has its own flag, so onFinish enables the button again
                    // only when this request did not succeed and no countdown is running.
                    boolean sended = false;

                    @Override
                    public void onSuccess(Object bean) {
                        sended = true;
                        ToastUtils.showShortToastText("验证码发送成功");
                        countdownTextView.startCountdown();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (!sended) {
                            countdownTextView.setEnabled(true);
                        }
                    }
                });
    }

    /**
     * Returns true only when every check passes. All emptiness checks run before any format check,
     * and the first failure shows its toast and stops the rest. For example, an account of "abc12"
     * passes the emptiness check but fails the 6-to-16 length check. The email-code toast uses
     * that field's hint text. The invite code is format-checked only when it is not empty.
     */
    private boolean validateInput() {
        return !(ToastUtils.showIfTrue(etAccountName.length() == 0, "请输入用户名")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(etEmail.getText().toString()), "请输入邮箱")
                || ToastUtils.showIfTrue(etEmailCode.length() == 0, etEmailCode.getHint().toString())
                || ToastUtils.showIfTrue(etPassword.length() == 0, "请设置密码")
                || ToastUtils.showIfTrue(etPswConfirm.length() == 0, "请再输入一次登录密码")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(notaryId), "请选择公证处")
                        || ToastUtils.showIfTrue(etAccountName.length() < 6 || etAccountName.length() > 16 || !AppUtils.isLetterDigitMixed(etAccountName.getText().toString()), "用户名请输入6-16位数字、英文（区分大小写）的组合")
                        || ToastUtils.showIfTrue(!AppUtils.isEmail(etEmail.getText().toString()), "请正确输入邮箱，如example@163.com")
                        || ToastUtils.showIfTrue(etPassword.length() < 6 || !AppUtils.isLetterDigitMixed(etPassword.getText().toString()), "密码请输入6-16位数字、英文（区分大小写）的组合")
                        || ToastUtils.showIfTrue(!TextUtils.equals(etPassword.getText().toString(), etPswConfirm.getText().toString()), "两次密码输入不一致！")
                        || ToastUtils.showIfTrue(etInvitedCode.length() != 0 && !TimeUtils.isInviteCode(etInvitedCode.getText().toString()), "推荐码格式不正确！")
        );
    }

    private void setupAgreementLink() {
        String text = tvAgreement.getText().toString();
        RegisterOrgActivity self = this;
        // The clickable, coloured span runs from the first 《 character in the label to its end,
        // and a tap opens the agreement page.
        ViewUtil.setClickableText(tvAgreement, text, text.indexOf("《"), text.length(), Color.parseColor("#3FC2FF"), true, view -> self.onAgreementClick(view));
    }

    private void onAgreementClick(View view) {
        showAgreement();
    }

    private void showAgreement() {
        // Opens the service agreement in WebActivity with the given page title.
        new WebActivity.Build("https://api.platform.example/api/pingShanRegister.action", "坪山公证平台用户服务协议")
        .show(this);
    }

    private void selectNotary() {
        // Starts the notary picker. Its name and id come back through onActivityResult under
        // notaryRequestCode.
        ViewUtil.startActivityForResult(this, NotarySelectActivity.class, notaryRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, leaving the current notary
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == notaryRequestCode) {
            String result = data==null ? "" : data.getStringExtra("ResultNotaryName");
            notaryId = data==null ? "" : data.getStringExtra("ResultNotaryID");
            tvNotary.setText(result);
        }
    }

    /**
     * Only afterTextChanged acts.
     */
    public TextWatcher createTextWatcher(){
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check fires only when the text length is exactly 6. Typing a sixth character
                // triggers it, and a seventh does not, so longer codes wait for validateInput.
                if(s.toString().length() == 6){
                    // A six-character code that fails TimeUtils.isInviteCode shows a toast and is
                    // not sent to the server.
                    if(ToastUtils.showIfTrue(!TextUtils.isEmpty(s.toString())  && !TimeUtils.isInviteCode(s.toString()), "推荐码格式不正确！"))
                        return ;

                    checkInviteCode(s.toString());
                }
            }
        };
    }

    private void checkInviteCode(String inviteCode) {
        // Asks the server to check the invite code. The success callback is empty, so this screen
        // takes no action on a passing code.
        RetrofitClient.getService(ApiService2.class).checkRecommendCode(inviteCode).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }
                });
    }
}
