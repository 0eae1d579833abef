/*
 * Collects free-text feedback and submits it through UserApi.submitSuggest. Tapping submit with an
 * empty field shows a prompt toast and stops there. Otherwise submitFeedback disables the button
 * and shows a progress dialog until the observer reports back. The observer then dismisses the
 * progress and re-enables the button, and after a success it shows a toast and leaves the screen.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;

/**
 * Describe:意见反馈
 */
public class OptionFeedbackActivity extends BaseActivity {


    @BindView(R.id.et_option)
    EditText etOption;
    @BindView(R.id.button_submit)
    Button btnSubmit;

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @OnClick({R.id.button_submit})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_submit: {
                // The emptiness check and the prompt text go to showIfTrue. A true result ends the
                // click at this point, and no request is sent.
                if (ToastUtils.showIfTrue(TextUtils.isEmpty(etOption.getText().toString()),
                        "请输入您的宝贵意见")) {
                    return;
                } else {
                    submitFeedback(etOption.getText().toString());
                }
            }
            break;
        }
    }

    private void submitFeedback(String content) {
        // The button stays disabled while the request is in flight, which blocks duplicate
        // submissions.
        btnSubmit.setEnabled(false);
        showProgress("请稍后...");
        RetrofitClient.getService(UserApi.class).submitSuggest(content)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        dismissProgress();
                        btnSubmit.setEnabled(true);
                        ToastUtils.showShortToastText("提交成功");
                        OptionFeedbackActivity.this.onBackPressed();
                    }

                    @Override
                    public void onFinish() {
                        // After the observer's own finish handling, this dismisses the progress
                        // and re-enables the button. onSuccess repeats the same two steps before
                        // it leaves.
                        super.onFinish();
                        dismissProgress();
                        btnSubmit.setEnabled(true);
                    }
                });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.option_feekback_activity;
    }
}
