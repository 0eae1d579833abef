/*
 * Hosts a WebFragment that shows one of three web lists, picked by a row of radio buttons with a
 * search box above them. initViews chooses the starting tab and first page from the "choice"
 * extra. After that, onCheckChange reloads the fragment whenever a button becomes checked.
 * loadApplyList builds the shared apply-list request for two of the tabs, and typed search text
 * from the keyboard action goes through that same builder. Back presses step through web history
 * before the activity closes.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.main.WebFragment;
import com.telrevex.cloud.ui.web.WebActivity;
import com.telrevex.cloud.widget.SearchLayout;
import com.jacky.log.AppLogger;

/**
 * 申办记录
 * <p>
 */

public class OrderManageActivity extends BaseActivity {

    @BindView(R.id.layout_search) SearchLayout mSearchLayout;
    @BindView(R.id.btn_gzs) RadioButton btnGzs;
    @BindView(R.id.btn_bgzs) RadioButton btnBgzs;
    @BindView(R.id.btn_bgh) RadioButton btnBgh;

    @Override protected int getLayoutId() {
        return R.layout.order_manage_activity;
    }

    @Override protected void initViews(Bundle savedInstanceState) {
        // App.getUser() and its orgInfo must both be non-null here; otherwise this line throws
        // before any view is set up.
        getToolBar().setTitle("申办记录-" + App.getUser().orgInfo.orgName);
        getToolBar().setRightText("关闭");

        // When "choice" is true the screen starts on btnBgzs and the custody apply list; when it
        // is absent or false it starts on btnGzs and the order-management page.
        boolean choice = getIntent().getBooleanExtra("choice", false);

        if (choice) {
            btnBgzs.setChecked(true);
        } else {
            btnGzs.setChecked(true);
        }

        mSearchLayout.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        Bundle bundle = new Bundle();
        bundle.putBoolean("hiddenToolbar", true);

        if (choice) {
            bundle.putSerializable("build",
                    new WebActivity.Build("https://www.evidence-vault.example/custodyPaperTestify/myApplyList.htm", "")
                            .addPart("showType", "custody").addToken());
        } else {
            bundle.putSerializable("build", new WebActivity.Build(
                    "https://h5.notary-portal.example/H5/o_loginOperation.app?pageType=orderMnt", "").addToken());
        }

        // webFragment is assigned only here, and until then onCheckChange ignores check events
        // because of its null test.
        webFragment = new WebFragment();
        webFragment.setArguments(bundle);

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(R.id.container, webFragment);
        t.commit();
        // Calls the handler directly with btnBgzs, so loadApplyList("custody", null) runs on the
        // now-existing fragment regardless of the choice extra.
        onCheckChange(btnBgzs, true);
    }

    /**
     * Handles the keyboard action on the search box. Only the two apply-list tabs reload, with the
     * typed text as the content part; with btnGzs checked nothing is loaded. Returns true in every
     * case, marking the action as handled.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String text = v.getText().toString();
        if (btnBgzs.isChecked()) {
            loadApplyList("custody", text);
        } else if (btnBgh.isChecked()) {
            loadApplyList("voucher", text);
        }

        return true;
    }

    WebFragment webFragment;

    @Override protected void onRightActionClick(View v) {
        finish();
    }

    @Override public void onBackPressed() {

        String currentUrl = webFragment.getCurrentUrl();

        AppLogger.log(currentUrl);

        // On the apply-list page the activity closes at once instead of stepping back through web
        // history. A null URL falls through to the history check.
        if (currentUrl != null && currentUrl.startsWith("https://www.evidence-vault.example/custodyPaperTestify/myApplyList.htm")) {
            finish();
        } else {
            // A false result from goBackInWeb is treated as having no earlier page, so the
            // activity closes.
            if (!webFragment.goBackInWeb()) {
                finish();
            }
        }
    }

    /**
     * The checked test skips the event for a button losing its check, so only the newly checked
     * tab triggers a load.
     */
    @OnCheckedChanged({R.id.btn_gzs, R.id.btn_bgzs, R.id.btn_bgh})
     void onCheckChange(CompoundButton button, boolean checked) {
        if (checked && webFragment != null) {
            WebActivity.Build build;
            switch (button.getId()) {
                case R.id.btn_gzs:
                     build = new WebActivity.Build("https://h5.notary-portal.example/H5/o_loginOperation.app?pageType=orderMnt", "").addToken();
                    webFragment.loadBuild(build);
                    break;
                case R.id.btn_bgzs:
                    loadApplyList("custody", null);
                    break;
                case R.id.btn_bgh:
                    loadApplyList("voucher", null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats a two-line label and shrinks everything from the newline onward to 70% size. The
     * span starts at tabName.length(), which is the newline's index. Example: ("ABC", 5) gives
     * "ABC\n(5)" with the span covering indexes 3 to 7.
     */
    private CharSequence buildTabTitle(String tabName, int count) {
        String str = String.format("%s\n(%d)", tabName, count);
        SpannableString tabTitle = new SpannableString(str);
        RelativeSizeSpan sp = new RelativeSizeSpan(0.7f);
        tabTitle.setSpan(sp, tabName.length(), str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return tabTitle;
    }

    /**
     * Every apply-list load goes through here. showType selects custody or voucher, content is
     * added only when non-empty (null and "" are both skipped), and the token is added last.
     * Example: ("voucher", "x") adds showType=voucher, then content=x, then the token.
     */
    private void loadApplyList(String showType, String content) {
        WebActivity.Build build;
        build = new WebActivity.Build("https://www.evidence-vault.example/custodyPaperTestify/myApplyList.htm", "").addPart("showType", showType);
        if (!TextUtils.isEmpty(content)) {
            build.addPart("content", content);
        }
        webFragment.loadBuild(build.addToken());
    }

    /**
     * Hides or shows the search box and the radio buttons' parent container together.
     */
    public void setSearchVisible(boolean visible) {
        mSearchLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        ((View) btnGzs.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
