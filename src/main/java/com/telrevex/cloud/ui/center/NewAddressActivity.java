/*
 * Form for adding or editing a delivery address, which is saved through
 * EvidApi.saveVoucherAddress. A "pos" extra of -1, the default, means a new address. Any other
 * value loads the VoucherDetailBean extra into the fields and keeps its postId as addressId. The
 * area comes back from AreaSelectedActivity as a "/"-joined string. The toolbar's right action
 * checks the fields, splits the area and sends the request, then finishes with RESULT_OK on
 * success.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.VoucherDetailBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

public class NewAddressActivity extends BaseActivity {

    /**
     * Request code for AreaSelectedActivity. onActivityResult reads the area only for this code.
     */
    private static final int REQUEST_AREA = 124;
    @BindView(R.id.tv_name)
    EditText tvName;
    @BindView(R.id.tv_phone)
    EditText tvPhone;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_address)
    EditText tvAddress;

    int pos;
    /**
     * Stays null for a new address and is passed as is to saveVoucherAddress. For an edit it holds
     * the bean's postId.
     */
    String addressId;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        pos = intent.getIntExtra("pos", -1);
        getToolBar().setRightText("保存");
        if (pos == -1) {
            getToolBar().setTitle("新增地址");
        } else {
            getToolBar().setTitle("修改地址");
            // The "bean" extra is required whenever pos is not -1, because its fields are read at
            // once.
            VoucherDetailBean data = (VoucherDetailBean) intent.getSerializableExtra("bean");
            addressId = data.postId;
            tvName.setText(data.addressee);
            tvPhone.setText(data.contact);
            // The area is shown as province/city/area, the same "/"-joined form that
            // onRightActionClick splits.
            tvArea.setText(String.format("%s/%s/%s", data.province, data.city, data.area));
            tvAddress.setText(data.detail);
        }
    }

    @Override
    protected void onRightActionClick(View btnSave) {
        // The checks run in field order and stop at the first failure with a toast. The phone must
        // also pass AppUtils.isMobile.
        if (tvName.getText().length() == 0) {
            ToastUtils.showShortToastText("请输入收件人姓名");
            return;
        }
        String phone = tvPhone.getText().toString();
        if (!AppUtils.isMobile(phone)) {
            ToastUtils.showShortToastText("请输入正确手机号");
            return;
        }
        if (tvArea.getText().length() == 0) {
            ToastUtils.showShortToastText("请输入送达地区");
            return;
        }
        if (tvAddress.getText().length() == 0) {
            ToastUtils.showShortToastText("请输入详细地址");
            return;
        }

        String name = tvName.getText().toString();
        String area = tvArea.getText().toString();
        String address = tvAddress.getText().toString();
        // The button is disabled while the request runs, so a second tap cannot send a second
        // save. onFinish turns it back on.
        btnSave.setEnabled(false);
        // "A/B/C" sends A, B, C, while "A/B" sends A, B and an empty district, and "A" (a province
        // without cities) sends A and an empty city and district.
        String[] arr=area.split("/");
        RetrofitClient.getService(EvidApi.class).saveVoucherAddress(name, phone, arr[0],
                arr.length<2?"":arr[1],arr.length<3?"":arr[2], address, addressId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        ToastUtils.showShortToastText("保存成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        btnSave.setEnabled(true);
                    }
                });
    }

    @OnClick(R.id.tv_area)
    void onClick(View view) {
        // Opens the area picker. Its result arrives in onActivityResult under REQUEST_AREA.
        ViewUtil.startActivityForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_AREA) {
            String area = data.getStringExtra("area");
            // A missing area extra leaves the current area text untouched.
            if (area != null) {
                tvArea.setText(area);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_address_activity;
    }

}
