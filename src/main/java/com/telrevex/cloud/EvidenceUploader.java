/*
 * Uploads the metadata for a captured photo and records it locally, and also holds fixed display
 * tables for the home screen entries. uploadFile hashes the file, builds an EvidBean with a
 * temporary id and sends the MD5, time, location and file name through EvidApi.uploadPhotoMsg. On
 * success it swaps in the server's fileId, inserts the bean into the app database and then calls
 * the caller's callback; onFinish always runs the finish callback. init and release do nothing,
 * isSupported returns false and findUser returns null.
 */
package com.telrevex.cloud;

import android.content.Context;

import app.util.TimeUtils;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.UiActions;
import com.google.gson.JsonObject;
import com.jacky.util.crypto.Md5Util;

import io.reactivex.functions.Consumer;

import java.io.File;

public final class EvidenceUploader {
    public static void init(Context context) {
    }

    public static void release(Context context) {
    }

    /**
     * Returns false in every case.
     */
    public static boolean isSupported() {
        return false;
    }

    /**
     * Returns without calling either callback when the file is null or missing; locationInfo and
     * App.getUser() are read without checks, so both must be present, and successCallback may be
     * null.
     */
    public static void uploadFile(File file, LocationHelper.LocationInfo locationInfo, Consumer<JsonObject> successCallback, Runnable finishCallback) {
        if (file == null || !file.exists()) {
            return;
        }
        String fileMd5 = Md5Util.getFileMd5(file);
        long currentTime = System.currentTimeMillis();
        // The pattern joins date and time with an underscore and uses colons between hour, minute
        // and second.
        String timeText = TimeUtils.formatTime("yyyy-MM-dd_HH:mm:ss", currentTime);
        UserBean user = App.getUser();
        EvidBean evidBean = new EvidBean();
        //上传成功前使用临时id
        evidBean.evidId = "tmp" + System.currentTimeMillis();
        evidBean.evidType = 5;
        evidBean.fileMd5 = fileMd5;
        evidBean.localPath = file.getPath();
        evidBean.setName(file.getName());
        evidBean.userId = user.userId;
        evidBean.orgId = user.orgId;
        evidBean.startTime = currentTime;
        RetrofitClient.getService(EvidApi.class)
                // mapType 1: GPS (WGS84) coordinates from LocationHelper
                .uploadPhotoMsg(fileMd5, timeText, 1, file.getName(),
                        locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getAddress())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject json) {
                        // Replaces the temporary id with the server id before the insert, so the
                        // stored row carries the server id, and a failed upload never reaches the
                        // database.
                        evidBean.evidId = getJsonString(json, "fileId");
                        App.getDatabase().insert(new EvidBean[]{evidBean});
                        if (successCallback == null) {
                            return;
                        }
                        // Exceptions from the callback are caught and printed so they do not
                        // escape into the observer.
                        try {
                            successCallback.accept(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void showError(int code, String msg) {
                        // When checkFunctionDisabled reports a handled disabled function for code
                        // 8002, the default error display is skipped.
                        if (UiActions.checkFunctionDisabled(App.getCurrentActivity(), code, 8002)) {
                            return;
                        }
                        super.showError(code, msg);
                    }

                    @Override
                    public void onFinish() {
                        // Runs with no null check, so callers must pass a finishCallback.
                        finishCallback.run();
                    }
                });
    }

    /**
     * iconResIds, titles and descriptions are parallel arrays of five entries each; index i in all
     * three describes the same home entry, so an edit to one needs matching edits to the others.
     */
    public static final int[] iconResIds = {
            R.mipmap.home_ic_callsave,
            R.mipmap.home_ic_photosave,
            R.mipmap.home_ic_websave,
            R.mipmap.home_ic_recordsave,
            R.mipmap.home_ic_phone_video};
    public static final String[] titles = {"电话录音", "手机拍照", "网页取证", "现场录音", "手机录像"};

    public static final String[] descriptions = {
            "交易纠纷 口说无凭电话为证",
            "车祸现场 合同文件拍照留证",
            "网购维权 快速截取保存证据",
            "重要会议 录音记录不落一句",
            "一键录制 事实真相全纪录"};

    /**
     * Returns null for every position.
     */
    public static UserBean findUser(int position) {
        return null;
    }
}
