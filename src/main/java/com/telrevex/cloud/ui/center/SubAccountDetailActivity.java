/*
 * Shows one sub-account passed in the starting intent, lets the user pick a new state and toggle
 * the delete-state icon, and sends the result to the server. initViews fills the views from the
 * bean. setState records the chosen state number and shows its check icon, and
 * applyStateRestrictions locks controls according to the bean's stored isDisable. onClick either
 * changes state or, on save, validates the input and calls saveSubAccount, asking for confirmation
 * first when state is 3. On success the screen either reports the change in place (state 2) or
 * returns RESULT_OK to its caller and closes.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;

public class SubAccountDetailActivity extends BaseActivity {

  @BindView(R.id.tv_account)
  TextView tvAccount;
  @BindView(R.id.et_name)
  EditText etName;
  @BindView(R.id.edit_text_num)
  EditText etNum;
  @BindView(R.id.ivDeleteState)
  ImageView ivDeleteState;
  @BindView(R.id.iv_enabled)
  ImageView ivEnabled;
  @BindView(R.id.iv_un_enabled)
  ImageView ivUnEnabled;
  @BindView(R.id.iv_disable)
  ImageView ivDisable;
  @BindView(R.id.button_save)
  Button btnSave;
  @BindView(R.id.layout_account_state)
  View layoutAccountState;
  @BindView(R.id.layout_disable)
  View layoutDisable;
  @BindView(R.id.layout_enabled)
  View layoutEnable;
  @BindView(R.id.layout_un_enabled)
  View layoutFreeze;

  /**
   * Read from the intent extra "SubAccountBean" and dereferenced at once in initViews, so the
   * screen must be opened with that extra, as start does.
   */
  private SubAccountBean subAccount;
  /**
   * The state number sent on save. It starts as the bean's isDisable and changes only through
   * setState, which onClick calls with 0, 1 or 3, so an account stored as 2 keeps sending 2.
   */
  private int state;

  @Override
  protected int getLayoutId() {
    return R.layout.sub_account_detail_activity;
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    subAccount = (SubAccountBean) getIntent().getSerializableExtra("SubAccountBean");
    tvAccount.setText(subAccount.accountName);
    setState(subAccount.isDisable);
    etName.setText(subAccount.contact);
    etNum.setText(subAccount.contactPhone);
    // The icon is selected when delEvid is "0", and saveSubAccount maps selected back to "0" and
    // unselected to "1", so an untouched icon sends "0" or "1".
    ivDeleteState.setSelected("0".equals(subAccount.delEvid));
    applyStateRestrictions();
  }

  /**
   * The rules depend on the bean's stored isDisable, not on any state picked later, so they are
   * applied once at start. Every value other than 2 locks both text fields, and a value outside 0
   * to 3 gets only that lock.
   */
  private void applyStateRestrictions() { //根据账号状态设置控件是否可操作
    if (subAccount.isDisable != 2) {
      etNum.setEnabled(false);
      etName.setEnabled(false);
    }
    if (subAccount.isDisable == 3) {  //禁用状态下不能再修改
      layoutDisable.setVisibility(View.VISIBLE);
      layoutEnable.setEnabled(false);
      layoutDisable.setEnabled(false);
      layoutFreeze.setEnabled(false);
      btnSave.setVisibility(View.GONE);
      ivDeleteState.setEnabled(false);
    } else if (subAccount.isDisable == 2) {
      // When isNameLocked() is true, only the phone stays editable.
      if (subAccount.isNameLocked()) {
        etName.setEnabled(false);//不能修改联系人姓名，可以修改手机号
      }
      layoutAccountState.setVisibility(View.GONE);
      // Called here on opening with false, and again from onSuccess with true after a save in
      // state 2.
      SubAccountAddActivity.showAccountCreated(this, subAccount.accountName, false);
    } else if (subAccount.isDisable == 0) { //正常状态
      layoutDisable.setVisibility(View.GONE);
    } else if (subAccount.isDisable == 1) {
      layoutDisable.setVisibility(View.VISIBLE);
    }
  }

  @OnClick({R.id.button_save, R.id.ivDeleteState, R.id.layout_disable, R.id.layout_enabled, R.id.layout_un_enabled})
  void onClick(View view) {
    switch (view.getId()) {
      case R.id.layout_enabled://可用
        setState(0);
        break;
      case R.id.layout_un_enabled://冻结
        setState(1);
        break;
      case R.id.layout_disable://禁用
        setState(3);
        break;
      case R.id.ivDeleteState:
        ivDeleteState.setSelected(!ivDeleteState.isSelected());
        break;
      case R.id.button_save:
        if (checkInput()) {
          // State 3 goes through a confirmation dialog, and only its confirm button leads to
          // saveSubAccount; every other state saves straight away.
          if (state == 3) {
            CommonDialogBuilder builder = new CommonDialogBuilder();
            builder.setTitle("提示")
                    .setContent("停用的账号的数据和账号名将彻底关闭，并且无法恢复，确认要禁用？")
                    .setOkButton("确认禁用", (dialog, which) -> {
                      onDialogConfirm(dialog, which);
                    }).show(self());
          } else {
            saveSubAccount();
          }

        }
        break;
    }
  }

  //子账号确认禁用
  private void onDialogConfirm(DialogInterface dialog, int which) {
    saveSubAccount();
  }

  //保存按钮
  private void saveSubAccount() {
    showProgress("请稍后...");
    String contact;
    String contactPhone;
    // The typed name and phone are sent only in state 2, which is the only case where the fields
    // are editable; otherwise the bean's original contact values go out unchanged.
    if (2 == state) {
      contact = etName.getText().toString();
      contactPhone = etNum.getText().toString();
    } else {
      contact = subAccount.contact;
      contactPhone = subAccount.contactPhone;
    }
    String delEvid = ivDeleteState.isSelected() ? "0" : "1";
    RetrofitClient.getService(UserApi.class)
            .modifySonAccountInfo(subAccount.sonUserId, delEvid, contact, contactPhone, state)
            .compose(RetrofitClient.getTransformer())
            .subscribe(new ResponseObserver<Object>() {
              @Override
              public void onSuccess(Object o) {
                dismissProgress();
                if (2 == state) {
                  ToastUtils.showShortToastText("子账号修改成功");
                  SubAccountAddActivity.showAccountCreated(SubAccountDetailActivity.this, subAccount.accountName, true);
                } else {
                  ToastUtils.showShortToastText("保存成功");
                  setResult(RESULT_OK);
                  onBackPressed();
                }
              }

              @Override
              public void showError(int code, String message) {
                // A server message containing the "already used" phrase is replaced with a fixed
                // phone-in-use text; other messages, including null, pass through as they are.
                super.showError(code, message != null && message.contains("已被使用") ? "手机号已被使用" : message);
              }

              @Override
              public void onFinish() {
                super.onFinish();
                // Dismissing here as well as in onSuccess also covers calls that end without
                // reaching onSuccess.
                dismissProgress();
              }
            });
  }


  /**
   * The checks run in order and stop at the first failure: empty name, empty phone, then a phone
   * that AppUtils.isMobile rejects. The method returns true only when all three pass.
   */
  private boolean checkInput() {
    if (ToastUtils.showIfTrue(TextUtils.isEmpty(etName.getText().toString()), "请输入姓名"))
      return false;
    if (ToastUtils.showIfTrue(TextUtils.isEmpty(etNum.getText().toString()), "请输入手机号"))
      return false;
    if (ToastUtils.showIfTrue(!AppUtils.isMobile(etNum.getText().toString()), "请输入正确手机号码"))
      return false;
    return true;
  }

  /**
   * Shows at most one of the three check icons; for 2 or any other value all three are hidden.
   */
  private void setState(int state) {
    this.state = state;
    ivEnabled.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    ivUnEnabled.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    ivDisable.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
  }

  /**
   * Opens the detail screen for a result. The caller gets RESULT_OK only after a successful save
   * in a state other than 2.
   */
  public static void start(Activity self, SubAccountBean subAccount, int requestCode) {

    Intent intent = new Intent(self, SubAccountDetailActivity.class);
    intent.putExtra("SubAccountBean", subAccount);
    self.startActivityForResult(intent, requestCode);
  }
}
