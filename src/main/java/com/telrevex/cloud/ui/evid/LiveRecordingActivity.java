package com.telrevex.cloud.ui.evid;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.StorageDirs;
import app.util.TimeUtils;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.ui.UiActions;
import com.jacky.log.AppLogger;
import com.jacky.table.DbHelper;
import com.jacky.util.crypto.Md5Util;

import java.io.File;

/**
 * 系统录音
 */

public class LiveRecordingActivity extends BaseActivity {


    @BindView(R.id.ivMicro)
    ImageView ivMicro;
    @BindView(R.id.tvTimeCount)
    TextView tvTimeCount;

    @BindView(R.id.tvRecordTips)
    View layoutRecordTips;

    @BindView(R.id.tvRecord)
    TextView tvRecord;
    @BindView(R.id.layoutRecord)
    View layoutRecord;

    private LocationHelper locationHelper;

    private RecordService recordService;
    private ServiceConnection serviceConnection;


    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        // Set before the layout is returned so the screen stays on for the whole recording
        // session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.live_recording_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service may already be recording when the screen is recreated; then only the
                // recording state is shown and no new location lookup is started.
                recordService = ((RecordService.RecordBinder) service).bindActivity(LiveRecordingActivity.this);
                if (recordService != null && recordService.isRecording()) {
                    showRecordingState();
                } else {
                    startLocationLookup();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                recordService = null;
                serviceConnection = null;
            }
        };
        // BIND_AUTO_CREATE creates the service for binding; startService in startRecording keeps
        // it running after the screen unbinds.
        bindService(new Intent(this, RecordService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    private void startRecording(SecretKeyBean secretKey) {
        // The name is "xcly" plus the 14-digit yyyyMMddHHmmss start time, so a given start second
        // always yields the same file name.
        String fileName = String.format("xcly%s.mp3", TimeUtils.formatTime("yyyyMMddHHmmss", secretKey.getStartTime()));
        secretKey.fileName = fileName;
        showRecordingState();
        //启动录音服务
        startService(new Intent(this, RecordService.class));
        //开始录音
        recordService.startRecording(secretKey);
    }

    private void showRecordingState() {
        layoutRecord.setBackgroundResource(R.drawable.bg_pink_recording_btn_round);
        tvRecord.setText("结束录音");
        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.microphone_white);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
        tvRecord.setCompoundDrawables(drawable, null, null, null);
        layoutRecordTips.setVisibility(View.VISIBLE);
        ivMicro.setVisibility(View.GONE);
    }

    @OnClick(R.id.layoutRecord)
    void onClick(View v) {
        // Disabled until the tap is handled; every path below re-enables it or closes the screen.
        layoutRecord.setEnabled(false);
        if (recordService.isRecording()) {
            // Compares the displayed text, so this depends on the exact output format of
            // TimeUtils.formatDuration.
            if (tvTimeCount.getText().toString().equals("00:00:00") || tvTimeCount.getText().toString().equals("00:00:01")) {
                ToastUtils.showShortToastText("不足一秒，无法结束录音");
                layoutRecord.setEnabled(true);
            } else {
                finishRecording();
            }
        } else {
            requestStart();
        }
    }

    @Override
    public void onBackPressed() {
        if (recordService.isRecording()) {
            // Recording keeps going in the service instead of ending with the screen.
            moveTaskToBack(true);
        } else {
            finish();
        }
    }

    private void finishRecording() {
        recordService.stopRecording();

        // Read after stopping and before stopService, while the service still holds the key.
        SecretKeyBean bean = recordService.getSecretKey();
        //结束录音服务
        stopService(new Intent(this, RecordService.class));
        //生成本地取证记录
        EvidBean localEvid = new EvidBean();
        File srcFile = new File(StorageDirs.getRecordDir(), bean.fileName);
        int duration = AppUtils.getVideoDuration(srcFile);
        localEvid.evidType = 8;
        localEvid.startTime = bean.time;
        // Duration comes back in milliseconds; 65000 becomes 65 seconds before formatting.
        localEvid.duration = TimeUtils.formatDuration(duration / 1000);
        localEvid.finishTime = System.currentTimeMillis();
        localEvid.localPath = srcFile.getPath();
        localEvid.evidId = bean.fileId;
        localEvid.evidName = bean.fileName;
        UserBean user = App.getUser();
        if (user != null) {
            localEvid.userId = user.userId;
            localEvid.orgId = user.orgId;
        }

        //计算录音文件MD5
        localEvid.fileMd5 = Md5Util.getFileMd5(new File(localEvid.localPath));
        uploadEvidence(localEvid);
    }


    private void uploadEvidence(final EvidBean localEvid) {
        showProgress(getString(R.string.loading));
        RetrofitClient.getService(EvidApi.class).completeRecording(localEvid.evidId,localEvid.fileMd5)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.showShortToastText("录音取证成功");
                        saveToDatabase(localEvid);

                        EventBus.getInstance().post(12);
                        setResult(RESULT_OK);
                    }

                    // A failed completion still keeps the local record, so the recording can be uploaded later.
                    @Override
                    public void showError(int code, String errorMsg) {
                        super.showError(code, errorMsg);
                        saveToDatabase(localEvid);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgress();
                        layoutRecord.setEnabled(true);
                        finish();
                    }
                });
    }

    /**
     * A single insert wrapped in a transaction.
     */
    private static void saveToDatabase(EvidBean localEvid) {
        DbHelper table = App.getDatabase();
        table.beginTransaction();

        table.insert(new EvidBean[]{localEvid});
        table.setTransactionSuccessful();
        table.endTransaction();
    }

    private void requestStart() {
        // Null means no location lookup is pending or its result was already used, so the tap is
        // ignored.
        if (locationHelper == null) {
            layoutRecord.setEnabled(true);
            return;
        }

        LocationHelper.LocationInfo info = locationHelper.getLocationInfo();
        // Each location result is used once; a failed request calls startLocationLookup to look up a
        // fresh one.
        locationHelper.stop();
        locationHelper = null;

        showProgress(getString(R.string.loading));
        RetrofitClient.getService(EvidApi.class).startRecord(info.getLongitude(), info.getLatitude(), info.getAddress())
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<SecretKeyBean>() {
                    @Override
                    public void onSuccess(SecretKeyBean secretKey) {
                        startRecording(secretKey);
                    }

                    @Override
                    public void showError(int code, String errorMsg) {
                        // When the disabled-function check handles the code, no error is shown and
                        // no new location lookup starts.
                        if (!UiActions.checkFunctionDisabled(self(), code, 8004)) {
                            super.showError(code, errorMsg);
                            startLocationLookup();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                        layoutRecord.setEnabled(true);
                    }
                });
    }


    private void startLocationLookup() {
        // Guards calls from async callbacks that arrive after the screen is gone.
        if (self() == null || self().isFinishing()) {
            return;
        }
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
            locationHelper.requestLocation(self());
        }
    }


    public void updateTimeCount(int reTime, int curTime) {
        AppLogger.d(reTime, curTime);
        // Exact match, so the colour changes only if 300 is passed; it is never reset.
        if (reTime == 300) {
            tvTimeCount.setTextColor(0xffff0000);
        }
        tvTimeCount.setText(TimeUtils.formatDuration(curTime));
        tvTimeCount.setTag(curTime);
        // The count reaching zero ends the recording and uploads it like a manual stop.
        if (reTime <= 0) {
            ToastUtils.showShortToastText("已达到最大录制时长1小时，录制结束");
            finishRecording();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while a location lookup is pending.
        if (locationHelper != null) {
            locationHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
