/*
 * Lists the user's delivery addresses from the server in a RecyclerView whose last row is an "add
 * address" entry. Tapping an address either returns it to the caller as the result, when the
 * activity was started with the choiceItem extra, or makes it the default. Each address row also
 * has edit and delete buttons. Adding and editing go through NewAddressActivity, and a RESULT_OK
 * from it reloads the whole list. The adapter holds mixed items: VoucherDetailBean entries
 * followed by one placeholder object that marks the add row.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.util.ToastUtils;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;
import com.jacky.widget.SwipeItemLayout;

import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.List;

public class AddressManageActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    AddressAdapter adapter;

    /**
     * True when the caller passed choiceItem=true; a tapped address is then returned instead of
     * being made the default.
     */
    boolean isChoiceMode;

    @Override
    protected int getLayoutId() {
        return R.layout.address_manage_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView view = recyclerView;
        view.setLayoutManager(new LinearLayoutManager(this));
        view.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        view.setAdapter(adapter = new AddressAdapter());

        // Seeds the list with only the placeholder so the add row shows before, or without, a
        // server response. Only the placeholder's position matters; its value is never read.
        adapter.setData(new Object[]{""});

        Intent intent = getIntent();
        isChoiceMode = intent.getBooleanExtra("choiceItem", false);

        loadAddresses();
    }

    private void loadAddresses() {
        UserApi api = RetrofitClient.getService(UserApi.class);
        api.getPostAddressList()
                .map(ResponseObserver.mapResponse(new Function<JsonObject, List<VoucherDetailBean>>() {
                    @Override
                    public List<VoucherDetailBean> apply(JsonObject jsonObject) throws Exception {
                        // Returns null when the response lacks deliveryList, and onSuccess then
                        // leaves the current rows in place.
                        boolean b = jsonObject.has("deliveryList");
                        if (b) {
                            JsonElement element = jsonObject.get("deliveryList");
                            Gson gson = new Gson();
                            return gson.fromJson(element, new TypeToken<List<VoucherDetailBean>>() {
                            }.getType());
                        }
                        return null;
                    }
                }))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<VoucherDetailBean>>() {
                    @Override
                    public void onSuccess(List<VoucherDetailBean> list) {
                        if (list == null) {
                            return;
                        }
                        // The raw double cast lets the bean list pass as a Collection<Object>. The
                        // placeholder is appended after the beans to keep the add row at the last
                        // position, which getItemViewType relies on.
                        adapter.setData((Collection<Object>) (Collection) list);
                        adapter.addData(new Object[]{""});
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_ADDRESS) {
            if (resultCode == RESULT_OK) {
                loadAddresses();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击RecyclerView其它地方取消SwipeLayout的展开状态
        SwipeItemLayout.handleTouchEvent(recyclerView, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Deletes the address at adapter position pos on the server, then removes that row locally.
     * pos must point at an address row, since the placeholder is not a VoucherDetailBean.
     */
    private void deleteAddress(int pos) {
        String postId = ((VoucherDetailBean) adapter.getItem(pos)).postId;
        UserApi api = RetrofitClient.getService(UserApi.class);
        api.deleteAddress(postId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        ToastUtils.showShortToastText("成功删除地址");
                        adapter.removeItem(pos);
                        SwipeItemLayout.handleTouchEvent(recyclerView, null);
                    }
                });
    }

    /**
     * Marks the address at pos as default on the server; on success every other loaded address is
     * unmarked locally, so only one checkbox stays ticked.
     */
    private void setDefaultAddress(int pos) {
        String postId = ((VoucherDetailBean) adapter.getItem(pos)).postId;
        UserApi api = RetrofitClient.getService(UserApi.class);
        api.setDefaultAddress(postId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        ToastUtils.showShortToastText("成功修改默认地址");
                        // Subtracts one to skip the trailing placeholder. Example: 3 addresses
                        // plus the add row give 4 items, so i runs from 0 to 2.
                        int count = adapter.getItemCount() - 1;
                        for (int i = 0; i < count; i++) {
                            VoucherDetailBean bean = (VoucherDetailBean) adapter.getItem(i);
                            bean.setDefaultAddress(i == pos);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Adapter over the mixed item list; it also serves as the click listener for the edit and
     * delete buttons inside address rows.
     */
    private class AddressAdapter extends BaseRecyclerAdapter<Object> implements View.OnClickListener {

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            // View type 1 is the last position, which gets the add row built in code instead of
            // the inflated address layout.
            if (viewType == 1) {
                return createHeaderView(parent.getContext());
            }
            View view = getLayoutInflater().inflate(R.layout.address_manage_item, parent, false);
            return view;
        }

        @Override
        public void onBindItem(RecyclerViewHolder viewHolder, Object item, int pos) {
            if (getItemViewType(pos) == 1) {
                return;
            }
            TextView title = viewHolder.getTextView(R.id.title);
            TextView content = viewHolder.getTextView(R.id.tvAddress);
            CheckBox box = (CheckBox) viewHolder.getView(R.id.checkbox);

            View edit = viewHolder.getView(R.id.edit_address);
            edit.setOnClickListener(this);
            // The position is stored in the tag so the shared onClick knows which row was tapped;
            // it is set again on every bind because holders are recycled.
            edit.setTag(pos);

            View delete = viewHolder.getView(R.id.delete);
            delete.setOnClickListener(this);
            delete.setTag(pos);

            VoucherDetailBean bean = (VoucherDetailBean) item;
            title.setText(bean.addressee + "(" + bean.contact + ")");
            content.setText(String.format("%s%s%s%s", bean.province, bean.city, bean.area, bean.detail));

            box.setChecked(bean.isDefaultAddress());
        }

        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            switch (v.getId()) {
                case R.id.edit_address: {
                    Intent intent = new Intent(self(), NewAddressActivity.class);
                    intent.putExtra("pos", pos);
                    // The bean is passed so NewAddressActivity edits the existing address; its
                    // result arrives under the same request code as an add.
                    intent.putExtra("bean", (VoucherDetailBean) getItem(pos));
                    startActivityForResult(intent, REQUEST_ADD_ADDRESS);
                    break;
                }
                case R.id.delete: {
                    new CommonDialogBuilder()
                            .setTitle("温馨提示")
                            .setContent("确定删除该收件地址吗？")
                            .setOkButton(null, (dialog, which) -> deleteAddress(pos))
                            .show(self());
                    break;
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The add row opens NewAddressActivity with no extras.
            if (getItemViewType(pos) == 1) {
                startActivityForResult(new Intent(self(), NewAddressActivity.class), REQUEST_ADD_ADDRESS);
                return;
            }
            // In choice mode the tapped address is returned under AddressBean and this screen
            // closes; otherwise the tap sets it as default.
            if (isChoiceMode) {
                Intent data = new Intent();
                VoucherDetailBean bean = (VoucherDetailBean) getItem(pos);
                data.putExtra("AddressBean", bean);
                setResult(RESULT_OK, data);
                finish();
            } else {
                setDefaultAddress(pos);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is type 1. Example: with 3 items, positions 0 and 1 are
            // addresses (type 0) and 2 is the add row; with only the placeholder, position 0 is
            // type 1.
            return position != getItemCount() - 1 ? 0 : 1;
        }

        private View createHeaderView(Context context) {
            // 16dp is used as padding on every side and as the gap between the add icon and the
            // text.
            int padding = com.jacky.util.DensityUtil.dp2px(context, 16.0F);
            TextView text = new TextView(context);
            text.setText("新增地址");
            text.setBackgroundResource(R.drawable.bg_white_press_selector);
            text.setCompoundDrawablePadding(padding);
            text.setPadding(padding, padding, padding, padding);
            text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_add, 0, 0, 0);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return text;
        }

    }

    /**
     * Shared by the edit and add flows, so onActivityResult reloads after either one.
     */
    private static final int REQUEST_ADD_ADDRESS = 1;
}
