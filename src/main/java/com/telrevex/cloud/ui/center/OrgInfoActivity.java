/*
 * Shows the signed-in organisation's profile from App.getUser().infoBean and lets the user edit
 * the area, detail address, portrait and contact. If the profile isn't loaded yet, initViews asks
 * for a refresh, and bindUserInfo runs later from onEvent when type 3 arrives. Area and contact
 * edits come back through onActivityResult, keyed by the two request codes. The area text survives
 * recreation through the saved instance state, and a portrait change sets dataChanged so that back
 * press returns RESULT_OK.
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

import app.util.ImageLoader;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;
import com.telrevex.cloud.dialog.ImagePickerDialogFragment;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;

/**
 * 单位信息
 * <p>
 */
public class OrgInfoActivity extends BaseActivity {

    @BindView(R.id.iv_portrait) ImageView ivPortrait;
    @BindView(R.id.tv_account) TextView tvAccount;
    @BindView(R.id.tv_area) TextView tvArea;
    @BindView(R.id.tv_email) TextView tvEmail;
    @BindView(R.id.tv_id_num) TextView tvIdNum;
    @BindView(R.id.tv_id_type) TextView tvIdType;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_org_name) TextView tvOrgName;
    @BindView(R.id.tv_phone) TextView tvPhone;
    @BindView(R.id.et_address) EditText etAddress;
    @BindView(R.id.layout_email) View layoutEmail;
    @BindView(R.id.button_save) Button btnSave;
    @BindView(R.id.ivSignature) ImageView ivSignature;

    /**
     * Request codes that let onActivityResult tell the area picker's result apart from the contact
     * editor's.
     */
    private final static int REQUEST_AREA = 23;
    private final static int REQUEST_CONTACT = 24;

    @Override
    protected int getLayoutId() {
        return R.layout.org_info_activity;
    }

    /**
     * Set only by refreshPortrait; address saves and contact changes leave it false.
     */
    private boolean dataChanged;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bindRxBus();
        UserBean user = App.getUser();
        if (user != null && user.infoBean != null) {
            bindUserInfo();
        } else {
            UiActions.refreshUserInfo();
        }
    }

    private void bindUserInfo() {
        UserBean user = App.getUser();
        // Returns early when the profile is still missing, so a type 3 event without data leaves
        // the views unchanged.
        if (user == null || user.infoBean == null) return;
        UserInfoBean userInfoBean = user.infoBean;

        tvAccount.setText(valueOrDash(userInfoBean.account));
        // Unlike the other fields, the area is not passed through valueOrDash, so an empty area
        // stays empty and the check before saving can detect it.
        tvArea.setText(userInfoBean.address);
        tvEmail.setText(valueOrDash(userInfoBean.email));
        tvIdNum.setText(valueOrDash(userInfoBean.IDcard));
        // A businessType of "2" selects the first label; any other value, null included, selects
        // the second.
        tvIdType.setText("2".equals(userInfoBean.businessType) ? "政府" : "企业");
        tvOrgName.setText(valueOrDash(userInfoBean.unitName));
        tvName.setText(valueOrDash(userInfoBean.contact));
        tvPhone.setText(valueOrDash(userInfoBean.contactPhone));

        etAddress.setText(userInfoBean.detailAddr);
        // Places the cursor after the last character of the address.
        etAddress.setSelection(etAddress.getText().length());
        if (OrgBean.isChildAccount()) {
            layoutEmail.setVisibility(View.GONE);
        }

        // The electronic signature is only shown for real-name state "9"
        if (user.infoBean != null && "9".equals(user.infoBean.realnameState)) {
            ViewUtil.findView(self(), R.id.layoutSignature).setVisibility(View.VISIBLE);
            // The signature image is requested with the user's id and token in the query string.
            // Because the values go through %s, a null value becomes the text "null".
            String url = String.format("https://api.evidence-vault.example/userCenter/getUserElectronicSignature.action?userId=%s&token=%s", user.userId, user.token);
            ImageLoader.load(self(), ivSignature, url);
        } else {
            ViewUtil.findView(self(), R.id.layoutSignature).setVisibility(View.GONE);
        }

        ImageLoader.loadAvatar(this, ivPortrait, user.userId, user.photoUploadTime, user.token);
    }

    @Override public void onEvent(int type, Object eventObject) {
        super.onEvent(type, eventObject);
        // Event type 3 rebinds every field from the current user, which also overwrites unsaved
        // edits to the area and address.
        if (type == 3) {
            bindUserInfo();
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a portrait change; otherwise the caller gets the default
        // result.
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @OnClick({R.id.layout_area, R.id.button_save, R.id.layout_portrait, R.id.tv_change_contact}) void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_area:
                ViewUtil.startActivityForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.button_save:
                // Blocks the save only when the area is empty and an address was typed. Example:
                // an empty area with address "Road 1" shows the message, while both empty, or any
                // area set, goes on to saveOrgInfo.
                if (!ToastUtils.showIfTrue(TextUtils.isEmpty(tvArea.getText().toString()) && !TextUtils.isEmpty(etAddress.getText().toString()), "请选择地区")) {
                    saveOrgInfo();
                }
                break;
            case R.id.layout_portrait:
                // The picker reports the new upload time, which refreshPortrait uses to reload the
                // avatar.
                new ImagePickerDialogFragment().setUploadListener(s -> refreshPortrait(s)).show(getSupportFragmentManager(), "image");
                break;
            case R.id.tv_change_contact:
                Intent intent = new Intent(this, OrgContactChangeActivity.class);
                // The current labels are passed so the editor can pre-fill the name and reject the
                // same phone number. When no phone is known the label holds "--", and that is what
                // gets passed.
                intent.putExtra("orgContactNum", tvPhone.getText().toString());
                intent.putExtra("orgContact", tvName.getText().toString());
                startActivityForResult(intent, REQUEST_CONTACT);
                break;
            default:
        }
    }

    private void refreshPortrait(String uploadTime) {
        UserBean user = App.getUser();
        if (user == null) return;
        // The new time is written into the shared user object as well as used for this load.
        user.photoUploadTime = uploadTime;
        ImageLoader.loadAvatar(this, ivPortrait, user.userId, uploadTime, user.token);
        dataChanged = true;
    }

    private void saveOrgInfo() {
        btnSave.setEnabled(false);
        showProgress("请稍后...");
        RetrofitClient.getService(UserApi.class)
                .updateAddress(tvArea.getText().toString(), etAddress.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        // Asks for the profile to be reloaded so the stored user matches the saved
                        // address.
                        UiActions.refreshUserInfo();
                        ToastUtils.showShortToastText("保存成功");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                        btnSave.setEnabled(true);
                    }
                });
    }

    /**
     * Example: null or "" gives "--", while "abc" gives "abc".
     */
    private String valueOrDash(String value) {
        return (value == null || value.length() == 0) ? "--" : value;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The area shown may be a picker result that hasn't been saved yet, so it is kept
            // across recreation. Android calls onRestoreInstanceState after onStart, so the kept
            // value replaces whatever was set during creation.
            outState.putString("area", tvArea.getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before data is read, since data may be null in
        // that case.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_AREA:
                tvArea.setText(data.getStringExtra("area"));
                break;
            case REQUEST_CONTACT:
                tvName.setText(data.getStringExtra("orgContact"));
                tvPhone.setText(data.getStringExtra("orgContactNum"));
                // The labels update right away from the returned extras, and the profile reload
                // then brings the stored user in line.
                UiActions.refreshUserInfo();
                break;
            default:
                break;
        }
    }

}
