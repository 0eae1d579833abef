/*
 * Edits a personal user's profile (name, certificate type and number, area and detailed address)
 * and shows the electronic signature image once the user is verified. bindUserInfo fills the
 * fields from the cached user, at start or when event 3 reports refreshed user info. Certificate
 * type and area come back from picker activities through onActivityResult, and are kept across
 * recreation in the saved instance state. Saving validates the inputs, maps the type name to its
 * numeric code through Constants.CERT_TYPES, sends updateUser and then requests a user info
 * refresh.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.Constants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;

public class PersonalInfoActivity extends BaseActivity {
    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    static final int REQUEST_ID_TYPE = 123;
    static final int REQUEST_AREA = 124;
    @BindView(R.id.et_personal_name)
    EditText etPersonalName;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_id_type)
    TextView tvIdType;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.iv_id_type)
    ImageView ivIdType;
    @BindView(R.id.button_save)
    Button btnSave;
    @BindView(R.id.ivSignature)
    ImageView ivSignature;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_info_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindRxBus();

        UserBean userBean = App.getUser();
        if(userBean == null || userBean.infoBean == null) {
            // 用户信息为空，无需改动界面参数，直接重新获取用户信息，成功后刷新
            UiActions.refreshUserInfo();
            // Save stays disabled until user info arrives and bindUserInfo enables it.
            btnSave.setEnabled(false);
        } else {
            // 用户信息不为空，直接设置到界面上
            bindUserInfo();
        }
    }

    @Override
    public void onEvent(int event, Object data) {
        super.onEvent(event, data);
        if(event == 3) {
            // 用户信息更新了
            bindUserInfo();
        }
    }

    /**
     * 根据本地用户信息，刷新界面参数显示
     */
    private void bindUserInfo() {
        // 界面参数初始化
        UserBean userBean = App.getUser();
        if(userBean != null && userBean.infoBean != null) {
            UserInfoBean infoBean = userBean.infoBean;

            // 已填证件号码时不允许修改
            if(!TextUtils.isEmpty(infoBean.IDcard)) {
                etIdNum.setEnabled(false);
                etPersonalName.setEnabled(false);
                tvIdType.setEnabled(false);
                ivIdType.setVisibility(View.INVISIBLE);
            }

            etPersonalName.setText(infoBean.realName);
            etIdNum.setText(infoBean.IDcard);
            // The stored numeric type is shown by name; a code with no CERT_TYPES entry gives "",
            // so validation will ask for a type before saving.
            tvIdType.setText(getIdTypeName(infoBean.userIdType));
            tvArea.setText(infoBean.address);
            etAddress.setText(infoBean.detailAddr);
            etAddress.setSelection(etAddress.length()); // 设置光标在文字结尾
            // Enables save, which initViews disables when no user was cached.
            btnSave.setEnabled(true);

            // The signature section is shown only for realnameState "9"; the image request carries
            // userId and token as query parameters, so it depends on the current session token.
            if(userBean.infoBean != null && "9".equals(userBean.infoBean.realnameState)) {
                ViewUtil.findView(self(), R.id.layoutSignature).setVisibility(View.VISIBLE);
                String signUrl = String.format("https://api.cloud-notary.example/userCenter/getUserElectronicSignature.action?userId=%s&token=%s", userBean.userId, userBean.token);
                ImageLoader.load(self(), ivSignature, signUrl);
            } else {
                ViewUtil.findView(self(), R.id.layoutSignature).setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.button_save, R.id.iv_id_type, R.id.tv_id_type, R.id.tv_area, R.id.iv_area})
    void onClick(View v) {
        switch(v.getId()) {
            case R.id.button_save:
                if(validateInputs()) {
                    saveUserInfo();
                }
                break;
            case R.id.iv_id_type:
            case R.id.tv_id_type:
                // Type text and arrow share one action, as do area text and arrow; each result
                // returns under its own request code.
                ViewUtil.startActivityForResult(this, IdTypeSelectedActivity.class, REQUEST_ID_TYPE);
                break;
            case R.id.iv_area:
            case R.id.tv_area:
                ViewUtil.startActivityForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Picker results exist only in these TextViews, so they are saved explicitly to survive
        // recreation.
        if(outState != null) {
                outState.putString("idType", tvIdType.getText().toString());
                outState.putString("area", tvArea.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Applied after super's restore, so these saved values are the ones shown.
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            tvIdType.setText(savedInstanceState.getString("idType"));
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    private void saveUserInfo() {
        btnSave.setEnabled(false);
        showProgress("请稍后...");
        // The shown type name is turned into the server code; a name with no match is sent as 0.
        int idType = getIdTypeCode(tvIdType.getText().toString());
        RetrofitClient.getService(UserApi.class)
                .updateUser(etPersonalName.getText().toString(), idType, etIdNum.getText().toString(), tvArea.getText().toString(), etAddress.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object responseData) {
                        // 修改成功
                        // 刷新信息
                        UiActions.refreshUserInfo();
                        ToastUtils.showShortToastText("保存成功");
                        // On success the identity fields are locked the same way bindUserInfo
                        // locks them once IDcard is stored; onFinish still enables save, so area
                        // and address can be edited again.
                        etPersonalName.setEnabled(false);
                        etIdNum.setEnabled(false);
                        tvIdType.setEnabled(false);
                        ivIdType.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                        btnSave.setEnabled(true);
                    }
                });
    }

    private boolean validateInputs() {
        // Stops at the first true term and shows one toast: missing name, missing type, missing
        // number, an address typed with no area, and only when the type reads "身份证" the ID format
        // check. Other types give false from the ternary and skip it. E.g. address filled and area
        // empty makes the fourth term true, so the method returns false.
        return !(ToastUtils.showIfTrue(TextUtils.isEmpty(etPersonalName.getText().toString()), "未填姓名")
                 || ToastUtils.showIfTrue(TextUtils.isEmpty(tvIdType.getText().toString()), "没有选择证件类型")
                 || ToastUtils.showIfTrue(TextUtils.isEmpty(etIdNum.getText().toString()), "未填证件号码")
                 || ToastUtils.showIfTrue(!TextUtils.isEmpty(etAddress.getText().toString()) && TextUtils.isEmpty(tvArea.getText().toString()), "请选择地区")
                || (!tvIdType.getText().toString().equals("身份证") ? false : ToastUtils.showIfTrue(!AppUtils.isIdCardNumber(etIdNum.getText().toString()), "请输入正确的身份证号码"))
                );
    }

    /**
     * Linear search of CERT_TYPES by display name; the first match wins, so a repeated name
     * resolves to its earlier entry, and no match returns 0.
     */
    public static int getIdTypeCode(String idTypeInfo) {
        // 根据证件类型，转换为网络参数类型
        for(TypedInfo info : Constants.CERT_TYPES) {
            if(info.info.equals(idTypeInfo)) {
                return info.type;
            }
        }
        return 0;
    }

    /**
     * Reverse lookup by code; the first matching entry wins and no match returns "".
     */
    public static String getIdTypeName(int idTypeCode) {
        // 根据网络参数类型，转换为证件类型名称
        for(TypedInfo info : Constants.CERT_TYPES) {
            if(info.type == idTypeCode) {
                return info.info;
            }
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the fields as they were; with RESULT_OK the extras "idType"
        // and "area" supply the new text.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case REQUEST_ID_TYPE:
                tvIdType.setText(data.getStringExtra("idType"));
                break;
            case REQUEST_AREA:
                tvArea.setText(data.getStringExtra("area"));
                break;
            default:
        }
    }
}
