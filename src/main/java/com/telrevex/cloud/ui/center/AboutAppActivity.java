/*
 * Screen with the app's version label and two tappable rows. One row checks the current user's apk
 * version for an optional update; the other opens a local privacy guide page in WebActivity.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.login.LoginActivity;
import com.telrevex.cloud.ui.web.WebActivity;

public class AboutAppActivity extends BaseActivity {
    @BindView(R.id.tv_app_version_name)
    TextView tvAppVersionName;

    @OnClick({R.id.layout_app_update, R.id.layout_permission})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_app_update:
                UserBean user = App.getUser();
                // With no logged-in user there is no apk version to compare, so the tap is
                // ignored.
                if (user == null) {
                    return;
                }
                boolean update = LoginActivity.checkOptionalUpdate(user.apkVersion, self());
                // A false result means no update is offered, so a one-button notice tells the user
                // the app is already up to date.
                if (!update) {
                    CommonDialogBuilder builder = new CommonDialogBuilder()
                            .setTitle("提示")
                            .setContent("已是最新版，暂时无需更新！")
                            .setSingleButton(null, null);
                    builder.show(this);
                }
                break;
            case R.id.layout_permission:
                new WebActivity.Build("file:///android_asset/permission_doc.html", "隐私保护指引").show(self());
                break;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Shows a fixed version string prefixed with v, independent of the installed package info.
        tvAppVersionName.setText(String.format("v%s", "4.1.58"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.about_app_activity;
    }
}
