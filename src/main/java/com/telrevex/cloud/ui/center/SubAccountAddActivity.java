/*
 * Lets a primary account create a sub-account: it validates the account name, display name and
 * phone number, can collect real-name details with two ID photos, and sends everything to
 * UserApi.addSonAccount. The real-name section lives in a ViewStub inflated only for users whose
 * own real-name info is verified, so its view fields may stay null and the getters guard for that.
 * On save with the section switched on, the two photos are uploaded one after another through
 * chained callbacks, each caching its server url, before submit runs. After success the cached
 * user is updated and a dialog shows the new account or prompts for real-name setup.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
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
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.IdCardTipsDialog;
import com.telrevex.cloud.dialog.ImageSelectDialog;
import com.telrevex.cloud.dialog.RealNameDialog;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;

import com.google.gson.JsonObject;

import java.io.File;

public class SubAccountAddActivity extends BaseActivity {
    @BindView(R.id.edit_text_num)
    EditText etNum;
    @BindView(R.id.tvPrimaryAccount)
    TextView tvPrimaryAccount;
    @BindView(R.id.button_save)
    Button btnSave;
    @BindView(R.id.ivDeleteState)
    ImageView ivDeleteState;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_name)
    EditText etName;

    // [0] local path of the uploaded file, [1] its url on the server
    private String[] portraitUpload = new String[2];
    private String[] emblemUpload = new String[2];
    /**
     * Local paths of the chosen photos, set by showImage; null until a photo is picked, which
     * checkRealNameInput rejects.
     */
    private String portraitPath;
    private String emblemPath;
    /**
     * Views from the inflated stub; they stay null when the stub is never inflated.
     */
    EditText realNameEdit;
    EditText idNumEdit;
    ImageView realNameStateView;
    View realNameLayout;
    ImageView portraitView;
    ImageView emblemImage;


    @Override
    protected int getLayoutId() {
        return R.layout.sub_account_add_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UserBean user = App.getUser();
        if (null != user) {
            // The suffix shown here is later appended to the typed name to form the full account.
            tvPrimaryAccount.setText(String.format("@%s", user.userAccount));
            if (null != user.realNameInfo && user.realNameInfo.isRealName()){
                // Without this inflation isRealNameChecked stays false and the real-name getters
                // return empty name and number.
                bindRealNameViews(((ViewStub) findViewById(R.id.layout)).inflate());
            }
        }
        // Leaving the account field validates it at once, so a bad name toasts before save is
        // pressed.
        etAccount.setOnFocusChangeListener((v, hasFocus) -> onAccountFocusChanged(v, hasFocus));
    }

    private void onAccountFocusChanged(View view, boolean focus) {
        if (!focus) {
            checkAccount(etAccount.getText().toString());
        }
    }

    @OnClick({R.id.button_save, R.id.ivDeleteState})
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_save:
                // checkInput stops at the first failing rule, so one toast shows.
                if (!checkInput()) break;
                if (isRealNameChecked()) {
                    // The portrait upload runs first, its success starts the emblem upload, and
                    // that success calls submit; a failed upload never calls its callback, so
                    // nothing is submitted.
                    uploadImage(true, () -> uploadImage(false, () -> submit()));
                } else {
                    submit();
                }
                break;
            case R.id.ivDeleteState:
                // The selected state is the only store of this option; submit reads it.
                ivDeleteState.setSelected(!ivDeleteState.isSelected());
                break;
        }
    }

    private void submit() {
        // Disabled for the duration of the request and re-enabled in onFinish.
        btnSave.setEnabled(false);
        String canDel = ivDeleteState.isSelected() ? "0" : "1";
        // Typed name plus label text, e.g. "abc" and "@corp" give "abc@corp"; checkAccount only
        // ever saw the typed part.
        final String accountNum = etAccount.getText().toString() + tvPrimaryAccount.getText().toString();
        String realName = isRealNameChecked() ? "1" : "0";
        showProgress("上传数据中...");
        // The realName flag tells the server whether the real-name values apply; the getters still
        // return whatever was typed or uploaded, or empty strings and null urls when the stub was
        // never inflated.
        RetrofitClient.getService(UserApi.class).addSonAccount(accountNum, etName.getText().toString(), etNum.getText().toString(), canDel, realName, getRealName(), getIdNum(), getPortraitUrl(), getEmblemUrl()).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.showShortToastText("子账号创建成功");
                        dismissProgress();
                        UserBean user = App.getUser();
                        // Records and persists that the user now has a child account; if the user
                        // or its real-name info is missing, no dialog opens and the screen stays.
                        if (null != user && null != user.realNameInfo) {
                            user.realNameInfo.setHasChildAccount();
                            App.getInstance().saveUser(user);
                            if (user.realNameInfo.isRealName()) {
                                // finish true lets the dialog's buttons close this screen with
                                // RESULT_OK.
                                showAccountCreated(SubAccountAddActivity.this, accountNum, true);
                            } else {
                                // Users without verified real-name info get a prompt instead, and
                                // the screen closes with RESULT_OK when this dialog is dismissed.
                                new RealNameDialog()
                                        .setMessage(getString(R.string.org_no_real_name_but_has_child))
                                        .setHighlightIndex(-1)
                                        .setLeftButton("企业实名认证", SubAccountAddActivity::openRealNameAuth)
                                        .setRightButton("取消", null)
                                        .setOnDismissListener(d -> finishWithResult())
                                        .show(self());

                            }
                        }
                    }

                    private void finishWithResult() {
                        setResult(Activity.RESULT_OK);
                        SubAccountAddActivity.this.onBackPressed();
                    }

                    @Override
                    public void showError(int code, String error) {
                        // Messages containing the given phrase are replaced with a fixed
                        // phone-number message; others, null included, pass through unchanged.
                        super.showError(code, error != null && error.contains("已被使用") ? "手机号已被使用" : error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or error, so the button is usable again if the screen
                        // stays open.
                        btnSave.setEnabled(true);
                        dismissProgress();
                    }
                });
    }

    private static void openRealNameAuth(DialogInterface d, int w) {
        UiActions.openRealNameWeb();
    }

    /**
     * Public and static so other screens can show the same dialog; finish decides whether its
     * buttons also close the given activity.
     */
    public static void showAccountCreated(Activity activity, String accountNum, boolean finish) {
        String text = String.format("账号类型：机构账号\n账号：%s\n初始密码：a123456\n请登录公证云后进行账号激活", accountNum);
        // The copied text leaves out the instruction line that heads the displayed content.
        String copyText = String.format("请复制以下文字给账号使用者\n" + "%s", text);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(copyText);
        // Colours characters 0 to 13, exactly the 13-character instruction line before the
        // newline.
        stringBuilder.setSpan(new ForegroundColorSpan(0xFFFF596D), 0, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        new CommonDialogBuilder()
                .setTitle("子账号还未激活")
                .setContent(stringBuilder)
                .setOkButton("复制", (d, w) -> copyAccountInfo(activity, text, finish, d, w))
                .setCancelButton("完成", (d, w) -> finishIfNeeded(finish, activity, d, w))
                .show(activity);
    }

    private static void copyAccountInfo(Activity activity, String text, boolean finish, DialogInterface d, int w) {
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and the activity is not closed, even with
        // finish set.
        if (clipboard == null) {
            ToastUtils.showShortToastText("复制失败");
            return;
        }
        ClipData clipData = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clipData);
        ToastUtils.showShortToastText("复制成功");
        if (finish) {
            activity.setResult(Activity.RESULT_OK);
            activity.onBackPressed();
        }
    }

    private static void finishIfNeeded(boolean finish, Activity activity, DialogInterface d, int w) {
        if (finish) {
            activity.setResult(Activity.RESULT_OK);
            activity.onBackPressed();
        }
    }

    private boolean checkAccount(String account) {
        // Rejects empty names, names shorter than 3 characters, any multi-byte character and
        // anything not alphanumeric; an empty name shows only the first toast because ||
        // short-circuits.
        return !(ToastUtils.showIfTrue(TextUtils.isEmpty(account), "请输入用户名")
                || ToastUtils.showIfTrue(account.length() < 3 || AppUtils.containsMultiByte(account) || !AppUtils.isAlphaNumeric(account), "用户名请输入3-10位数字或英文"));
    }

    private boolean checkInput() {
        // checkRealNameInput is evaluated only when all base checks pass, since && short-circuits
        // on false.
        return !(!checkAccount(etAccount.getText().toString())
                || ToastUtils.showIfTrue(TextUtils.isEmpty(etName.getText().toString()), "请输入姓名")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(etNum.getText().toString()), "请输入手机号")
                || ToastUtils.showIfTrue(!AppUtils.isMobile(etNum.getText().toString()), "请输入正确手机号码")) && checkRealNameInput();
    }


    private void bindRealNameViews(View view) {
        realNameEdit = (EditText) ViewUtil.findView(view, R.id.etName);
        idNumEdit = (EditText) ViewUtil.findView(view, R.id.etIdNum);
        realNameStateView = (ImageView) ViewUtil.findView(view, R.id.ivRealNameState);
        realNameLayout = ViewUtil.findView(view, R.id.layoutRealName);
        portraitView = (ImageView) ViewUtil.findView(view, R.id.ivPortrait);
        emblemImage = (ImageView) ViewUtil.findView(view, R.id.ivEmblem);
        // The four clickable views share onImageClick, which branches on the id.
        portraitView.setOnClickListener(this::onImageClick);
        emblemImage.setOnClickListener(this::onImageClick);
        realNameStateView.setOnClickListener(this::onImageClick);
        ViewUtil.findView(view, R.id.tvExample).setOnClickListener(this::onImageClick);
        // The section starts collapsed with the toggle unselected, so isRealNameChecked begins
        // false.
        realNameLayout.setVisibility(View.GONE);
    }

    private void onImageClick(View view) {
        switch (view.getId()) {
            case R.id.ivRealNameState:
                // Selected state and visibility toggle together, so an open section always counts
                // as checked.
                boolean opened = realNameStateView.isSelected();
                realNameLayout.setVisibility(opened ? View.GONE : View.VISIBLE);
                realNameStateView.setSelected(!opened);
                break;
            case R.id.ivPortrait:
            case R.id.ivEmblem:
                // One branch for both photos; the flag picks the temp file name and which view and
                // path showImage fills.
                boolean isPortrait = view.getId() == R.id.ivPortrait;
                new ImageSelectDialog()
                        .setTempFileName(isPortrait ? "portrait" : "emblem")
                        .setListener((path, fromCache) -> showImage(isPortrait, path, fromCache))
                        .show(getSupportFragmentManager(), "image");
                break;
            case R.id.tvExample:
                new IdCardTipsDialog().show(self());
                break;
        }
    }

    private void showImage(boolean isPortrait, String path, boolean fromCache) {
        if (isPortrait) {
            // A new path no longer matches the cached upload path, so the next save uploads this
            // file.
            portraitPath = path;
            if (fromCache)
                ImageLoader.loadImageAlt(SubAccountAddActivity.this, portraitView, path);
            else ImageLoader.load(SubAccountAddActivity.this, portraitView, path);
        } else {
            emblemPath = path;
            if (fromCache)
                ImageLoader.loadImageAlt(SubAccountAddActivity.this, emblemImage, path);
            else ImageLoader.load(SubAccountAddActivity.this, emblemImage, path);
        }
    }


    public void uploadImage(boolean isPortrait, Runnable finish) {
        String path = isPortrait ? portraitPath : emblemPath;
        String[] upload = isPortrait ? portraitUpload : emblemUpload;
        // the same file was already uploaded, reuse its url
        if (TextUtils.equals(path, upload[0]) && !TextUtils.isEmpty(upload[1])) {
            // Skipping still runs finish so the chain goes on to the next step.
            if (finish != null) finish.run();
            return;
        }

        showProgress(isPortrait ? "上传头像照..." : "上传国徽照...");
        // Captured so the cache records the path actually sent, even if another photo is picked
        // during the upload.
        final String uploadPath = path;
        // From onClick this runs only after checkRealNameInput confirmed the path is non-null.
        RetrofitClient.getService(UserApi.class).uploadImage(RetrofitClient.createFilePart("file", new File(path)))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject o) {
                        dismissProgress();
                        String url = getJsonString(o, "fileUrl");
                        // An empty url makes the cache check fail on the next save, so the file is
                        // uploaded again.
                        String[] upload = isPortrait ? portraitUpload : emblemUpload;
                        upload[0] = uploadPath;
                        upload[1] = url;
                        if (finish != null) finish.run();
                    }

                    @Override
                    public void onFinish() {
                        // On error only the progress closes; finish is never called, so the chain
                        // stops here.
                        dismissProgress();
                    }
                });
    }

    private boolean checkRealNameInput() {
        // With the section off the whole check passes without touching the stub views, which may
        // be null.
        return !(isRealNameChecked()
                && (ToastUtils.showIfTrue(TextUtils.isEmpty(realNameEdit.getText().toString()), "请输入身份证姓名")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(idNumEdit.getText().toString()), "请输入身份证号码")
                || ToastUtils.showIfTrue(!AppUtils.isIdCardNumber(idNumEdit.getText().toString()), "请输入正确的身份证号码")
                || ToastUtils.showIfTrue(portraitPath == null, "请上传人像页照片")
                || ToastUtils.showIfTrue(emblemPath == null, "请上传国徽页照片")));
    }

    public boolean isRealNameChecked() {
        // The stub may never have been inflated.
        if (null == realNameStateView) return false;
        return realNameStateView.isSelected();
    }

    public String getRealName() {
        return null == realNameEdit ? "" : realNameEdit.getText().toString();
    }

    public String getIdNum() {
        return null == idNumEdit ? "" : idNumEdit.getText().toString();
    }

    public String getPortraitUrl() {
        // Null until a successful upload; it keeps an earlier upload's url if the section was
        // later switched off.
        return portraitUpload[1];
    }

    public String getEmblemUrl() {
        return emblemUpload[1];
    }

}
