/*
 * Shows a form for adding or editing one related person and saves it to the server through
 * UserApi. The RelationshipBean passed by start() sets the mode: with a non-empty id the screen
 * edits and offers delete from the toolbar, otherwise it adds. Save reads every field into a fresh
 * bean, runs validate and then calls addRelationship or updateRelationship. The ID type and area
 * labels are filled from picker screens through onActivityResult. Every successful request sets
 * RESULT_OK and leaves the screen so the caller can refresh.
 */
package com.telrevex.cloud.ui.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.RelationshipBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;

public class RelationshipAddActivity extends BaseActivity {
    /**
     * Request codes for the two picker screens; onActivityResult switches on them, so they must
     * stay distinct.
     */
    private static final int REQUEST_AREA = 23;
    private static final int REQUEST_ID_TYPE = 24;
    @BindView(R.id.et_personal_name)
    EditText etPersonalName;
    @BindView(R.id.et_relation)
    EditText etRelation;
    @BindView(R.id.et_id_num)
    EditText etIdNum;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.tv_id_type)
    TextView tvIdType;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.button_save)
    Button btnSave;
    /**
     * Bean received from the launching intent; null or without id means add mode. It is never
     * replaced after initViews, and update and delete take the server id from it.
     */
    private RelationshipBean relationship;

    @Override
    protected int getLayoutId() {
        return R.layout.relationship_add_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The extra key must match the one start() writes.
        relationship = (RelationshipBean) getIntent().getSerializableExtra("RelationshipBean");
        // Add mode clears the toolbar's right action so delete cannot be reached without an id;
        // edit mode shows it and changes the title.
        if (relationship == null || TextUtils.isEmpty(relationship.id)) {
            getToolBar().setRightText(null);
        } else {
            getToolBar().setRightText("删除");
            getToolBar().setTitle("编辑关系人");
        }
        // fillData returns on null, so add mode starts with an empty form.
        fillData(relationship);
    }

    private void fillData(RelationshipBean relationship) {
        if (relationship == null) return;
        etPersonalName.setText(relationship.realName);
        etIdNum.setText(relationship.card);
        etRelation.setText(relationship.relationShip);
        // The stored type code is turned back into label text here; save does the reverse with
        // getIdTypeCode, so both must map the same names.
        tvIdType.setText(PersonalInfoActivity.getIdTypeName(relationship.relationIdType));
        tvArea.setText(relationship.getArea());
        etAddress.setText(relationship.getDetailAddress());
    }

    @Override
    protected void onRightActionClick(View v) {
        super.onRightActionClick(v);
        // Deletion runs only from the dialog's ok button; closing the dialog any other way does
        // nothing.
        new CommonDialogBuilder().setTitle("温馨提示").setContent("确定要删除该关系人码？").setOkButton("删除", this::confirmDelete).show(self());
    }

    private void confirmDelete(DialogInterface dialog, int which) {
        deleteRelationship();
    }

    @OnClick({R.id.button_save, R.id.iv_area, R.id.tv_area, R.id.tv_id_type, R.id.iv_id_type})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:
                // A new bean is built on each save instead of editing the received one, so a
                // failed request leaves relationship untouched; its id is not copied because
                // update passes the id separately.
                RelationshipBean newRelationShip = new RelationshipBean();
                newRelationShip.realName = etPersonalName.getText().toString();
                newRelationShip.setArea(tvArea.getText().toString());
                newRelationShip.setDetailAddress(etAddress.getText().toString());
                newRelationShip.relationShip = etRelation.getText().toString();
                String idTypeName = tvIdType.getText().toString();
                newRelationShip.card = etIdNum.getText().toString();
                // The type code is derived from the label text, so the label is the only record of
                // the chosen type.
                newRelationShip.relationIdType = PersonalInfoActivity.getIdTypeCode(idTypeName);
                if (validate(newRelationShip)) {
                    // The relation field is optional: validate never checks it, and an empty one
                    // is sent as a fixed default text.
                    newRelationShip.relationShip = TextUtils.isEmpty(newRelationShip.relationShip) ? "其他" : newRelationShip.relationShip;
                    // Same add/edit test as initViews, so the request type always matches what the
                    // toolbar shows.
                    if (relationship == null || TextUtils.isEmpty(relationship.id)) {
                        addRelationship(newRelationShip);
                    } else {
                        updateRelationship(newRelationShip);
                    }
                }
                break;
            case R.id.iv_area:
            case R.id.tv_area:
                ViewUtil.startActivityForResult(this, AreaSelectedActivity.class, REQUEST_AREA);
                break;
            case R.id.iv_id_type:
            case R.id.tv_id_type:
                ViewUtil.startActivityForResult(this, IdTypeSelectedActivity.class, REQUEST_ID_TYPE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two picker labels are saved; they are plain TextViews set from results, while
        // the EditTexts keep their text through the framework's own state saving.
        if (null != outState) {
            outState.putString("idType", tvIdType.getText().toString());
            outState.putString("area", tvArea.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // Reads back the keys written by onSaveInstanceState.
            tvIdType.setText(savedInstanceState.getString("idType"));
            tvArea.setText(savedInstanceState.getString("area"));
        }
    }

    /**
     * Returns true only when every check passes. The checks run in order and stop at the first
     * failure, so only one toast shows. A type code of 0 counts as no type chosen. Type code 111
     * also requires the card to pass AppUtils.isIdCardNumber. The area may be empty only while the
     * detail address is empty too.
     */
    private boolean validate(RelationshipBean newRelationShip) {
        return !(ToastUtils.showIfTrue(TextUtils.isEmpty(newRelationShip.realName), "请输入姓名")
                || ToastUtils.showIfTrue(newRelationShip.relationIdType == 0, "请选择证件类型")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(newRelationShip.card), "请输入证件号码")
                || ToastUtils.showIfTrue(newRelationShip.relationIdType == 111 && !AppUtils.isIdCardNumber(newRelationShip.card), "请输入正确的身份证号码")
                || ToastUtils.showIfTrue(TextUtils.isEmpty(newRelationShip.getArea()) && !TextUtils.isEmpty(newRelationShip.getDetailAddress()), "请选择地区"));
    }

    private void deleteRelationship() {
        // Nothing to delete without a server id.
        if (relationship == null || TextUtils.isEmpty(relationship.id)) return;
        RetrofitClient.getService(UserApi.class).deleteRelation(relationship.id)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // The result is set before onBackPressed so the caller receives RESULT_OK
                        // when the screen closes.
                        setResult(Activity.RESULT_OK);
                        ToastUtils.showShortToastText("删除成功");
                        RelationshipAddActivity.this.onBackPressed();
                    }
                });
    }

    private void addRelationship(RelationshipBean relationship) {
        // Argument order must follow UserApi.addRelation; the parameter here is the freshly built
        // bean, not the field.
        RetrofitClient.getService(UserApi.class).addRelation(relationship.relationIdType, relationship.realName, relationship.relationShip, relationship.card, relationship.getArea(), relationship.getDetailAddress())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        setResult(Activity.RESULT_OK);
                        ToastUtils.showShortToastText("保存成功");
                        RelationshipAddActivity.this.onBackPressed();
                    }
                });
    }

    private void updateRelationship(RelationshipBean relationship) {
        // The id comes from the field while all other values come from the parameter, which
        // shadows it; hence the this. prefix.
        if (this.relationship == null || TextUtils.isEmpty(this.relationship.id)) return;
        RetrofitClient.getService(UserApi.class).updateRelation(this.relationship.id, relationship.relationIdType, relationship.realName, relationship.relationShip, relationship.card, relationship.getArea(), relationship.getDetailAddress())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        setResult(Activity.RESULT_OK);
                        ToastUtils.showShortToastText("保存成功");
                        RelationshipAddActivity.this.onBackPressed();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves its label as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_TYPE:
                    // The picker returns display text, which save later converts to a code.
                    tvIdType.setText(data.getStringExtra("idType"));
                    break;
                case REQUEST_AREA:
                    tvArea.setText(data.getStringExtra("area"));
                    break;
            }

        }
    }

    /**
     * Pass null or a bean without id to add, a bean with id to edit; the caller receives RESULT_OK
     * for requestCode after a successful save or delete.
     */
    public static void start(Activity context, RelationshipBean relationship, int requestCode) {
        Intent intent = new Intent(context, RelationshipAddActivity.class);
        intent.putExtra("RelationshipBean", relationship);
        context.startActivityForResult(intent, requestCode);
    }

}
