/*
 * Handles password login for two account kinds: person (type 2) and business (type 4). It prefills
 * the last type and account from the "file_user" preferences. A login tap checks both fields and
 * asks for confirmation once. It then locks the form, sends the account and the
 * CryptoUtil-encrypted password, and passes the returned user to handleLoginResult. That public
 * static method is also called by LoginByPhoneActivity. It switches the user to the fixed
 * organization when needed, stops frozen accounts, saves the user and credentials, and checks for
 * a forced update before routing to activation or the main screen.
 */
package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.CryptoUtil;
import app.util.PrefUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConfig;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgSwitchBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.VersionBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.UiActions;

public class LoginActivity extends BaseActivity {
	@BindView(R.id.layout_person)
	View mBtnPerson;
	@BindView(R.id.layout_business)
	View mBtnBusiness;
	@BindView(R.id.edit_text_account)
	EditText mEtAccount;
	@BindView(R.id.edit_text_pwd)
	EditText mEtPassword;
	@BindView(R.id.button_login)
	Button mBtnLogin;
	@BindView(R.id.text_view_msg_check_login)
	View mCodeView;//验证码登录
	@BindView(R.id.text_view_forget_pwd)
	View mForgetView;


	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Falls back to 2, the person tab, when no type was stored; switchLoginType treats any
		// value other than 2 as business.
		int userType = PrefUtil.getInt("file_user", "userType", 2);
		switchLoginType(userType);
		// Prefills the account that handleLoginResult saved under "loginAccount" after the last
		// successful login.
		String account = PrefUtil.getString("file_user", "loginAccount");
		mEtAccount.setText(account);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_activity;
	}

	@OnClick({R.id.layout_person,
			R.id.layout_business,
			R.id.button_login,
			R.id.text_view_forget_pwd,
			R.id.text_view_msg_check_login})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_person:
				switchLoginType(2);
				break;
			case R.id.layout_business:
				switchLoginType(4);
				break;
			case R.id.button_login:
				// Each field's hint doubles as its toast message, and the || short-circuits. For
				// example, with both fields empty only the account hint is shown and the password
				// is not checked.
				boolean cancel = ToastUtils.showIfTrue(mEtAccount.length() == 0, mEtAccount.getHint().toString())
						|| ToastUtils.showIfTrue(mEtPassword.length() == 0, mEtPassword.getHint().toString());
				if (!cancel) {
					// The account field's selected state acts as a "confirmation shown" flag: the
					// first tap shows the dialog and sets it, later taps log in directly, and
					// nothing in this class clears it again.
					if (!mEtAccount.isSelected()) {
						new CommonDialogBuilder().setTitle("登录确认")
								.setContent(getString(R.string.login_check))
								.setOkButton("继续登录", (dialog, which) -> loginAfterConfirm(dialog, which))
								.show(self());
						// Set as soon as the dialog is shown, so even dismissing it without
						// confirming lets the next tap skip the dialog.
						mEtAccount.setSelected(true);
					} else {
						doLogin(mEtAccount.getText().toString().trim(), mEtPassword.getText().toString().trim());
					}
				}
				break;
			case R.id.text_view_msg_check_login://短信验证码快捷登录
				ViewUtil.startActivity(this, LoginByPhoneActivity.class);
				break;
			case R.id.text_view_forget_pwd:
				// The selected tab, kept in sync by switchLoginType, decides which recovery screen
				// opens.
				if (mBtnPerson.isSelected()) {
					ViewUtil.startActivity(this, ForgetPswPersonActivity.class);
				} else {
					ViewUtil.startActivity(this, ForgetPswOrgActivity.class);
				}
				break;
		}
	}

	/**
	 * Reads both fields when the dialog is confirmed rather than capturing them at tap time.
	 */
	private void loginAfterConfirm(DialogInterface dialog, int which) {
		doLogin(mEtAccount.getText().toString().trim(), mEtPassword.getText().toString().trim());
	}


	private void doLogin(final String account, String password) {
		// The button and both links stay disabled until onFinish restores them, so repeated taps
		// cannot start a second request.
		mBtnLogin.setText("正在登录...");
		mBtnLogin.setEnabled(false);
		mCodeView.setEnabled(false);
		mForgetView.setEnabled(false);
		// This transformed value, not the typed password, is what handleLoginResult later stores
		// under "loginPassword".
		String pwd = CryptoUtil.encrypt(password);
		// Taken from the tab currently selected rather than from the stored preference.
		int userType = mBtnBusiness.isSelected() ? 4 : 2;
		RetrofitClient.getService(ApiService2.class)
				.login(account, pwd, userType)
				.compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<UserBean>() {
			@Override
			public void onSuccess(UserBean bean) {
				handleLoginResult(self(), account, pwd, bean);
			}

			@Override
			public void showError(int code, String error) {
				// Code 6 gets no error display here because onFailureWithData below still
				// completes the login for that code; every other code uses the default display.
				if (code == 6)
					return;
				super.showError(code, error);
			}

			@Override
			public void onFailureWithData(int code, String errorMsg, UserBean bean) {
				// A code-6 failure still carries a UserBean and goes through the same handling as
				// a success; other codes stop here.
				if (code == 6)
					handleLoginResult(self(), account, pwd, bean);
			}

			@Override
			public void onFinish() {
				// Undoes the locking done at the start of doLogin.
				super.onFinish();
				mBtnLogin.setText("登录");
				mBtnLogin.setEnabled(true);
				mCodeView.setEnabled(true);
				mForgetView.setEnabled(true);
			}
		});
	}


	/**
	 * Any value other than 2 selects the business tab, which also hides the SMS-code login link.
	 */
	private void switchLoginType(int userType) {
		if (userType == 2) {
			mBtnPerson.setSelected(true);
			mBtnBusiness.setSelected(false);
			mEtAccount.setHint("账户名/手机");
			mCodeView.setVisibility(View.VISIBLE);
		} else {
			mBtnPerson.setSelected(false);
			mBtnBusiness.setSelected(true);
			mEtAccount.setHint("账户名/邮箱");
			mCodeView.setVisibility(View.GONE);
		}
	}


	/**
	 * 登录成功返回的结果
	 */
	public static boolean handleLoginResult(final Activity activity, final String account, final String password, final UserBean user) {
		// For a user in another organization, first switches them to the fixed one and returns
		// false; fetchOrgThenLogin calls this method again with the updated user.
		if (!user.orgId.equals(AppConfig.FIXED_ORG_ID)) {
			fetchOrgThenLogin(activity, account, password, user);
			return false;
		}

		// errorCheck becomes 0 only for status 2, which routes to ActivationAccountActivity below;
		// statuses other than 1, 2 and 3 keep 1 and lead to the main screen.
		int errorCheck = 1;

		switch (user.getUserStatus()) {
			case 2:
				errorCheck = 0;
				break;
			case 1:
			case 3:
				// Statuses 1 and 3 return before anything is saved and send the user back through
				// RootActivity's login action.
				ToastUtils.showShortToastText("账号已被冻结，请联系管理员");
				RootActivity.launch(activity, RootActivity.ACTION_LOGIN);
				return true;
		}
		// Saving happens before the update check, so the user, credentials and auto-login flag are
		// stored even when a forced update blocks navigation.
		App.getInstance().saveUser(user);
		PrefUtil.putStringAll("file_user",
				Pair.create("loginAccount", account),
				Pair.create("loginPassword", password));
		PrefUtil.putIntAll("file_user",
				Pair.create("userType", user.userType),
				Pair.create("accountType", user.accountType));
		PrefUtil.putBoolean("file_user", "isAutomaticLogin", true);
		PrefUtil.putString("file_common", "show_biz_tips", "");

		// When the forced-update dialog is shown, no screen is opened here; its buttons either
		// exit or open the market.
		boolean canForcedUpdate = checkForcedUpdate(user.apkVersion, activity);
		if (!canForcedUpdate) {
			if (errorCheck != 0) {
				// ensureUserInfo always returns true, so the main screen always opens; for a
				// person user without infoBean it first asks for a user-info refresh.
				if (ensureUserInfo(user))
					RootActivity.launch(activity, RootActivity.ACTION_MAIN);
			} else {
				ActivationAccountActivity.start(activity, user);
			}
		}
		return true;
	}


	/**
	 * Asks the server to select the fixed organization for this user and copies the banner, org
	 * info, call phone, org id and authority into the same UserBean before re-entering
	 * handleLoginResult. No error handler is overridden, so on failure the login does not
	 * continue.
	 */
	private static void fetchOrgThenLogin(Activity activity, String account, String psw, UserBean user) {
		RetrofitClient.getService(ApiService2.class)
				.selectOrg(AppConfig.FIXED_ORG_ID, user.userId)
				.compose(RetrofitClient.getTransformer()).subscribe(new ResponseObserver<OrgSwitchBean>() {
			@Override
			public void onSuccess(OrgSwitchBean org) {
				user.tbBanner = org.tbBanner;
				user.orgInfo = org.orgInfo;
				user.appCallPhone = org.appCallPhone;
				// orgId is taken from the returned orgInfo, so the organization check in
				// handleLoginResult sees the switched organization on re-entry.
				user.orgId = user.orgInfo.orgId;
				user.authority = org.authority;
				handleLoginResult(activity, account, psw, user);
			}
		});
	}


	/**
	 * Returns true only when the blocking dialog was shown. For example, a minVersion of 4200
	 * shows it, 4158 returns false, and a null bean returns false.
	 */
	public static boolean checkForcedUpdate(VersionBean bean, Activity activity) {
		if (bean == null)
			return false;
		if (bean.minVersion > 4158) {
			new CommonDialogBuilder().setTitle("版本更新")
					.setCancelable(false)
					.setCancelOnTouchOutside(false)
					.setContent("当前版本过旧，为了更好的体验，请进行版本更新！\n\n" + bean.updateNote)
					.setCancelButton(null, (dialog, which) -> onForcedUpdateCancel(activity, dialog, which))
					.setOkButton(null, (dialog, which) -> onForcedUpdateConfirm(dialog, which))
					.show(activity);
			return true;
		}
		return false;
	}

	private static void onForcedUpdateCancel(Activity activity, DialogInterface dialog, int which) {
		// The dialog cannot be cancelled by back or an outside touch, so this button and the
		// update button are its only exits.
		RootActivity.launch(activity, RootActivity.ACTION_EXIT);
	}

	private static void onForcedUpdateConfirm(DialogInterface dialog, int which) {
		openAppMarket();
	}

	public static boolean checkOptionalUpdate(VersionBean bean, Activity activity) {
		// Shows a dismissible dialog when 4158 lies in [minVersion, maxVersion). For example, min
		// 4000 and max 4200 shows it, while max 4158 does not. Unlike checkForcedUpdate, the bean
		// must be non-null.
		if (bean.minVersion <= 4158 && bean.maxVersion > 4158) {
			new CommonDialogBuilder().setTitle("版本更新")
					.setContent("有新版本发布啦，赶紧去更新吧！\n\n" + bean.updateNote)
					.setOkButton(null, (dialog, which) -> onOptionalUpdateConfirm(dialog, which))
					.show(activity);
			return true;
		}
		return false;
	}

	private static void onOptionalUpdateConfirm(DialogInterface dialog, int which) {
		openAppMarket();
	}

	private static boolean ensureUserInfo(UserBean user) {
		if (user.userType == 2 && user.infoBean == null) {
			UiActions.refreshUserInfo();
		}
		return true;
	}

	private static void openAppMarket() {
		// Starting an activity from the application context rather than an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, set below.
		Context context = App.getInstance();
		final String appStoreUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.telrevex.cloud.ping";
		Uri uri = Uri.parse(appStoreUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Checking resolveActivity first turns "no app can open the URL" into a toast instead of
		// an ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			ToastUtils.showShortToastText("没有程序可以执行下载更新操作");
		} else {
			context.startActivity(intent);
		}
	}
}
