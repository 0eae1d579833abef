/*
 * Lets a personal user submit a real name and ID card number for verification, and shows them
 * read-only once the cached user is marked verified. initViews either binds from the cached user
 * or requests a refresh, and onEvent rebinds when event 3 reports changed user info. bindRxBus is
 * called before that refresh is requested, so the resulting event can reach onEvent. A submit
 * click runs validateInputs, then submitRealName calls verifyIdentity; on success the cached user
 * is updated and saved, event 3 is posted and the screen closes.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.UiActions;
import com.google.gson.JsonObject;

public class PersonRealNameActivity extends BaseActivity {
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.btnSubmit)
    Button btnSubmit;

    @Override
    protected int getLayoutId() {
        return R.layout.person_real_name_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindRxBus();

        UserBean userBean = App.getUser();
        if(userBean == null || userBean.infoBean == null) {
            // 用户信息为空，无需改动界面参数，直接重新获取用户信息，成功后刷新
            UiActions.refreshUserInfo();
        } else {
            // 用户信息不为空，直接设置到界面上
            bindUserInfo();
        }
    }

    @Override
    public void onEvent(int event, Object data) {
        super.onEvent(event, data);
        // Event 3 means user info changed; submitRealName posts the same value after a successful
        // verification.
        if(event == 3) {
            // 用户信息更新了
            bindUserInfo();
        }
    }

    /**
     * 根据本地用户信息，刷新界面参数显示
     */
    private void bindUserInfo() {
        // Only realnameState "9" counts as verified here; any other value, or no cached user,
        // falls through to the reminder toast and leaves the fields editable.
        UserBean userBean = App.getUser();
        if(userBean != null && userBean.infoBean != null) {
            // 个人用户
            if("9".equals(userBean.infoBean.realnameState)) {
                // 个人已实名，不允许修改
                getToolBar().setTitle("已实名");
                // Verified: fills both fields, disables them and hides submit so the identity
                // cannot be sent again; the return skips the reminder toast.
                etName.setText(userBean.infoBean.realName);
                etIdNum.setText(userBean.infoBean.IDcard);
                etName.setEnabled(false);
                etIdNum.setEnabled(false);
                btnSubmit.setVisibility(View.GONE);
                return;
            }
        }
        ToastUtils.showShortToastText("您还未实名，请立即实名");
    }

    @OnClick({R.id.btnSubmit})
    void onClick(View v) {
       // btnSubmit is the only view bound to this handler, so the id check passes for every click
       // it receives.
       if(v.getId() == R.id.btnSubmit) {
           if(validateInputs()) {
                submitRealName();
           }
       }
    }

    private void submitRealName() {
        // Submit stays disabled while the request runs, so another tap cannot start a parallel
        // verification; onFinish enables it again.
        btnSubmit.setEnabled(false);
        showProgress(getString(R.string.loading));
        // The entered values are captured here so onSuccess writes to the cache the same strings
        // the request sends.
        String userName = etName.getText().toString();
        String IDcard = etIdNum.getText().toString();
        RetrofitClient.getService(ApiService2.class)
                .verifyIdentity(etName.getText().toString(), etIdNum.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject responseData) {
                        dismissProgress();
                        // 修改成功
                        UserBean userBean = App.getUser();
                        // Marks the cached user as verified locally, or refetches it when it is missing (the
                        // refetch posts event 3 itself). Posting event 3 lets other screens redraw from it.
                        if (userBean != null && userBean.infoBean != null) {
                            userBean.infoBean.realnameState = "9";
                            userBean.infoBean.realName = userName;
                            userBean.infoBean.IDcard = IDcard;
                            App.getInstance().saveUser(userBean);
                            EventBus.getInstance().post(3);
                        } else {
                            UiActions.refreshUserInfo();
                        }
                        btnSubmit.setEnabled(true);
                        ToastUtils.showShortToastText("实名成功");
                        // The screen closes right after the success toast; a later visit rebinds
                        // from the updated cache and shows the verified state.
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        btnSubmit.setEnabled(true);
                        dismissProgress();
                    }
                });
    }

    private boolean validateInputs() {
        // The || chain stops at the first true term, so one toast at most shows: empty name shows
        // that field's hint, empty number its hint, then the ID format message. showIfTrue returns
        // its condition, so the method is true only when none fired; e.g. empty name makes the
        // first term true and the method returns false.
        return !(ToastUtils.showIfTrue(etName.length() == 0, etName.getHint().toString())
                 || ToastUtils.showIfTrue(etIdNum.length() == 0, etIdNum.getHint().toString())
                 || ToastUtils.showIfTrue(!AppUtils.isIdCardNumber(etIdNum.getText().toString()), "请输入正确的身份证号码")
                );
    }
}
