/*
 * Shows the phone numbers the server returns for the signed-in user and lets the user choose one
 * as the calling number. initViews reads the locally stored number into boundPhone and then calls
 * loadNumbers. parseResponse copies the response code and message, converts the payload with Gson,
 * and posts a non-empty list to the adapter on the UI thread. Tapping a row's button opens a
 * confirmation dialog whose action calls bindNumber, which on success stores the number through
 * saveBoundNumber and closes with RESULT_OK. Returning from CallingNumberBoundActivity with
 * RESULT_OK rereads boundPhone and reloads the list.
 */
package com.telrevex.cloud.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallingNumber;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoRecord;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiResponse;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jacky.table.DbHelper;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;

public class CallingNumberListActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.line)
    View line;

    /**
     * Created in initViews. updateDividerVisibility reads it, so that method must not run before
     * the adapter is set.
     */
    CallingNumberAdapter adapter;
    /**
     * The number each row is compared against to decide which row is marked as the calling number.
     * It is null when the database or user is unavailable.
     */
    String boundPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.calling_number_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter = new CallingNumberAdapter());
        // boundPhone is read before the request starts, so rows bound from the first response
        // compare against it.
        boundPhone = getBoundPhone();
        loadNumbers(false);
        // The adapter is still empty here, so the divider starts hidden until onFinish recomputes
        // it.
        updateDividerVisibility();
    }

    @OnClick({R.id.layout_add_calling_number})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_add_calling_number:
                // The result comes back to onActivityResult under REQUEST_CODE_BIND.
                ViewUtil.startActivityForResult(this, CallingNumberBoundActivity.class, REQUEST_CODE_BIND);
                break;
        }
    }

    private void updateDividerVisibility() {
        // The divider line is hidden while the list has no rows.
        line.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * showProgress is false for the first load and true for the reload after a new number is bound
     * elsewhere.
     */
    private void loadNumbers(boolean showProgress) {
        if (showProgress) {
            showProgress("正在加载数据...");
        }
        RetrofitClient.getService(UserApi.class)
                .getBindingPhone()
                .map(this::parseResponse)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<CallingNumber>() {
                    @Override
                    public void onSuccess(CallingNumber data) {

                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        // Codes 5 and 6 are dropped without any message, and parseResponse also
                        // leaves their message empty. Every other code goes to the default error
                        // handling.
                        if (errorCode == 6 || errorCode == 5) {
                            // these codes are not reported to the user
                        } else {
                            super.showError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This runs after success or error, so the spinner closes and the divider
                        // follows the current list either way.
                        super.onFinish();
                        dismissProgress();
                        updateDividerVisibility();
                    }
                });
    }

    /**
     * Builds a new ApiResponse. The code is copied. For code 1 the message is replaced with a
     * fixed text, for 5 and 6 it stays null, and for any other code it is copied. For example,
     * code 1 with message "x" yields the fixed text instead of "x". The payload is cast to
     * JsonElement and converted to CallingNumber, and Gson yields null for a null element.
     */
    private ApiResponse parseResponse(ApiResponse response) throws Exception {
        ApiResponse responseDetail = new ApiResponse<>();
        responseDetail.code = response.code;
        switch (response.code) {
            case 1:
                responseDetail.message = "数据获取异常";
                break;
            case 5:
            case 6:
                break;
            default:
                responseDetail.message = response.message;
        }
        responseDetail.data = new Gson().fromJson((JsonElement) response.data, CallingNumber.class);

        // Only a non-empty list replaces the adapter data. An empty or missing list leaves any
        // earlier rows in place.
        if (responseDetail.data != null && ((CallingNumber) responseDetail.data).data != null && ((CallingNumber) responseDetail.data).data.size() > 0) {
            runOnUiThread(() -> {
                fillAdapter(responseDetail);
            });
        }
        return responseDetail;
    }

    private void fillAdapter(ApiResponse<CallingNumber> responseDetail) {
        adapter.setData(responseDetail.data.data);
    }

    /**
     * Matched in onActivityResult; results with any other request code are ignored there.
     */
    static final int REQUEST_CODE_BIND = 12;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND) {
            boundPhone = getBoundPhone();
            loadNumbers(true);
            // Marks this screen's result as OK, so the caller sees a change even if the user then
            // leaves with Back.
            setResult(RESULT_OK);
        }
    }

    /**
     * Calls markMainVoiceUser for the chosen number. The local record changes only after the
     * server reports success.
     */
    private void bindNumber(String phone) {
        showProgress("请稍后...");
        RetrofitClient.getService(UserApi.class)
                .markMainVoiceUser(phone)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        dismissProgress();
                        // The list is not reloaded, because the activity finishes right after
                        // storing the number.
                        saveBoundNumber(phone);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Covers the error path, where onSuccess never ran to dismiss the
                        // progress.
                        dismissProgress();
                    }
                });
    }

    /**
     * Record is keyed by user.userId. It updates when the existing record already has a non-empty
     * phoneNumber and inserts otherwise. The toast shows even when the database or user is null
     * and nothing was written.
     */
    public static void saveBoundNumber(String phone) {
        DbHelper database = App.getDatabase();
        UserBean user = App.getUser();
        if (database != null && user != null) {
            UserInfoRecord record = new UserInfoRecord(user.userId, phone);
            UserInfoRecord temp = database.findById(UserInfoRecord.class, user.userId);
            if (temp != null && !TextUtils.isEmpty(temp.phoneNumber)) {
                database.update(record);
            } else {
                database.insert(record);
            }
        }
        ToastUtils.showShortToastText("绑定成功");
    }

    /**
     * Returns the stored number when the record has one. Otherwise it inserts a record holding the
     * account's mobile and returns that, so a plain read can write to the database. Returns null
     * when the database or user is missing.
     */
    public static String getBoundPhone() {
        DbHelper database = App.getDatabase();
        UserBean user = App.getUser();
        if (database != null && user != null) {
            UserInfoRecord record = database.findById(UserInfoRecord.class, user.userId);
            if (record != null && !TextUtils.isEmpty(record.phoneNumber)) {
                return record.phoneNumber;
            } else {
                database.insert(new UserInfoRecord(user.userId, user.mobile));
                return user.mobile;
            }
        }
        return null;
    }

    class CallingNumberAdapter extends RecyclerAdapter<CallingNumber.Phone> implements View.OnClickListener {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            return getLayoutInflater().inflate(R.layout.calling_number_bound_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, CallingNumber.Phone bean, int position) {
            TextView textView = holder.getTextView(R.id.tv_calling_number_bound);
            textView.setText(bean.phone);
            Button button = holder.getButton(R.id.btn_bind);
            // TextUtils.equals treats two nulls as equal and null versus text as different, so
            // with no bound number no row is marked.
            if (TextUtils.equals(boundPhone, bean.phone)) {
                button.setSelected(true);
                button.setText("主叫号码");
            } else {
                button.setText("设为主叫");
                button.setSelected(false);
            }
            // The row position is stored at bind time and read back in onClick to find the item.
            button.setTag(position);
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bind:
                    int position = (int) v.getTag();
                    CallingNumber.Phone phone = getItem(position);
                    // Tapping the number that is already the calling number does nothing.
                    if (TextUtils.equals(boundPhone, phone.phone)) {
                        break;
                    }
                    new CommonDialogBuilder()
                            .setPassThroughCallLayout()
                            .setTitle("提示")
                            .setContent(String.format("设置:%s为本机号码？", phone.phone))
                            .setOkButton("取消", null)
                            .setCancelButton("确定", (dialog, which) -> bindPhone(phone, dialog, which))
                            .show(self());
                    break;
            }
        }

        /**
         * The dialog and button index are not used; only the phone string is passed on.
         */
        private void bindPhone(CallingNumber.Phone phone, DialogInterface dialog, int which) {
            bindNumber(phone.phone);
        }
    }
}
