/*
 * Second sign-up step for an organization. It takes a RegisterOrg from the "RegisterOrg" Intent
 * extra and labels the form as a company or a government from isCompany. It copies the form fields
 * into that object, then validates and submits it. When isOrgPerfectInfo is false it calls
 * registerBusiness with every field; when true it hides the email section and calls
 * completeBusinessInfo. Either success leads to loginAfterRegister. Its onFinish closes this
 * screen and opens the login screen if login did not succeed.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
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

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RegisterOrg;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.OrgNumTransformationMethod;

public class RegisterOrgInfoActivity extends BaseActivity {

    @BindView(R.id.text_view_info)
    TextView tvOrgInfoTips;

    @BindView(R.id.tv_org_name)
    TextView tvOrgNameTips;

    @BindView(R.id.et_org_name)
    EditText etOrgName;

    @BindView(R.id.edit_text_org_num)
    EditText etOrgNum;

    @BindView(R.id.text_view_contact)
    TextView tvOrgContactTips;

    @BindView(R.id.edit_text_name)
    EditText etContactName;

    @BindView(R.id.text_view_email)
    TextView tvEmail;

    @BindView(R.id.et_email_code)
    EditText etEmailCode;

    @BindView(R.id.edit_text_num)
    EditText etPhone;

    @BindView(R.id.countdown_tv_phone_code)
    CountdownTextView tvGetPhoneCode;

    @BindView(R.id.edit_text_phonecode)
    EditText etPhoneCode;

    @BindView(R.id.button_complete_register)
    Button btnRegister;

    /**
     * Null when the extra is missing. In that case bindOrgInfoTips returns early and the complete
     * button does nothing.
     */
    private RegisterOrg registerOrg;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        registerOrg = (RegisterOrg) getIntent().getSerializableExtra("RegisterOrg");
        bindOrgInfoTips();
    }

    @OnClick({R.id.button_complete_register, R.id.countdown_tv_phone_code})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.countdown_tv_phone_code:
                // The SMS code is requested only after the phone passes validatePhone.
                if (validatePhone()) {
                    disablePhoneCodeButton();
                }
                break;

            case R.id.button_complete_register:
                if (registerOrg == null) {
                    return;
                }

                btnRegister.setEnabled(false);
                // The view text is copied into registerOrg before validation, so validateOrgInfo
                // checks the object's fields rather than the views. Argument order is number,
                // name, contact, phone, SMS code, email code.
                registerOrg.setRegisterOrgInfo(
                        etOrgNum.getText().toString(),
                        etOrgName.getText().toString(),
                        etContactName.getText().toString(),
                        etPhone.getText().toString(),
                        etPhoneCode.getText().toString(),
                        etEmailCode.getText().toString());
                if (validateOrgInfo()) {
                    // The isOrgPerfectInfo flag picks the endpoint: a new registration, or
                    // completing an existing account's details.
                    if (!registerOrg.isOrgPerfectInfo()) {
                        registerNewOrg();
                    } else {
                        completeRegistration();
                    }
                } else {
                    btnRegister.setEnabled(true);
                }
                break;
        }
    }

    private void completeRegistration() {
        // Sends six fields and no password or email. The login afterwards encrypts
        // registerOrg.password here.
        RetrofitClient.getService(ApiService2.class).completeBusinessInfo(
                registerOrg.unitName, registerOrg.businessNum,
                registerOrg.accountName, registerOrg.contactName,
                registerOrg.contactPhone, registerOrg.mobileCode
        ).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object model) {
                        loginAfterRegister(registerOrg.accountName, CryptoUtil.encrypt(registerOrg.password));
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRegister.setEnabled(true);
                        // Restores the label that bindOrgInfoTips sets for this path.
                        btnRegister.setText("确定");
                    }
                });
    }

    private void registerNewOrg() {
        btnRegister.setText("注册中...");
        // registerOrg.password is held unencrypted and encrypted here, as in completeRegistration.
        String pswEncrypt = CryptoUtil.encrypt(registerOrg.password);
        RetrofitClient.getService(ApiService2.class).registerBusiness(
                    registerOrg.unitName, registerOrg.businessNum,
                    registerOrg.accountName, pswEncrypt,
                    registerOrg.email, registerOrg.notaryId,
                    registerOrg.getBusinessType(), registerOrg.contactName,
                    registerOrg.contactPhone, registerOrg.mobileCode,
                    registerOrg.invitedCode, registerOrg.emailCode
            ).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(final Object model) {
                        loginAfterRegister(registerOrg.accountName, pswEncrypt);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnRegister.setEnabled(true);
                        // Restores the label for the new-registration path.
                        btnRegister.setText("完成注册");
                    }
                });
    }

    /**
     * Returns true only when nothing fails. Each showIfEmpty line runs only while hasError is
     * still false, so only the first missing field shows a toast. For example, with an empty
     * contact name the contact toast shows and the phone checks are skipped.
     */
    private boolean validateOrgInfo() {
        boolean hasError = false;

        hasError = hasError || ToastUtils.showIfEmpty(registerOrg.unitName,
                registerOrg.isCompany ? "请输入企业全称" : "请输入政府全称");
        hasError = hasError || ToastUtils.showIfEmpty(registerOrg.businessNum,
                registerOrg.isCompany ? "请输入营业执照注册号" : "请输入统一社会信用代码");
        hasError = hasError || ToastUtils.showIfEmpty(registerOrg.contactName, "请输入联系人姓名");
        hasError = hasError || ToastUtils.showIfEmpty(registerOrg.contactPhone, "请输入手机号");
        hasError = hasError || ToastUtils.showIfEmpty(registerOrg.mobileCode, "请输入短信验证码");

        if (!registerOrg.isOrgPerfectInfo()) {
            // The email code is required only for a new registration, because completing details
            // hides the email section.
            hasError = hasError || ToastUtils.showIfEmpty(registerOrg.emailCode, "请输入邮箱验证码");
        }

        if (hasError) {
            return false;
        }

        // Format checks run only after all required fields are present. The business number must
        // contain no multi-byte characters, and the phone must pass isMobile.
        hasError =  hasError
                || ToastUtils.showIfTrue(AppUtils.containsMultiByte(registerOrg.businessNum), "请输入正确证件号码")
                || ToastUtils.showIfTrue(!AppUtils.isMobile(registerOrg.contactPhone), "请正确输入手机号");

        return !hasError;
    }

    /**
     * Sends the SMS code with two null extra arguments and disables the button first. On success
     * the countdown starts, and only showError enables the button again.
     */
    private void disablePhoneCodeButton() {
        String phone = etPhone.getText().toString();
        tvGetPhoneCode.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).sendMobileCode(phone, null, null).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtils.showShortToastText("验证码发送成功");
                        tvGetPhoneCode.startCountdown();
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        tvGetPhoneCode.setEnabled(true);
                    }
                });
    }

    private boolean validatePhone() {
        String phone = etPhone.getText().toString();

        // The && makes the isMobile format check run only for a non-empty number, so one toast at
        // most appears.
        return !ToastUtils.showIfEmpty(phone, "请输入手机号码！")
                && !ToastUtils.showIfTrue(!AppUtils.isMobile(phone), "手机号格式不正确！");
    }

    private void bindOrgInfoTips() {
        if (registerOrg == null) {
            return;
        }

        // Every label switches between the company and government wording on isCompany.
        String orgTips = registerOrg.isCompany ? "机构信息" : "政府信息";
        String orgNameTips = registerOrg.isCompany ? "机构名称" : "政府名称";
        String orgNameHint = registerOrg.isCompany ? "输入机构的全称" : "输入政府的全称";
        String contactTips = registerOrg.isCompany ? "机构联系人" : "政府联系人";

        tvOrgInfoTips.setText(orgTips);
        tvOrgNameTips.setText(orgNameTips);
        etOrgName.setHint(orgNameHint);
        tvOrgContactTips.setText(contactTips);
        tvEmail.setText(registerOrg.email);
        // Completing an existing account needs no email code, so its layout is hidden and the
        // button reads "确定".
        if (registerOrg.isOrgPerfectInfo()) {
            ViewUtil.findView(this, R.id.layoutEmailTips).setVisibility(View.GONE);
            ViewUtil.findView(this, R.id.layoutEmail).setVisibility(View.GONE);
            btnRegister.setText("确定");
        }

        // The organization-number field shows its text through OrgNumTransformationMethod.
        etOrgNum.setTransformationMethod(new OrgNumTransformationMethod());
    }

    /**
     * Logs in with the encrypted password and the same literal 4 as the first registration step.
     * On success it marks the user for real-name verification and hands off to
     * LoginActivity.handleLoginResult.
     */
    private void loginAfterRegister(final String account, final String pswords) {
        showProgress("登录中...");
        btnRegister.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).login(account, pswords, 4).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<UserBean>() {
                    // Lets onFinish tell a successful login from a failed one in the same
                    // observer.
                    boolean loggedIn = false;
                    @Override
                    public void onSuccess(final UserBean bean) {
                        dismissProgress();
                        loggedIn = true;
                        btnRegister.setEnabled(true);

                        //设置需要实名认证的标记
                        bean.registerToRealName = true;
                        //处理登陆
                        LoginActivity.handleLoginResult(self(), account, pswords, bean);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        dismissProgress();
                        btnRegister.setEnabled(true);
                        // Only a failed login opens RootActivity with ACTION_LOGIN. This screen
                        // closes either way.
                        if(!loggedIn)
                            RootActivity.launch(self(), RootActivity.ACTION_LOGIN);
                        finish();
                    }


                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.register_org_info_activity;
    }
}
