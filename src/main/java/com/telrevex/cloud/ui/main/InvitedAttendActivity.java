package com.telrevex.cloud.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.google.gson.JsonObject;

import java.util.Locale;

public class InvitedAttendActivity extends BaseActivity {

    @BindView(R.id.et_invited_code)
    EditText etCode;
    @BindView(R.id.tv_error_tips)
    TextView tvErrorTips;
    @BindView(R.id.no_parter_tips)
    TextView noPartView;
    @BindView(R.id.button_sure)
    Button btnSure;

    boolean notPartner = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadUserInfoThenRefresh();
        etCode.addTextChangedListener(createCodeWatcher());
    }

    private void showPartnerState() {
        UserBean user = App.getUser();
        UserInfoBean userInfo = user.infoBean;
        if (userInfo != null && OrgBean.isChildAccount() && !userInfo.isDistributor) {
            ((View) noPartView.getParent()).setVisibility(View.VISIBLE);
            notPartner = true;
            String customTips = "抱歉！您所在[%s]的主账号尚未成为合作伙伴，您可以向贵公司反馈加入哦~";
            noPartView.setText(String.format(customTips,
                    TextUtils.isEmpty(userInfo.unitName) ? user.userAccount : userInfo.unitName));
        } else {
            ((View) noPartView.getParent()).setVisibility(View.GONE);
        }

    }

    @OnClick({R.id.no_parter_tips, R.id.button_sure})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_parter_tips: {
                loadUserInfoThenRefresh();
                break;
            }
            case R.id.button_sure: {
                if (notPartner) {
                    finish();
                    break;
                }
                String code = etCode.getText().toString();
                boolean validCode = TimeUtils.isInviteCode(code);
                tvErrorTips.setVisibility(validCode ? View.GONE : View.VISIBLE);
                if (!validCode) {
                    ToastUtils.showShortToast(R.string.center_invited_attend);
                } else {
                    submitInvitedCode(code);
                }
                break;
            }
        }
    }

    private TextWatcher createCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvErrorTips.setVisibility(TimeUtils.isInviteCode(s.toString()) ? View.GONE : View.VISIBLE);

                if (s.length() == 6) {
                    String code = s.toString();
                    if (!TimeUtils.isInviteCode(code))
                        ToastUtils.showShortToastText("推荐码格式不正确");
                    else
                        checkInviteCode(code);
                }
            }
        };
    }

    private void checkInviteCode(String code) {
        RetrofitClient.getService(ApiService2.class).checkRecommendCode(code)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                    }
                });
    }

    private void loadUserInfoThenRefresh() {
        UserInfoBean userInfo = App.getUser().infoBean;
        if (userInfo != null) {
            showPartnerState();
        } else {
            showProgress(getString(R.string.loading));
            UiActions.loadUserInfo(new ResponseObserver<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean response) {
                    showPartnerState();
                }

                @Override
                public void showError(int code, String errorMsg) {
                    super.showError(code, errorMsg);
                    ((View) noPartView.getParent()).setVisibility(View.VISIBLE);
                    noPartView.setText("");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissProgress();
                }
            });
        }

    }

    private void submitInvitedCode(String code) {
        btnSure.setEnabled(false);
        RetrofitClient.getService(ApiService2.class).submitRecommendCode(code)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        UserInfoBean userInfo = App.getUser().infoBean;
                        if (userInfo != null) {
                            userInfo.recommendCode = getJsonString(response, "recommendCode");
                            userInfo.distributionPromotionUrl = getJsonString(response, "distributionPromotionUrl");
                            userInfo.isDistributor = true;
                        }

                        App.getInstance().saveUser(App.getUser());

                        if (OrgBean.isOrgAccount()) {
                            ToastUtils.showShortToastText("恭喜您 ! 参加成功~");
                            finish();
                        } else
                            showSuccessDialog();
                    }

                    @Override
                    public void onFinish() {
                        btnSure.setEnabled(true);
                    }
                });
    }

    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTransparent);
        dialog.setContentView(R.layout.dialog_countdown_tips);
        Window window = dialog.getWindow();
        if (window != null) {
            final TextView contentView = window.findViewById(R.id.tv_content);
            final TextView countdownView = window.findViewById(R.id.tv_countdown_tips);
            View buttonLayout = window.findViewById(R.id.layout_btn);

            ViewUtil.setRipple(buttonLayout);

            contentView.setText(R.string.center_invited_successful);
            countdownView.setVisibility(View.VISIBLE);
            countdownView.setText(String.format(Locale.CHINA, "", 3));
            countdownView.postDelayed(new Runnable() {
                int countDown = 3;

                @Override
                public void run() {
                    countDown--;
                    countdownView.setText(String.format(Locale.CHINA, "", countDown));
                    if (countDown > 0) {
                        countdownView.postDelayed(this, 1000);
                    } else {
                        dialog.dismiss();
                        finish();
                    }
                }
            }, 1000);

            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.invited_attend_activity;
    }
}
