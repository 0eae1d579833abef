/*
 * Shows support contact text and opens CommonProblemActivity when tv_help is tapped. The company
 * line is always set. The second line is set only when the user and its orgInfo are present,
 * combining the organisation name with the kefu_mobile string resource. Otherwise it keeps
 * whatever text the layout gives it.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.ui.BaseActivity;

/**
 * 用途 客服联系方式
 */
public class ClientServiceActivity extends BaseActivity {

    @BindView(R.id.tv_notary_contact)
    TextView tvNotaryContact;
    @BindView(R.id.tv_company_contact)
    TextView tvCompanyContact;

    @Override
    protected int getLayoutId() {
        return R.layout.client_service_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tvCompanyContact.setText("技术服务客服QQ：100000001");
        UserBean user = App.getUser();
        // Without a user or organisation info there is no name to show, so tvNotaryContact is left
        // untouched.
        if (user != null && user.orgInfo != null) {
            String kehuHotline = getString(R.string.kefu_mobile);
            tvNotaryContact.setText(String.format("%s 客服热线：%s", user.orgInfo.orgName, kehuHotline));
        }
    }

    @OnClick({R.id.tv_help})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_help:
                ViewUtil.startActivity(this, CommonProblemActivity.class);
                break;
        }
    }
}
