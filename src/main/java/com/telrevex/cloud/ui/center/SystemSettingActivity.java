/*
 * Runs the account settings screen. initViews sets the push toggle from stored preferences and
 * hides the notary-switch row when the notary is fixed. onResume refreshes the organisation name.
 * One onClick routes every bound view by id to a dialog, a toggle or a new screen. Cache clearing
 * shows progress, clears the image loader's cache and deletes a fixed list of directories on an IO
 * thread, then returns to the UI thread to dismiss the progress indicator and confirm.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.PrefUtil;
import app.util.StorageDirs;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.AppConfig;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.login.NotarySelectActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    @BindView(R.id.iv_message)
    ImageView ivMessage;
    @BindView(R.id.tv_notary)
    TextView tvNotary;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // 消息推送
        boolean isPush = PrefUtil.getBoolean("file_user", "msg_push", true);
        ivMessage.setSelected(isPush);

        if(AppConfig.isFixedNotary()) {
            // 隐藏切换公证处
            findViewById(R.id.layout_switch_notary).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is reread on every resume, so a change made in NotarySelectActivity shows up
        // when the user returns; a missing user or org leaves the text unchanged.
        if(App.getUser()!=null && App.getUser().orgInfo!=null){
            tvNotary.setText(App.getUser().orgInfo.orgName);
        }
    }

    @OnClick({R.id.btn_exit_login, R.id.layout_change_psw, R.id.layout_switch_notary, R.id.layout_message, R.id.layout_clear_cache, R.id.layout_about_us, R.id.iv_message})
    void onClick(View v) {
        switch (v.getId()) {

            //退出登录
            case R.id.btn_exit_login:
                showExitLoginDialog();
                break;

            case R.id.layout_change_psw:
                openChangePassword();
                break;

            case R.id.layout_switch_notary:
                openNotarySwitch();
                break;

            // 消息推送
            case R.id.iv_message:
            // The icon and its whole row fall through to the same toggle.
            case R.id.layout_message:
                // The new value is the inverse of the icon's state, not of the stored preference;
                // for example, a selected icon becomes unselected and false is passed on.
                boolean change = !ivMessage.isSelected();
                ivMessage.setSelected(change);
                AppUtils.setPushEnabled(change, getApplicationContext());
                break;

            // 清除缓存
            case R.id.layout_clear_cache:
                clearAppCache();
                break;

            // 关于我们
            case R.id.layout_about_us:
                openAboutApp();
                break;

        }
    }

    private void showExitLoginDialog() {
        new CommonDialogBuilder().setTitle("提示").setContent("确定退出当前账号吗？")
                .setOkButton(null, (dialog, which) -> {
                    // The auto-login flag and the stored password are both cleared before the
                    // login screen is launched.
                    PrefUtil.putBoolean("file_user", "isAutomaticLogin", false);
                    PrefUtil.putString("file_user", "loginPassword", "");

                    RootActivity.launch(this, RootActivity.ACTION_LOGIN);
                })
                .show(this);
    }


    private void clearAppCache() {
        // The progress indicator stays up until onClearCacheDone dismisses it after the deletions
        // finish.
        showProgress("请稍后...");
        // This runs synchronously on the calling thread, before any directory is deleted.
        ImageLoader.clearCache();

        // 在后台删除缓存目录
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // Each name below is resolved against the same storage root and passed to deleteDir
            // with true.
            File parentPath = StorageDirs.getRootDir();
            StorageDirs.deleteDir(new File(parentPath, "logs"), true);
            StorageDirs.deleteDir(new File(parentPath, "BinnerImageFile"), true);
            StorageDirs.deleteDir(new File(parentPath, "download"), true);
            StorageDirs.deleteDir(new File(parentPath, "DownloadEvidFile"), true);
            StorageDirs.deleteDir(new File(parentPath, "gzyLog"), true);
            StorageDirs.deleteDir(new File(parentPath, "gzySdkLog"), true);
            StorageDirs.deleteDir(new File(parentPath, "Person"), true);
            StorageDirs.deleteDir(new File(parentPath, "videoCache"), true);
            // A single value is emitted; the subscriber reacts to it, not to completion.
            emitter.onNext(true);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .subscribe(result -> this.onClearCacheDone());
    }

    private void onClearCacheDone() {
        // subscribeOn moves both the deletions and the subscriber onto an IO thread and no
        // observeOn follows, so the UI work has to be posted back here.
        runOnUiThread(() -> {
            dismissProgress();
            showCacheClearedDialog();
        });
    }

    private void showCacheClearedDialog() {
        new CommonDialogBuilder().setTitle("提示").setContent("已清除完缓存").setSingleButton(null, null).show(this);
    }

    private void openAboutApp() {
        ViewUtil.startActivity(this, com.telrevex.cloud.ui.center.AboutAppActivity.class);
    }

    private void openChangePassword(){
        ViewUtil.startActivity(this, ChangePasswordActivity.class);
    }

    private void openNotarySwitch(){
        Intent i = new Intent(getApplicationContext(), NotarySelectActivity.class);
        // NotarySelectActivity receives the IsSwitchNotary extra set to true.
        i.putExtra("IsSwitchNotary", true);
        startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_setting_activity;
    }

}
