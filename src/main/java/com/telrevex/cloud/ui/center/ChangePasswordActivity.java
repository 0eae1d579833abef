/*
 * Lets the signed-in user change the password. Tapping btn_change_psw runs validateInputs. Only
 * when validation passes is the button disabled and changePassword sent, and onFinish enables the
 * button again. Both passwords are encrypted before sending. On success the encrypted new password
 * is stored in the "file_user" preferences under "loginPassword", and the screen closes.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.CryptoUtil;
import app.util.PrefUtil;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.et_current_psw)
    EditText etCurrentPsw;
    @BindView(R.id.et_new_psw)
    EditText etNewPsw;
    @BindView(R.id.et_confirm_psw)
    EditText etConfirmPsw;
    @BindView(R.id.btn_change_psw)
    Button btnChangePsw;

    @Override
    protected int getLayoutId() {
        return R.layout.change_password_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @OnClick({R.id.btn_change_psw})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_psw:
                if (validateInputs()) {
                    // Disabled so repeated taps cannot send a second request while one is in
                    // flight.
                    btnChangePsw.setEnabled(false);
                    changePassword();
                }
                break;
        }
    }


    /**
     * Sends the old and new passwords through CryptoUtil.encrypt.
     */
    private void changePassword() {
        showProgress("请稍后...");
        // The fields are read again here; they hold the text that validateInputs just accepted.
        String oldPassword = CryptoUtil.encrypt(etCurrentPsw.getText().toString());
        String newPassword = CryptoUtil.encrypt(etNewPsw.getText().toString());
        RetrofitClient.getService(ApiService2.class).changePassword(oldPassword, newPassword)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {

                    @Override
                    public void onSuccess(Object response) {
                        dismissProgress();
                        // The encrypted form is stored, the same value that was sent to the
                        // server.
                        PrefUtil.putStringAll("file_user", Pair.create("loginPassword", newPassword));
                        ToastUtils.showShortToastText("密码修改成功!");
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        // Enables the button again after either outcome, so the user can retry
                        // after an error.
                        dismissProgress();
                        btnChangePsw.setEnabled(true);
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure, which shows its toast and returns false.
     * For example, old "abc12" fails the old-length check. New and confirm "abcdef" with a
     * different old password pass the length checks but match the lowercase-only rule. "Abc123"
     * passes every check.
     */
    private boolean validateInputs() {
        String oldPassword = etCurrentPsw.getText().toString();
        String newPassword = etNewPsw.getText().toString();
        String confirmPassword = etConfirmPsw.getText().toString();
        // Emptiness is checked first, so the length messages never appear for a blank field.
        if (ToastUtils.showIfEmpty(oldPassword, "请输入您的旧密码") ||
                ToastUtils.showIfEmpty(newPassword, "请输入新密码和确认密码!") ||
                ToastUtils.showIfEmpty(confirmPassword, "请输入新密码和确认密码!")) {
            return false;
        }
        if (ToastUtils.showIfTrue(oldPassword.length() < 6 || oldPassword.length() > 16, "请确认旧密码为6~16位") ||
                ToastUtils.showIfTrue(!newPassword.equals(confirmPassword), "请确认两次新密码输入一样！") ||
                ToastUtils.showIfTrue(oldPassword.equals(newPassword), "新密码和旧密码一样!") ||
                ToastUtils.showIfTrue(newPassword.length() < 6 || newPassword.length() > 16 || confirmPassword.length() < 6 || confirmPassword.length() > 16, "请输入6-16位新密码！") ||
                ToastUtils.showIfTrue(newPassword.matches("[\\d]{5,20}") || newPassword.matches("[a-z]{5,20}") || newPassword.matches("[A-Z]{5,20}"), "新密码不能纯数字、纯小写字母或纯大写字母") ||
                ToastUtils.showIfTrue(newPassword.matches("[^0-9a-zA-Z]{5,20}"), "新密码不能纯特殊字符")) {
            return false;
        }
        return true;
    }
}
