/*
 * Entry screen offering login or registration. The register button shows an overlay with person
 * and organization choices. Choosing one, tapping the overlay, or pressing back closes it. With
 * the overlay closed, back asks before exiting through RootActivity. The register button is hidden
 * when EvidenceUploader.isSupported() is true.
 */
package com.telrevex.cloud.ui.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.RootActivity;

public class LoginRegisterActivity extends BaseActivity {
	@BindView(R.id.register_layout)
	View mLayout;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// No up arrow is shown; back is handled by onBackPressed below.
		getToolBar().setDisplayHomeAsUpEnabled(false);
		if (EvidenceUploader.isSupported())
			findViewById(R.id.button_register).setVisibility(View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.login_register_activity;
	}

	@OnClick({R.id.button_login,
			R.id.button_register,
			R.id.image_view_register_person,
			R.id.image_view_register_organization,
			R.id.register_layout})
	void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_login:
				ViewUtil.startActivity(this, LoginActivity.class);
				break;
			case R.id.button_register:
				mLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.image_view_register_person:
				// The overlay is closed before navigating, so it is not showing when the user
				// returns.
				mLayout.setVisibility(View.GONE);
				ViewUtil.startActivity(this, RegisterPersonActivity.class);
				break;
			case R.id.image_view_register_organization:
				mLayout.setVisibility(View.GONE);
				ViewUtil.startActivity(this, RegisterOrgActivity.class);
				break;
			case R.id.register_layout:
				mLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The overlay is closed first if showing; otherwise only confirming the dialog exits, and
		// the default back behaviour never runs.
		if (mLayout.getVisibility() == View.VISIBLE) {
			mLayout.setVisibility(View.GONE);
		} else {
			new CommonDialogBuilder().setTitle("程序退出")
					.setContent("确定要退出程序？")
					.setOkButton(null, (dialog, which) -> onExitConfirm(dialog, which))
					.show(this);
		}
	}

	private void onExitConfirm(DialogInterface dialog, int which) {
		RootActivity.launch(self(), RootActivity.ACTION_EXIT);
	}
}
