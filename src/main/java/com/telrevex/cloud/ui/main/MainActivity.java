/*
 * Hosts the main screen. Four tab buttons swap a fragment into layout_container and set the status
 * bar mode for that tab. On a fresh start it selects the home tab. For a logged-in user it then
 * opens the real-name web page once, if the registerToRealName flag is set, or otherwise runs the
 * organisation account check. On every creation with a logged-in user it checks for an optional
 * update and initialises EvidenceUploader. Back on the home tab asks before exiting, and back on
 * any other tab returns to home.
 */
package com.telrevex.cloud.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;

import app.util.AppUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserRealName;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.RootActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.login.LoginActivity;
import com.telrevex.cloud.ui.web.WebActivity;

public class MainActivity extends BaseActivity {
    @BindView(R.id.btn_home)
    RadioButton mHome;

    @BindView(R.id.btn_evid)
    RadioButton mEvid;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        UserBean user = App.getUser();

        // A null bundle means a fresh start. On recreation the tab is not selected again here, and
        // the real-name and account checks are skipped.
        if (savedInstanceState == null) {
            selectTab(R.id.btn_home);

            if (user == null) {
                return;
            }

            if (user.registerToRealName) {
                // The flag is cleared and saved before the page opens, so the real-name page is
                // shown only once even if the app restarts.
                user.registerToRealName = false;
                App.getInstance().saveUser(user);

                new WebActivity.Build("https://h5.service.example/realName/realName.html", "实名认证")
                        .addPart("accountType", UserRealName.getH5RealNameType())
                        .addPart("isRegister", "1").addToken()
                        .show(self(), false);
            } else {
                UiActions.checkOrgAccount(null);
            }
        }

        // Reached on both fresh and recreated starts, so the update check and the uploader setup
        // run only when a user is present.
        if (user == null) {
            return;
        }

        LoginActivity.checkOptionalUpdate(user.apkVersion, self());

        EvidenceUploader.init(getApplicationContext());
    }

    @Override
    public boolean needsToolBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_activity;
    }

    @OnClick({R.id.btn_home, R.id.btn_evid, R.id.btn_web, R.id.btn_mine})
    void onClick(View view) {
        selectTab(view.getId());
    }

    private void selectTab(@IdRes int tabId) {
        Class fragment = null;
        switch (tabId) {
            case R.id.btn_home:
                AppUtils.setStatusBarDarkMode(this, true);
                fragment = HomeFragment.class;
                break;
            case R.id.btn_evid:
                AppUtils.setStatusBarDarkMode(this, true);
                fragment = EvidListFragment.class;
                break;
            case R.id.btn_web:
                EventBus.getInstance().post(8, false);
                AppUtils.setStatusBarDarkMode(this, true);
                fragment = WebFragment.class;
                break;
            case R.id.btn_mine:
                // The mine tab is the only one that passes false to setStatusBarDarkMode.
                AppUtils.setStatusBarDarkMode(this, false);
                fragment = CenterFragment.class;
                break;
        }

        // An id that matches no case leaves fragment null, and the current fragment stays.
        if (fragment != null) {
            ViewUtil.switchFragment(this, fragment, R.id.layout_container);
        }
    }

    @Override
    public void onBackPressed() {
        if (mHome.isChecked()) {
            new CommonDialogBuilder()
                    .setTitle("提示").setContent("确定退出公证云系统?")
                    .setOkButton(null, (DialogInterface dialog, int poi) -> {
                        onExitConfirmed(dialog, poi);
                    })
                    .show(self());
        } else {
            // performClick goes through the bound click listener, so it checks the home button and
            // switches to the home fragment.
            mHome.performClick();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int poi) {
        // Exiting is handed to RootActivity with ACTION_EXIT once the dialog's OK button is
        // pressed.
        RootActivity.launch(this, RootActivity.ACTION_EXIT);
    }
}
