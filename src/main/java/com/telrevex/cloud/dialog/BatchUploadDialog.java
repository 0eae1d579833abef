/*
 * Shows a non-cancelable list of evidence items and uploads them in parallel, with at most
 * MAX_UPLOADS requests in flight, refreshing the rows every half second. show() resets the shared
 * state and calls dispatchUploads, which starts a photo, live-record or web request for each idle
 * item. When a request finishes, it frees a slot, dispatches again and calls checkFinished, which
 * dismisses the dialog once evidList is empty. Items are dropped from evidList on success, and
 * photo and record items also lose their local files and database rows. On dismissal the timer is
 * disposed and lastEvidId is posted on the EventBus.
 */
package com.telrevex.cloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ProgressRequestBody;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.EventBus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;
import com.jacky.widget.RecyclerHolder;

import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MultipartBody;

public class BatchUploadDialog extends Dialog {
    /**
     * These are values of EvidBean.evidStatus; dispatchUploads skips items in either state, so a
     * failed item waits until the retry button sets its status back to 0.
     */
    private static final int STATUS_FAILED = 8;
    private static final int STATUS_UPLOADING = 7;

    /**
     * Compared against activeUploads before each new request is started.
     */
    private static final int MAX_UPLOADS = 5; //同一时刻最多5个
    /**
     * Holds the items still to upload; removals from callbacks and from updateEvidStatus are done
     * while holding the dialog's monitor, the same lock the timer holds while notifying the
     * adapter.
     */
    private LinkedList<EvidBean> evidList;

    /**
     * Set from the server response after a photo or record upload, and by the status poll; it
     * stays null if neither ever succeeds, and is posted as is on dismissal.
     */
    private String lastEvidId;

    /**
     * Incremented just before each request and decremented in its onFinish; replaced with a new
     * counter on each resetAndStart.
     */
    private AtomicInteger activeUploads;
    private TextView fileCountView;
    private TextView totalSizeView;
    private EvidListAdapter adapter;
    private RecyclerView recyclerView;


    public BatchUploadDialog(@NonNull Context context, EvidBean[] evidBeans) {
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        evidList = new LinkedList<>();

        // Keeps the array's order; each item is later referenced by its index in this list.
        for (EvidBean evidBean : evidBeans) {
            if (evidBean instanceof EvidBean)
                evidList.addLast(evidBean);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_upload_dialog);
        // The back key cannot close the dialog, so it closes only through the cancel button or
        // through checkFinished once every item is gone.
        setCancelable(false);

        fileCountView = ViewUtil.findView(this, R.id.file_count);
        totalSizeView = ViewUtil.findView(this, R.id.all_length);

        ViewUtil.findView(this, R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        setOnDismissListener(this::onDismissed);

        recyclerView = ViewUtil.findView(this, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EvidListAdapter();
        // The adapter object exists from here on, so refreshSummary can read its item count even
        // before it is attached 500 ms later.
        recyclerView.postDelayed(this::attachAdapter, 500);
    }

    private void onCancelClick(View v) {
        dismiss();
    }


    /**
     * Runs for every dismissal, including the automatic one after the last upload. Nulling
     * uploadSubscription lets a later show() start a new timer, because startTimer returns early
     * while it is non-null.
     */
    private void onDismissed(DialogInterface dialog) {
        EventBus.unsubscribe(uploadSubscription);
        uploadSubscription = null;

        // Sent with event code 11; the value may be null.
        EventBus.getInstance().post(11, lastEvidId);
    }

    private void attachAdapter() {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show() {
        // With nothing to upload, the dialog is not shown and no timer or request is started.
        if (evidList.isEmpty())
            return;

        // super.show() runs onCreate the first time, so the views and adapter exist before
        // resetAndStart touches them.
        super.show();

        resetAndStart();
        startTimer();
    }

    private Map<String, Integer> progressMap;
    private LinkedHashSet<String> pendingEvidIds;

    /**
     * Progress, pending ids and the slot counter start fresh on each show, but item statuses are
     * kept, so items already marked failed or uploading are still skipped.
     */
    private void resetAndStart() {
        progressMap = new ConcurrentHashMap<>();
        pendingEvidIds = new LinkedHashSet<>();
        activeUploads = new AtomicInteger(0);

        refreshSummary();
        dispatchUploads();
    }

    /**
     * Walks evidList in order and returns as soon as the slot limit is reached. Example: with 7
     * idle photos, the first call starts 5, and each finishing request calls back here and starts
     * one more. Items that are neither photo, live record nor web are passed over.
     */
    private void dispatchUploads() {
        // After dismissal no new request is started, even when a finishing one calls back here.
        if (!isShowing()) return;

        for (EvidBean evidBean : evidList) {
            if (activeUploads.intValue() >= MAX_UPLOADS)
                return;

            // Skipping these states keeps an item from being sent twice or from being retried
            // without the user asking.
            if (evidBean.evidStatus == STATUS_FAILED || evidBean.evidStatus == STATUS_UPLOADING)
                continue;

            if (evidBean.isPhoto()) {
                // The status is set before the request starts, so a dispatch pass triggered
                // meanwhile does not start the same item again.
                evidBean.evidStatus = STATUS_UPLOADING;
                uploadPhoto(evidBean);
            } else if (evidBean.isLiveRecord()) {
                evidBean.evidStatus = STATUS_UPLOADING;
                uploadRecord(evidBean);
            } else if (evidBean.isWeb()) {
                evidBean.evidStatus = STATUS_UPLOADING;
                uploadWeb(evidBean);
            }
        }
    }

    /**
     * Web items send only their evidId and write no progress entry, so their row always shows 0%.
     */
    private void uploadWeb(EvidBean evid) {
        activeUploads.incrementAndGet();
        RetrofitClient.getService(EvidApi.class)
                .toSaveEvid(evid.evidId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject data) {
                        removeEvid(evid);
                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        // Error code 5 is handled like success and drops the item; any other error
                        // marks it failed and shows the message, unless the dialog is already
                        // gone.
                        if (errorCode == 5) {
                            removeEvid(evid);
                        } else {
                            if (!isShowing()) return;
                            evid.evidStatus = STATUS_FAILED;
                            ToastUtils.showShortToastText(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The slot is freed before dispatching so dispatchUploads can start the
                        // next item, and checkFinished then dismisses once the list is empty.
                        progressMap.remove(evid.evidId);
                        activeUploads.decrementAndGet();
                        dispatchUploads();
                        checkFinished();
                    }

                    // Does nothing once the dialog is not showing.
                    private void removeEvid(EvidBean evidBean) {
                        if (!isShowing()) return;
                        synchronized (BatchUploadDialog.this) {
                            evidList.remove(evidBean);
                        }
                    }
                });
    }

    private void uploadPhoto(EvidBean evidBean) {
        // With no path, only a toast is shown; no request is made and activeUploads is not
        // incremented.
        if (evidBean == null || TextUtils.isEmpty(evidBean.localPath)) {
            ToastUtils.showShortToastText("图片文件不存在");
            return;
        }

        activeUploads.incrementAndGet();

        File file = new File(evidBean.localPath);
        // The listener is called as the request body is written and records a percentage in
        // progressMap for the adapter.
        ProgressRequestBody body = new ProgressRequestBody(file,
                (writeLength, totalLength) -> {
                    onPhotoProgress(evidBean, file, writeLength, totalLength);
                });

        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), body);
        RetrofitClient.getService(EvidApi.class)
                .uploadPhoto(filePart,
                        evidBean.fileMd5,
                        evidBean.groupId,
                        evidBean.evidId,
                        evidBean.getName(),
                        evidBean.getObtainTime(),
                        evidBean.comments
                )
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {

                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // The id the server returns becomes the one posted on dismissal.
                        lastEvidId = ResponseObserver.getJsonString(jsonObject, "evidId");
                        removeEvidAndFile(evidBean);
                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        if (errorCode == 5) {
                            removeEvidAndFile(evidBean);
                        } else {
                            if (!isShowing()) return;
                            evidBean.evidStatus = STATUS_FAILED;
                            ToastUtils.showShortToastText(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        progressMap.remove(evidBean.evidId);
                        activeUploads.decrementAndGet();
                        dispatchUploads();
                        checkFinished();
                    }

                    // Removes the item, then deletes the local photo and its database row keyed by
                    // evidId; all of this is skipped once the dialog is not showing.
                    private void removeEvidAndFile(EvidBean evidBean) {
                        if (!isShowing()) return;

                        synchronized (BatchUploadDialog.this) {
                            evidList.remove(evidBean);
                        }

                        (new File(evidBean.localPath)).delete();
                        App.getDatabase().delete(EvidBean.class, new String[]{evidBean.evidId});
                    }
                });
    }

    private void onPhotoProgress(EvidBean evidBean, File file, long writeLength, long totalLength) {
        // The stored percentage is read back by bindHolder on the next timer tick.
        progressMap.put(evidBean.evidId, (int) (100 * totalLength / file.length()));
    }

    /**
     * Uploads in two chained steps: first a text file beside the audio, then the audio itself
     * through buildCreateRequest inside flatMap. Example: the path /rec/a.mp3 gives the text file
     * /rec/a.txt; every ".mp3" in the path is replaced.
     */
    private void uploadRecord(EvidBean evidBean) {
        if (evidBean == null || TextUtils.isEmpty(evidBean.localPath)) {
            ToastUtils.showShortToastText("录音文件不存在");
            return;
        }

        activeUploads.incrementAndGet();

        String localPath = evidBean.localPath.replace(".mp3", ".txt");
        MultipartBody.Part reqFile = RetrofitClient.createFilePart("file", new File(localPath));
        RetrofitClient.getService(EvidApi.class)
                .uploadRecordDigest(reqFile, evidBean.evidId)
                .flatMap(ResponseObserver.flatMapResponse(obj -> buildCreateRequest(obj, evidBean)))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        lastEvidId = ResponseObserver.getJsonString(jsonObject, "evidId");
                        removeEvidAndFiles(evidBean);
                    }

                    @Override
                    public void showError(int errorCode, String errorMsg) {
                        if (errorCode == 5) {
                            removeEvidAndFiles(evidBean);
                        } else {
                            if (!isShowing()) return;
                            evidBean.evidStatus = STATUS_FAILED;
                            // Uses the base class's error handling instead of a direct toast.
                            super.showError(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Unlike the photo and web observers, this one runs the base onFinish
                        // before freeing its slot.
                        super.onFinish();
                        progressMap.remove(evidBean.evidId);
                        activeUploads.decrementAndGet();
                        dispatchUploads();
                        checkFinished();
                    }

                    private void removeEvidAndFiles(EvidBean evidBean) {
                        if (!isShowing()) return;

                        synchronized (BatchUploadDialog.this) {
                            evidList.remove(evidBean);
                        }
                        // Both the text digest file and the audio file are deleted, along with the
                        // database row.
                        File textFile = new File(localPath);
                        File soundFile = new File(evidBean.localPath);
                        textFile.delete();
                        soundFile.delete();
                        App.getDatabase().delete(EvidBean.class, new String[]{evidBean.evidId});
                    }
                });
    }

    /**
     * Builds the audio upload that runs after the digest upload succeeds; the digest response in
     * obj is not read. The sign mobile is the current user's number, or "" when there is no user.
     */
    private ObservableSource buildCreateRequest(Object obj, EvidBean evidBean) throws Exception {
        UserBean user = App.getUser();
        String signMobile = user != null ? user.mobile : "";

        // Adds ".mp3" only when it is missing: "call" becomes "call.mp3", and "call.mp3" is left
        // unchanged.
        String fullName = evidBean.getName() + (evidBean.getName().endsWith(".mp3") ? "" : ".mp3");
        String obtainTime = evidBean.getObtainTime();
        String finishTime = TimeUtils.formatTime("yyyy-MM-dd HH:mm:ss", evidBean.finishTime);
        File file = new File(evidBean.localPath);
        ProgressRequestBody body = new ProgressRequestBody(file, (bytesWritten, contentLength) -> {
            onUploadProgress(evidBean, file, bytesWritten, contentLength);
        });
        MultipartBody.Part recordFile = MultipartBody.Part.createFormData("file", file.getName(), body);

        return RetrofitClient.getService(EvidApi.class)
                .uploadRecordCheck(recordFile,
                        evidBean.evidId, evidBean.fileMd5,
                        fullName, evidBean.comments, signMobile,
                        obtainTime, finishTime, evidBean.duration);
    }

    private void onUploadProgress(EvidBean evidBean, File file, long bytesWritten, long contentLength) {
        // Stored under the item's evidId, where bindHolder reads it.
        progressMap.put(evidBean.evidId, (int) (100 * contentLength / file.length()));
    }

    /**
     * Sums the local file sizes of the remaining items; an item with no path adds 0, and
     * File.length() also gives 0 for a file that does not exist. The count shown equals evidList's
     * size.
     */
    private void refreshSummary() {
        long totalSize = 0l;
        for (EvidBean evid : evidList) {
            totalSize += (evid.localPath == null ? 0l : new File(evid.localPath).length());
        }

        fileCountView.setText("文件：" + adapter.getItemCount());
        totalSizeView.setText("总大小：" + Formatter.formatFileSize(getContext(), totalSize));
    }


    /**
     * Counts timer ticks since the last status poll.
     */
    private int refreshTicks = 0;
    private Disposable uploadSubscription;

    /**
     * The guard keeps a second timer from starting if show() is called again before dismissal.
     */
    private void startTimer() {
        if (uploadSubscription != null) return;

        // Ticks are moved to the main thread because onTimerTick updates the adapter.
        uploadSubscription = Observable.interval(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTimerTick);
    }

    private void onTimerTick(Long tick) throws Exception {
        refreshTicks++;
        // 10 ticks of 500 ms each give one status poll every 5 seconds.
        if (refreshTicks == 10) {
            syncUploadStatus();
            refreshTicks = 0;
        }

        // Takes the same lock as the list removals, so a redraw does not overlap one.
        synchronized (BatchUploadDialog.this) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Polls the server for the ids in pendingEvidIds and does nothing when the set is empty. Each
     * id is prefixed with a comma and substring(1) drops the first one, so {a, b} gives ",a,b" and
     * then "a,b".
     */
    private void syncUploadStatus() {
        if (pendingEvidIds.isEmpty())
            return;
        StringBuilder ids = new StringBuilder();
        for (String id : pendingEvidIds) {
            ids.append(",").append(id);
        }
        RetrofitClient.getService(EvidApi.class)
                .getEvidStatus(ids.substring(1))
                .map(ResponseObserver.mapResponse(obj ->  {
                    JsonArray array = (JsonArray) obj;

                    int count = array.size();
                    for (int i = 0; i < count; i ++) {
                        JsonObject item = (JsonObject) array.get(i);
                        updateEvidStatus(ResponseObserver.getJsonString(item, "evidId"), (int) ResponseObserver.getJsonDouble(item, "status"));
                    }
                    return array;
                }))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonArray>() {
                    @Override
                    public void onSuccess(JsonArray array) {
                        checkFinished();
                    }
                });
    }

    /**
     * Acts on the first item with a matching id; an unknown id changes nothing. Status 2 removes
     * the item and its local data, and status 8 marks it failed. Any other status returns early,
     * so the id stays pending and is polled again.
     */
    private void updateEvidStatus(String evidId, int status) {
        final Iterator<EvidBean> iterator = evidList.iterator();
        while (iterator.hasNext()) {
            EvidBean evid = iterator.next();
            if (evid.evidId.equals(evidId)) {
                switch (status) {
                    case 2:
                        lastEvidId = evidId;
                        synchronized (BatchUploadDialog.this) {
                            iterator.remove();
                        }

                        if (evid.localPath != null) {
                            // Drops the last four characters of the path: "/rec/abc.mp3" gives the
                            // directory "/rec/abc".
                            String filePath = evid.localPath.substring(0, evid.localPath.length() - 4);
                            File soundDir = new File(filePath);
                            AppLogger.d(soundDir.getAbsolutePath());
                            StorageDirs.deleteDir(soundDir, true);
                            App.getDatabase().delete(EvidBean.class, new String[]{evidId});
                        }
                        break;
                    case 8:
                        evid.evidStatus = STATUS_FAILED;
                        break;
                    default:
                        return;
                }
                pendingEvidIds.remove(evidId);
                break;
            }
        }
    }

    /**
     * Called after every finished upload and after every successful status poll.
     */
    private void checkFinished() {
        if (evidList.isEmpty())
            dismiss();
        else
            refreshSummary();
    }

    /**
     * Reads evidList directly, so the row position is the list index and the timer's
     * notifyDataSetChanged is what refreshes it.
     */
    private class EvidListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        LayoutInflater inflater;

        EvidListAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return evidList == null ? 0 : evidList.size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((RecyclerHolder) holder, position);
        }

        @NonNull
        public RecyclerHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.evid_upload_item, parent, false);
            // A width of -1 is MATCH_PARENT, which is replaced by the parent's current pixel
            // width.
            if (view.getLayoutParams().width == -1) {
                view.getLayoutParams().width = parent.getWidth();
            }
            return new RecyclerHolder(view);
        }

        public void bindHolder(@NonNull RecyclerHolder holder, int position) {
            TextView nameView = holder.getTextView(R.id.evid_name);
            TextView sizeView = holder.getTextView(R.id.evid_size);

            ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progress);
            TextView progressValueView = holder.getTextView(R.id.progress_value);

            TextView failureView = holder.getTextView(R.id.tv_failure);
            TextView retryView = holder.getTextView(R.id.btn_retry);

            EvidBean evidBean = evidList.get(position);
            nameView.setText(evidBean.getName());
            if (evidBean.evidStatus == STATUS_FAILED) {
                // 错误
                nameView.setTextColor(0xFFFF696B);
                failureView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // 绑定重试按钮
                retryView.setTag(position);
                retryView.setOnClickListener(this);
            } else {
                // 正常上传
                nameView.setTextColor(0xFF515151);
                failureView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                int progress = 0;
                // A missing progress entry shows 0, and web items always show 0 because only photo
                // and record items are looked up.
                if ((evidBean.isPhoto() || evidBean.isLiveRecord()) && progressMap.containsKey(evidBean.evidId)) {
                    progress = progressMap.get(evidBean.evidId);
                }
                progressBar.setProgress(progress);
                progressValueView.setText(progress + "%");

                sizeView.setText(StorageDirs.formatFileSize(getContext(), evidBean.localPath == null ? null: new File(evidBean.localPath)));
            }
        }

        /**
         * Setting the status to 0 makes the item neither failed nor uploading, so dispatchUploads
         * starts it again once a slot is free.
         */
        @Override
        public void onClick(View v) {
            // 重试上传
            int position = (int) v.getTag();
            EvidBean evidBean = evidList.get(position);
            evidBean.evidStatus = 0;
            dispatchUploads();
        }
    }
}
