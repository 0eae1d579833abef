/*
 * Shows the user's coin balance and, for accounts that are not child accounts, a list of recharge
 * packages that can be picked and paid for. initViews attaches a RechargeAdapter to the
 * RecyclerView, then initRechargeView either shows a fixed child-account notice or requests the
 * package list, and in both cases refreshes the balance. The adapter marks one RechargeBean as
 * selected and records its position while binding. The pay button reads that position, asks the
 * server for an order for the chosen package and hands the returned order string to AliPayBean.
 * rechargeList is shared by the package loader and showEmptyHint, whose size decides whether the
 * tips view or the data layout is visible.
 */
package com.telrevex.cloud.ui.center;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.AppUtils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.AliPayBean;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.RechargeBean;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends BaseActivity {

    @BindView(R.id.tv_balance) TextView tvBalance;
    @BindView(R.id.tv_tips) TextView tvEmptyTips;
    @BindView(R.id.button_add_money) Button btnRecharge;
    @BindView(R.id.layout_data) View layoutData;
    @BindView(R.id.recycler_view_recharge) RecyclerView recyclerView;
    @BindView(R.id.layout_button) View layoutButton;

    /**
     * Filled only by a successful package load, and passed to the adapter as its data;
     * showEmptyHint treats a size of zero as "nothing to show".
     */
    private List<RechargeBean> rechargeList = new ArrayList<>();
    private RechargeAdapter adapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 设置充值点 View
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, OrientationHelper.VERTICAL));
        recyclerView.setAdapter(adapter = new RechargeAdapter());
        // Runs after the adapter field is assigned, because the package-load callback calls
        // adapter.setData.
        initRechargeView();
    }

    private void initRechargeView() {
        // Child accounts get a notice instead of packages: no package request is sent and both the
        // data and button layouts are hidden.
        if (OrgBean.isChildAccount()) {
            Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.tip_child_account_addmoney);
            // setCompoundDrawables draws using the drawable's bounds, so they must be set first or
            // the image has no size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            tvEmptyTips.setCompoundDrawables(null, drawable, null, null);
            tvEmptyTips.setPadding(0, 20, 0, 0);
            tvEmptyTips.setText("子账号无法进行充值，如果公证币不足，\n请联系主账号进行充值");
            layoutData.setVisibility(View.GONE);
            layoutButton.setVisibility(View.GONE);

        } else {
            // rechargeList is still empty here, so this shows the loading text in the tips view
            // and hides the data layout until the request answers.
            showEmptyHint("加载中...");
            loadRechargePackages();
        }

        // The balance is requested for every account type, including child accounts.
        refreshBalance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recharge_activity;
    }

    /**
     * Tapping the balance text requests the balance again; the pay button starts payment for the
     * selected package.
     */
    @OnClick({R.id.tv_balance,
            R.id.button_add_money})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_add_money:
                if (adapter == null) return;
                // A position of -1 means no selected item has been bound yet, for example when
                // packages are not loaded or the list is empty, so the tap is ignored.
                if (adapter.getSelectedPosition() < 0) return;

                RechargeBean bean = adapter.getItem(adapter.getSelectedPosition());
                payWithAlipay(bean);
                break;

            case R.id.tv_balance:
                refreshBalance();
                break;
        }
    }

    private void payWithAlipay(RechargeBean bean) {
        // Sends the chosen package's amount, item code and coin count. On success the response's
        // "orderString" field is passed to AliPayBean.aliPay2 with this activity. Errors only get
        // the base error handling and change nothing on screen.
        RetrofitClient.getService(UserApi.class)
                .recharge(bean.everyMoney, bean.itemCode, bean.everyVmCurrency)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        AliPayBean aliPayBean = new AliPayBean();
                        aliPayBean.aliPay2(self(), getJsonString(data, "orderString"));
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                    }
                });
    }

    private void loadRechargePackages() {
        RetrofitClient.getService(UserApi.class).getMoneyAndVmCurrency()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // The response must hold a "moneyList" array, which Gson turns into
                        // RechargeBean objects.
                        JsonElement jsonEl = data.get("moneyList");
                        Gson g = new Gson();
                        List<RechargeBean> list = g.fromJson(jsonEl, new com.google.gson.reflect.TypeToken<ArrayList<RechargeBean>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            // The first package is preselected so the pay button works without a
                            // tap. The adapter records its position when it binds that row.
                            list.get(0).setSelected(true);
                            rechargeList.addAll(list);
                            adapter.setData(rechargeList);
                        }

                        // With null text, an empty list leaves the tips view visible but with its
                        // text cleared. A non-empty list hides the tips and shows the data layout.
                        showEmptyHint(null);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        // The failure text only appears while rechargeList is still empty;
                        // packages already shown stay visible.
                        showEmptyHint("加载失败！");
                    }
                });
    }

    private void refreshBalance() {
        // Placeholder shown while the request runs. It is replaced by the formatted balance on
        // success, or by the failure text on error.
        tvBalance.setText("刷新中...");
        RetrofitClient.getService(ApiService2.class).queryBalance(1)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        // token:公证币 present：水晶币
                        int present = (int) getJsonDouble(data, "present");
                        int token = (int) getJsonDouble(data, "token");
                        String tokenFormat = "%s 个公证币/ ";
                        String presentFormat = "%s 个水晶币";

                        String tokenText = String.valueOf(token);
                        String tokenLabel = String.format(tokenFormat, tokenText);
                        String presentText = String.valueOf(present);
                        String presentLabel = String.format(presentFormat, presentText);
                        // AbsoluteSizeSpan(int) takes pixels, so 14dp is converted first.
                        int textSize = AppUtils.dp2px(self(), 14);
                        // The spans cover only the unit text after each number. Example: token 120
                        // and present 5 give "120 个公证币/ " (length 10) and "5 个水晶币" (length 6), so
                        // tokenUnitRange is {3, 10} and presentUnitRange is {11, 16}.
                        int[] tokenUnitRange = {tokenText.length(), tokenLabel.length()};
                        int[] presentUnitRange = {tokenLabel.length() + presentText.length(), tokenLabel.length() + presentLabel.length()};
                        SpannableString spannableString = new SpannableString(tokenLabel + presentLabel);
                        // The numbers keep the TextView's own size and color. Only the unit text
                        // gets 14dp and the dark grey 0xff404040.
                        spannableString.setSpan(new AbsoluteSizeSpan(textSize), tokenUnitRange[0], tokenUnitRange[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AbsoluteSizeSpan(textSize), presentUnitRange[0], presentUnitRange[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(0xff404040), tokenUnitRange[0], tokenUnitRange[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(0xff404040), presentUnitRange[0], presentUnitRange[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        tvBalance.setText(spannableString);
                    }

                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        tvBalance.setText("未刷新");
                    }
                });
    }

    /**
     * The text is applied only when the list is empty. Visibility always switches between the tips
     * view and the data layout by list size.
     */
    private void showEmptyHint(String text) {
        boolean empty = rechargeList.size() == 0;
        if (empty) {
            tvEmptyTips.setText(text);
        }
        tvEmptyTips.setVisibility(empty ? View.VISIBLE : View.GONE);
        layoutData.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Adapter for the package rows. The last position, when it is not position 0, uses a footer
     * layout with account-type tips.
     */
    class RechargeAdapter extends BaseRecyclerAdapter<RechargeBean> {

        private static final int TYPE_FOOTER = 1;
        /**
         * Stays -1 until a selected bean is bound. It is updated in onBindItem, not directly in
         * onItemClick.
         */
        private int selectedPosition = -1;
        /**
         * Read once, when the adapter is created.
         */
        private boolean isOrgAccount = OrgBean.isOrgAccount();

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return viewType == TYPE_FOOTER ? getLayoutInflater().inflate(R.layout.recharge_footer_view, parent, false)
                    : getLayoutInflater().inflate(R.layout.recharge_item, parent, false);

        }

        @Override
        public void onBindItem(RecyclerViewHolder holder, RechargeBean bean, int position) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                // The footer text depends only on whether the account is an organisation account.
                holder.getTextView(R.id.tv_recharge_tips).setText(isOrgAccount ? R.string.recharge_org_tips : R.string.recharge_personal_tips);

            } else {
                ImageView imageView = holder.getImageView(R.id.iv_recharge_select);
                TextView textView = holder.getTextView(R.id.tv_notary_money);
                TextView textView2 = holder.getTextView(R.id.tv_money);
                TextView textView3 = holder.getTextView(R.id.tv_give_notary_money);
                imageView.setSelected(bean.isSelected());
                if (bean.isSelected()) {
                    // The position comes from binding, so it follows whichever selected bean was
                    // bound last.
                    selectedPosition = position;
                }

                textView.setText(bean.everyVmCurrency);
                textView2.setText(String.format("¥ %s", bean.everyMoney));
                if (bean.isFavorable()) {
                    textView3.setVisibility(View.VISIBLE);
                    textView3.setText(String.format("赠送 %s个", bean.givenVm));
                } else {
                    textView3.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with getItemCount() of 4, position 3 is the footer. With a count of 1,
            // position 0 keeps the normal type, so a lone entry is never a footer.
            if (position > 0 && position == getItemCount() - 1) return TYPE_FOOTER;

            return super.getItemViewType(position);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            // Clears the old selection's flag before setting the new one. notifyDataSetChanged
            // then rebinds the rows, and onBindItem moves selectedPosition. Example: with 0
            // selected, tapping 2 sets bean 0 false and bean 2 true, and after rebinding
            // selectedPosition is 2.
            if (selectedPosition >= 0) {
                RechargeBean bean = getItem(selectedPosition);
                bean.setSelected(false);
            }

            RechargeBean bean = getItem(position);
            bean.setSelected(true);

            notifyDataSetChanged();
        }

        int getSelectedPosition() {
            return selectedPosition;
        }
    }
}
