/*
 * Binds a calling phone number to the account in two steps: request a verification code for the
 * number, then submit number and code. Both requests map the server's ApiResponse code to a
 * user-facing message before ResponseObserver shows it. Code 6 on the send-code request starts a
 * 60-second countdown on the send button. Code 5 on the bind request is treated as success: the
 * number is saved, RESULT_OK is set and the activity finishes. Both actions check input first, and
 * the countdown subscription is disposed in onDestroy.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallingNumberBoundActivity extends BaseActivity 
{

	@BindView(R.id.et_input)
	EditText etInput;

	@BindView(R.id.et_code)
	EditText etCode;

	@BindView(R.id.btnSendCode)
	Button btnCodeSend;

	@BindView(R.id.btn)
	Button btn;

	/**
	 * Seconds left before a new code may be requested; counts down from 60.
	 */
	private int countdown;
	/**
	 * Held so onDestroy can stop the ticks, which touch the button.
	 */
	private Disposable countdownDisposable;

	@Override
	protected int getLayoutId() 
	{
		return R.layout.calling_number_bound_activity;
	}

	@OnClick({ R.id.btn, R.id.btnSendCode })
	void onClick(View v)
	{
		final int id = v.getId();
		switch (id)
		{
			case R.id.btnSendCode:
			{
				if (this.checkPhoneInput())
				{
					this.sendCode(etInput.getText().toString());
				}
				break;
			}
			case R.id.btn:
			{
				if (this.checkBindInput())
				{
					this.bindNumber(etInput.getText().toString(), etCode.getText().toString());
				}
				break;
			}
		}
	}

	/**
	 * The phone field must be non-empty and pass AppUtils.isMobile. Each failure shows a toast
	 * and returns false.
	 */
	private boolean checkPhoneInput()
	{
		boolean isEmpty = etInput.length() == 0;
		if (ToastUtils.showIfTrue(isEmpty, "请输入手机号"))
			return false;
		if (ToastUtils.showIfTrue(!AppUtils.isMobile(etInput.getText().toString()), "请输入正确手机号码"))
			return false;
		return true;
	}

	private boolean checkBindInput()
	{
		if (!this.checkPhoneInput())
			return false;
		boolean isCodeEmpty = etCode.length() == 0;
		if (ToastUtils.showIfTrue(isCodeEmpty, "请输入验证码"))
			return false;
		// Codes shorter than 4 characters are rejected before any request.
		if (ToastUtils.showIfTrue(etCode.length() < 4, "请检查验证码输入"))
			return false;
		return true;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{

	}

	private void bindNumber(String phoneNumber, String code)
	{
		this.showProgress("正在验证...");
		// Disabled to stop duplicate submissions; onFinish enables it again whatever the outcome.
		btn.setEnabled(false);
		RetrofitClient.getService(UserApi.class)
				.bindVoice(phoneNumber, code)
				.map(e -> this.parseBindResponse(e))
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<Object>() {
					@Override
					public void showError(int code, String message)
					{
						super.showError(code, message);
						// 5 is the code parseBindResponse labels as bind success, so success is
						// handled in this callback rather than in onSuccess.
						if (code == 5)
						{
							CallingNumberListActivity.saveBoundNumber(phoneNumber);
							CallingNumberBoundActivity.this.setResult(Activity.RESULT_OK);
							CallingNumberBoundActivity.this.finish();
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						btn.setEnabled(true);
						dismissProgress();
					}

					@Override
					public void onSuccess(Object apiResponse)
					{

					}
				});
	}

	private static ApiResponse parseBindResponse(ApiResponse source) throws Exception
	{
		final ApiResponse result = new ApiResponse();
		result.code = source.code;
		switch (source.code)
		{
			// Known codes get fixed messages; any other code keeps the server's message.
			case 5:
				result.message = "绑定成功！";
				break;
			case 1:
				result.message = "请求失败，请重试！";
				break;
			case 3:
				result.message = "验证码错误,请重新输入!";
				break;
			default:
				result.message = source.message;
				break;
		}
		return result;
	}

	private void sendCode(String phoneNumber)
	{
		this.showProgress("请稍后...");
		// The button stays disabled on code 6 because the countdown then owns it; other errors
		// enable it again at once.
		this.updateSendButton(false);
		RetrofitClient.getService(UserApi.class)
				.checkBinding(phoneNumber)
				.compose(RetrofitClient.getTransformer())
				.map(e -> this.parseSendCodeResponse(e))
				.subscribe(new ResponseObserver<Object>() {
					@Override
					public void showError(int code, String message)
					{
						super.showError(code, message);
						if (code != 6)
							CallingNumberBoundActivity.this.updateSendButton(true);
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
						CallingNumberBoundActivity.this.dismissProgress();
					}

					@Override
					public void onSuccess(Object apiResponse) {
						//这里不需要处理
					}

				});
	}

	private ApiResponse parseSendCodeResponse(ApiResponse source) throws Exception
	{
		final ApiResponse result = new ApiResponse();
		result.code = source.code;
		switch (source.code)
		{
			case 1:
				result.message = "请求失败，请重试！";
				break;
			case 5:
				result.message = "该号码已被绑定！";
				break;
			case 6:
				result.message = "验证码发送成功";
				// The countdown starts from within the mapping, as soon as a response with code 6
				// arrives.
				startCountdown();
				break;
			default:
				result.message = source.message;
		}
		return result;
	}

	private void updateSendButton(boolean enabled)
	{
		if (enabled)
		{
			btnCodeSend.setEnabled(true);
			btnCodeSend.setText("获取验证码");
		} else
		{
			btnCodeSend.setEnabled(false);
		}
	}

	private void startCountdown()
	{
		// intervalRange(1, 60, 0, 1s) emits 60 ticks, the first one immediately and then one per
		// second.
		this.countdown = 60;
		btnCodeSend.setSelected(true);
		countdownDisposable = Observable.intervalRange(1L, countdown, 0L, 1L, TimeUnit.SECONDS)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe((Consumer<Long>) o -> this.onCountdownTick(o));
	}

	/**
	 * First tick: countdown 60 becomes 59 and the label reads 59 seconds. The 60th tick, about 59
	 * seconds later, brings it to 0, enables the button and shows the retry text.
	 */
	private void onCountdownTick(Long aLong) throws Exception {
		countdown--;
		if (countdown <= 0) {
			this.updateSendButton(true);
			// Overrides the default label set by updateSendButton(true).
			btnCodeSend.setText("重新获取");
		} else {
			btnCodeSend.setText(String.format(Locale.CHINESE, "%d 秒后重新获取", countdown));
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (countdownDisposable != null)
			countdownDisposable.dispose();
		countdownDisposable = null;
	}
	
}
