/*
 * Searches evidence records by keyword and lists only the matches that fit the type passed in the
 * launching intent. The search text reaches searchEvid from the keyboard's search action or from
 * the search icon. The server's "list" is parsed with Gson, filtered against manageItem.evidType
 * and handed to EvidSearchAdapter. Tapping a row opens the detail screen with REQUEST_EVID_DETAIL,
 * and a row's operation button may open a dialog with request code 126. onActivityResult then
 * removes that row or runs the search again. initViews must set manageItem before any search or
 * bind, since both read it.
 */
package com.telrevex.cloud.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidManageResIdItem;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.evid.EvidDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;
import com.jacky.widget.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EvidSearchActivity extends BaseActivity {


    /**
     * Request code for the detail screen. onActivityResult matches it and removes the row whose
     * position that screen sends back.
     */
    private static final int REQUEST_EVID_DETAIL = 4;

    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.layout_search)
    View layoutSearch;
    @BindView(R.id.tv_search_tips)
    TextView tvSearchTips;
    @BindView(R.id.recycler_view_search)
    RecyclerView recyclerView;
    /**
     * Read from the "EvidManageResIdItem" intent extra in initViews, and must be present. Its
     * evidType filters the results and picks each row's title, and its icon is drawn on every row.
     */
    private EvidManageResIdItem manageItem;
    private EvidSearchAdapter adapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        manageItem = (EvidManageResIdItem) getIntent().getSerializableExtra("EvidManageResIdItem");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter = new EvidSearchAdapter());
        // Gives the adapter an empty list to start with. clearResults and searchEvid call clear()
        // on adapter.getData(), so a list has to be set before either runs.
        adapter.setData(new ArrayList<>());
        initSearchListeners();
    }

    private void initSearchListeners() {
        // On KitKat and later the search bar is padded at the top by the toolbar height minus the
        // action bar height. For example, a 73px toolbar and a 48px action bar give 25px of top
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height)
                    - getResources().getDimensionPixelOffset(R.dimen.actionBar_height);
            layoutSearch.setPadding(0, statusBarHeight, 0, 0);
        }

        etSearch.setOnEditorActionListener(this::onEditorAction);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, by typing or by the clear icon, wipes the list at once.
                // Edits that leave text do nothing until a search is requested.
                if (s.toString().length() == 0) {
                    clearResults();
                }
            }
        });
    }

    /**
     * Runs the search only for IME_ACTION_SEARCH. Returning false leaves the event unconsumed, so
     * the editor's default handling still runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchEvid(etSearch.getText().toString());
        }
        return false;
    }

    @OnClick({R.id.iv_back, R.id.iv_search, R.id.iv_clear_search})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                onBackPressed();
                break;
            }
            case R.id.iv_clear_search: {
                // setText("") fires afterTextChanged, which clears the results too. The explicit
                // clearResults call means clearing does not depend on the watcher.
                etSearch.setText("");
                clearResults();
                break;
            }
            case R.id.iv_search: {
                searchEvid(etSearch.getText().toString());
            }
        }
    }

    /**
     * Empties the adapter's list in place and redraws it. The tip text is left as it is.
     */
    private void clearResults() {
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty keywords get a toast and no request. Otherwise the old rows are cleared, the searching
     * tip is shown, and the server is queried with the keywords and manageItem.evidType. On
     * success the tip becomes the no-results text or is hidden. On error it shows the failure text
     * and the list stays empty.
     */
    private void searchEvid(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            ToastUtils.showShortToastText("请输入");
            return;
        }
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        tvSearchTips.setVisibility(View.VISIBLE);
        tvSearchTips.setText("正在搜索...");
        RetrofitClient.getService(UserApi.class).searchEvids(keywords, manageItem.evidType)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        // The response's delEvid value is given to every bean's initSomething,
                        // together with true, before filtering.
                        String delEvid = getJsonString(response, "delEvid");
                        Gson gson = new Gson();
                        // The "list" array is read as ArrayList<EvidBean> through a TypeToken,
                        // because a plain class literal cannot carry the element type.
                        List<EvidBean> evidBeans = gson.fromJson(response.get("list"),
                                new TypeToken<ArrayList<EvidBean>>() {
                                }.getType());
                        // Walks from the end so that remove(i) does not shift the indexes still to
                        // be visited. Example: with managed type 89 and results of types 1, 5 and
                        // 89, types 1 and 89 stay. With managed type 4 and the same results, none
                        // stay.
                        for (int i = evidBeans.size() - 1; i >= 0; i--) {
                            int fileType = evidBeans.get(i).evidType;
                            evidBeans.get(i).initSomething(delEvid, true);
                            // type 89 also keeps results of type 1; otherwise only the managed type stays
                            boolean needKeep = false;
                            if (manageItem.evidType == 89) {
                                if (fileType == 89 || fileType == 1) {
                                    needKeep = true;
                                }
                            }

                            if (!needKeep && fileType != manageItem.evidType) {
                                evidBeans.remove(i);
                            }
                        }
                        if (evidBeans.size() == 0) {
                            tvSearchTips.setText("没有搜索到证据！");
                        } else {
                            tvSearchTips.setVisibility(View.GONE);
                        }
                        // Replaces the adapter's data with the filtered list. The position tags on
                        // rows and the position returned to onActivityResult refer to this list.
                        adapter.setData(evidBeans);
                    }

                    @Override
                    public void showError(int errorCode, String errorMessage) {
                        super.showError(errorCode, errorMessage);
                        tvSearchTips.setText("搜索失败！");
                    }
                });
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before closing, on every path that ends in finish, including the
        // back icon.
        AppUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled detail screen, leaves the list
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EVID_DETAIL: {
                // The detail screen returns the position it was started with. If the extra is
                // missing, 0 is used.
                int position = data.getIntExtra("position", 0);
                adapter.removeItem(position);
                break;
            }
            // 126 is the request code the adapter passes to showLengthenLifeDialog. An OK result
            // reloads the list by searching the current text again.
            case 126: {
                String keyword = etSearch.getText().toString();
                searchEvid(keyword);
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evid_search_activity;
    }


    /**
     * Shows results in the take_photo_item layout, with the not-saved label and the select image
     * hidden and swiping turned off. It also listens for clicks on each row's operation and delete
     * views, and each of those views carries its row position as a tag.
     */
    class EvidSearchAdapter extends RecyclerAdapter<EvidBean> implements View.OnClickListener {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            View evidView = getLayoutInflater().inflate(R.layout.take_photo_item, parent, false);
            evidView.findViewById(R.id.text_view_not_save_evid).setVisibility(View.GONE);
            evidView.findViewById(R.id.imageview_select_img).setVisibility(View.GONE);
            SwipeItemLayout swipeLayout = (SwipeItemLayout) evidView;
            swipeLayout.setCanSwipe(false);
            return evidView;
        }

        @Override
        public void onBindItem(RecyclerHolder holder, EvidBean evidBean, int position) {
            ImageView ivIcon = holder.getImageView(R.id.iv_evid_img);
            TextView tvName = holder.getTextView(R.id.tv_evid_name);
            TextView tvTime = holder.getTextView(R.id.tv_date_time);
            TextView tvContinue = holder.getTextView(R.id.tv_operation);
            View deleteView = holder.getView(R.id.tv_delete);
            tvContinue.setText(getString(R.string.apply_notary));
            tvContinue.setOnClickListener(this);
            // The position at bind time is stored as a tag, and onClick reads it back to look up
            // the bean.
            tvContinue.setTag(position);
            deleteView.setTag(position);
            deleteView.setOnClickListener(this);
            ivIcon.setImageResource(manageItem.icon);
            // Rows for managed type 4 show the called number. Every other type shows the bean's
            // name.
            tvName.setText(manageItem.evidType == 4 ? evidBean.calledNumber : evidBean.getName());
            tvTime.setText(evidBean.getTime());
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            EvidBean evidItem = getItem(position);
            switch (v.getId()) {
                case R.id.tv_delete: {
                    CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("提示");
                    // Without delete permission the dialog only informs, with a single button.
                    // Otherwise OK goes on to confirmDelete, and cancel has no handler.
                    if (!evidItem.canDeleteEvid()) {
                        builder.setContent(getString(R.string.delete_no_auth))
                                .setSingleButton("我知道了", null);
                    } else {
                        builder.setContent(getString(R.string.delete_tips))
                                .setOkButton(null, (dialog, which) -> confirmDelete(evidItem, position, dialog, which))
                                .setCancelButton(null, null);
                    }
                    builder.show(self());
                    break;
                }
                case R.id.tv_operation: {
                    // The operation button acts only when isStorageEnd() is true. It then opens
                    // the extend-life dialog with request code 126, and an OK result from that
                    // reruns the search.
                    if (evidItem.isStorageEnd()) {
                        UiActions.showLengthenLifeDialog(self(), evidItem.detailUrl, evidItem.downloadUrl, evidItem.duration, 126);
                    }
                    break;
                }
            }
        }

        private void confirmDelete(EvidBean evidItem, int position, DialogInterface dialog, int which) {
            // Sends the delete for evidItem.deleteUrl through UiActions. The callback it passes
            // removes the row at the position captured when the row was clicked.
            UiActions.deleteRemoteEvid(self(), evidItem.deleteUrl, () -> deleteItem(position));
        }

        private void deleteItem(int position) {
            removeItem(position);
        }


        /**
         * Opens the detail screen for the tapped row and passes its position, so an OK result can
         * remove that row.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            super.onItemClick(parent, view, position, id);
            EvidBean evidItem = getItem(position);
            EvidDetailActivity.start(self(), position, evidItem.detailUrl, evidItem.downloadUrl, evidItem.duration,
                    REQUEST_EVID_DETAIL);
        }
    }

}
