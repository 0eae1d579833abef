/*
 * Logs a person account in with a phone number and SMS code. A graphic code is loaded at start.
 * Asking for an SMS validates the phone and graphic code, starts the countdown, checks that the
 * phone is registered, and only then sends the code along with the graphic code's key and value.
 * Login sends phone, code and type 2 and passes the result to LoginActivity.handleLoginResult. In
 * the request chain, a not-registered result and both showError overrides cancel the countdown so
 * the button works again.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.CountdownTextView;
import com.telrevex.cloud.widget.ImageCodeView;
import com.google.gson.JsonObject;

public class LoginByPhoneActivity extends BaseActivity {

	@BindView(R.id.edit_text_phone)
	EditText etPhone;
	@BindView(R.id.edit_text_check_code)
	EditText etCode;
	@BindView(R.id.countdown_phone_code)
	CountdownTextView btnCode;
	@BindView(R.id.login)
	Button btnLogin;
	@BindView(R.id.imageCodeView)
	ImageCodeView imageCodeView;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Both actions need a graphic code key to pass validateInput, so the code is loaded on
		// entry.
		imageCodeView.refreshCode();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_by_phone_activity;
	}

	@OnClick({R.id.countdown_phone_code, R.id.login})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.countdown_phone_code:
				// Both buttons need a valid phone and graphic code; login also requires a
				// non-empty SMS code.
				if (!validateInput()) {
					return;
				}
				checkAndRequestCode();
				break;
			case R.id.login:
				if (!validateInput()) {
					return;
				}
				boolean cancel = ToastUtils.showIfEmpty(etCode.getText().toString(), "请输入短信验证码...");
				if (cancel) {
					return;
				}
				doLogin();
				break;
		}
	}

	private void doLogin() {
		btnLogin.setText("正在登录...");
		btnLogin.setEnabled(false);
		String phoneNumber = etPhone.getText().toString();
		String verifyCode = etCode.getText().toString();
		RetrofitClient.getService(ApiService2.class).loginByMobileCode(phoneNumber, verifyCode, 2).compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<UserBean>() {
					@Override
					public void onSuccess(UserBean data) {
						// "====" takes the place of a password, so it is what handleLoginResult
						// saves as "loginPassword" after an SMS login.
						LoginActivity.handleLoginResult(self(), phoneNumber, "====", data);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						btnLogin.setText("登录");
						btnLogin.setEnabled(true);
					}
				});
	}

	private void checkAndRequestCode() {
		// The countdown starts before any request, locking the button. The not-registered branch
		// and both error paths cancel it; a successful send leaves it running.
		btnCode.startCountdown();
		String phoneNumber = etPhone.getText().toString();
		RetrofitClient.getService(ApiService2.class).checkMobileRegistered(phoneNumber).compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<JsonObject>() {
					@Override
					public void onSuccess(JsonObject data) {
						// Only an isReg value of "0" leads to sending the SMS; any other value
						// shows a toast and stops the countdown.
						if (TextUtils.equals("0", getJsonString(data, "isReg"))) {
							sendSmsCode(phoneNumber);
						} else {
							ToastUtils.showShortToastText("该手机尚未注册!");
							btnCode.cancelCountdown();
						}
					}

					@Override
					public void showError(int code, String error) {
						super.showError(code, error);
						btnCode.cancelCountdown();
					}
				});
	}

	private void sendSmsCode(String phone) {
		// Sends the image code key together with the user's input for that code.
		RetrofitClient.getService(ApiService2.class).sendMobileCode(phone, imageCodeView.getImageCodeKey(), imageCodeView.getImageCode())
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<Object>() {
					@Override
					public void onSuccess(Object data) {
						ToastUtils.showShortToastText("验证码发送成功");
					}

					@Override
					public void showError(int code, String error) {
						super.showError(code, error);
						btnCode.cancelCountdown();
					}
				});
	}

	private boolean validateInput() {
		String phoneNumber = etPhone.getText().toString();
		// Short-circuited, so only the first failing check shows a toast; an empty phone number,
		// for example, never reaches the graphic code checks.
		boolean cancel = ToastUtils.showIfEmpty(phoneNumber, "请输入手机号码！")
				|| ToastUtils.showIfTrue(!AppUtils.isMobile(phoneNumber), "手机号格式不正确！")
				|| ToastUtils.showIfTrue(!imageCodeView.hasImageCodeKey(), "图形码加载失败，请重试")
				|| ToastUtils.showIfTrue(imageCodeView.getImageCode().length() == 0, "请输入图形码");
		// Runs whatever the checks above returned, so a graphic code that failed to load is
		// requested again on every tap.
		if (!imageCodeView.hasImageCodeKey()) {
			imageCodeView.refreshCode();
		}
		return !cancel;
	}
}
