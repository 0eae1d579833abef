/*
 * Edits the remark of one evidence item, or of many at once, depending on the boolean "type"
 * extra. The single path checks the network and the text, then sends one updateEvidComments
 * request using the "index" extra as the id, and returns the trimmed remark under "text". The
 * batch path first writes the remark into the local comments column for each comma-separated id.
 * It then uploads the remark for the EvidBeans from the "title" list, keeping at most
 * MAX_CONCURRENT_UPLOADS requests in flight. When pendingEvids empties, any failures are listed in
 * a dialog, and onSaveSuccess closes the screen.
 */
package com.telrevex.cloud.ui.evid;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.util.AppUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.google.gson.JsonObject;
import com.jacky.table.DbHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

// 证据备注修改（单个或批量）
public class EvidRemarkActivity extends BaseActivity {
    @BindView(R.id.et_remark)
    EditText mEtRemark;

    @BindView(R.id.btnChange)
    View mBtnChange;

    /**
     * originalRemark is compared with the trimmed input to reject unchanged single edits. evids
     * holds one id for a single edit or a comma-separated list for a batch.
     */
    private String originalRemark;
    private String evids;
    private boolean isMulti;

    /**
     * Marker written into evidStatus once an item's upload has started, so later passes of
     * uploadRemarks skip that item.
     */
    private static final int EVID_STATUS_REMARKED = 7;
    private static final int MAX_CONCURRENT_UPLOADS = 5;
    /**
     * Items still awaiting an upload result. An item leaves the list only in the onFinish of its
     * own request.
     */
    private LinkedList<EvidBean> pendingEvids;
    /**
     * Counts requests that have started but not finished; uploadEvid increments it and onFinish
     * decrements it.
     */
    private AtomicInteger inFlightCount = new AtomicInteger(0);

    /**
     * Items whose upload reported an error, keyed by evidId, so each id appears once in the
     * failure dialog.
     */
    private Map<String, EvidBean> failedEvids = new ConcurrentHashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.evid_remark_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        originalRemark = intent.getStringExtra("text");
        evids = intent.getStringExtra("index");
        ArrayList<EvidBean> list = (ArrayList<EvidBean>) intent.getSerializableExtra("title");
        isMulti = intent.getBooleanExtra("type", false);

        mEtRemark.setText(originalRemark);
        // The cursor goes after the last character; for example, "abc" puts it at index 3.
        if (mEtRemark.length() > 0) {
            mEtRemark.setSelection(mEtRemark.length());
        }

        // The list is created before the null check, so it is non-null afterwards even when no
        // list was passed.
        pendingEvids = new LinkedList<>();

        if (list == null) {
            return;
        }

        for (EvidBean evid : list) {
            pendingEvids.addLast(evid);
        }
    }

    @OnClick(R.id.btnChange)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChange:
                if (isMulti)
                    saveBatchRemarks();
                else
                    saveSingleRemark(view);
                break;
            default:
                break;
        }
    }

    private void saveBatchRemarks() {
        // Whitespace-only text is rejected, but the untrimmed text is what gets saved locally and
        // uploaded.
        if (mEtRemark.getText().toString().trim().length() == 0) {
            ToastUtils.showShortToastText("请检查输入内容!");
            return;
        }

        showProgress(getString(R.string.loading));
        // Disabling the button stops a second batch from starting while this one runs.
        // onSaveSuccess or the failure path turns it back on.
        mBtnChange.setEnabled(false);
        // 先在本地保存，再批量向服务器发起修改
        Observable.create((ObservableOnSubscribe<Object>) emitter -> saveRemarksLocally(emitter))
                .compose(RetrofitClient.getTransformer())
                .subscribe(o -> onLocalSaveDone(o));
    }

    // 批量修改备注
    private void saveRemarksLocally(ObservableEmitter emitter) throws Exception {
        // Empty pieces from the split are skipped below; for example, "a,,b" gives "a", "" and
        // "b", and only "a" and "b" are updated.
        String[] ids = evids.split(",");
        DbHelper db = App.getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("comments", mEtRemark.getText().toString());
        for (String id : ids) {
            if (id != null && id.length() != 0) {
                // Each matching local row gets the new comments value before any server request
                // starts, so the local copy holds the remark even if an upload later fails.
                db.update(EvidBean.class, values, "evid_id=?", new String[]{id});
            }
        }
        emitter.onNext("");
        emitter.onComplete();
    }

    private void onLocalSaveDone(Object o) throws Exception {
        // With no beans to upload, the batch succeeds right after the local save.
        if (pendingEvids == null || pendingEvids.size() == 0) {
            onSaveSuccess(true);
        } else {
            uploadRemarks();
        }
    }

    /**
     * msg only controls the success toast; the event post, progress dismissal, button re-enable
     * and finish happen in both cases.
     */
    private void onSaveSuccess(boolean msg) {
        EventBus.getInstance().post(14);
        dismissProgress();
        mBtnChange.setEnabled(true);
        if (msg) {
            ToastUtils.showShortToastText("备注设置成功");
        }
        finish();
    }

    private void saveSingleRemark(View view) {
        if (!AppUtils.isNetworkConnected(EvidRemarkActivity.this)) {
            ToastUtils.showShortToastText("网络出现问题,请检查网络！");
            return;
        }

        // 修改备注，联网操作
        String remark = mEtRemark.getText().toString().trim();
        // The trimmed text is compared, so with original "abc", the input " abc " counts as
        // unchanged and shows the "未修改" toast.
        if (remark.equals("")) {
            ToastUtils.showShortToastText("请检查输入内容!");
            return;
        }
        if (remark.equals(originalRemark)) {
            ToastUtils.showShortToastText("未修改");
            return;
        }

        RetrofitClient.getService(EvidApi.class)
                .updateEvidComments(evids, remark)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onStart() {
                        // The button stays disabled while the request runs and is re-enabled in
                        // onFinish.
                        view.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(JsonObject bean) {
                        Intent intent = new Intent();
                        // The caller receives the new remark under the same "text" key it used to
                        // pass in the original.
                        intent.putExtra("text", remark);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        view.setEnabled(true);
                    }
                });
    }

    // 批量向服务器发起修改请求
    private void uploadRemarks() {

        // 状态已标记的证据已发起过请求，不再重复
        for (EvidBean evid : pendingEvids) {

            // Scanning stops once five requests are running. For example, with 12 items the first
            // call starts 5, and each finishing request calls back here to start one more until
            // all 12 have been sent.
            if (inFlightCount.intValue() >= MAX_CONCURRENT_UPLOADS) {
                return;
            }

            if (evid == null || evid.evidStatus == EVID_STATUS_REMARKED) {
                continue;
            }

            // 避免上传重复
            evid.evidStatus = EVID_STATUS_REMARKED;
            uploadEvid(evid);
        }
    }

    // 单个上传证据备注
    private void uploadEvid(EvidBean evid) {
        // The counter is raised before subscribing, so the limit check in uploadRemarks already
        // includes this request.
        inFlightCount.incrementAndGet();
        RetrofitClient.getService(EvidApi.class)
                .updateEvidComments(evid.evidId, mEtRemark.getText().toString())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void showError(int code, String msg) {
                        super.showError(code, msg);
                        // Only failures are recorded; onSuccess has nothing to do because onFinish
                        // handles the bookkeeping for both outcomes.
                        failedEvids.put(evid.evidId, evid);
                        ToastUtils.showShortToastText(msg);
                    }

                    @Override
                    public void onSuccess(JsonObject o) {
                    }

                    @Override
                    public void onFinish() {
                        // Removal comes before uploadRemarks so the freed slot is used at once,
                        // and before onUploadFinished so the final completion sees an empty list.
                        pendingEvids.remove(evid);
                        inFlightCount.decrementAndGet();
                        uploadRemarks();

                        onUploadFinished();
                    }
                });
    }

    private void onUploadFinished() {
        // This runs after every finished request but acts only when pendingEvids is empty.
        if (pendingEvids.size() == 0) {

            if (failedEvids.size() > 0) {
                dismissProgress();
                mBtnChange.setEnabled(true);
                StringBuilder sb = new StringBuilder();
                sb.append("以下未存证的证据，备注修改失败：");
                // Each failed item's evidName goes on its own line under the header text.
                for (EvidBean evid : failedEvids.values()) {
                    sb.append("\n");
                    sb.append(evid.evidName);
                }
                // 对话框关闭后结束页面
                new CommonDialogBuilder()
                        .setContent(sb.toString())
                        .setTitle("提示")
                        .setSingleButton("知道了", null)
                        .setOnDismissListener(di -> onFailureDialogConfirmed(di))
                        .show(self());

            } else {
                // 全部成功，显示成功提示
                onSaveSuccess(true);
            }
        }
    }

    /**
     * Passing false skips the success toast, so after partial failures the screen closes without
     * claiming success.
     */
    private void onFailureDialogConfirmed(DialogInterface di) {
        onSaveSuccess(false);
    }
}
