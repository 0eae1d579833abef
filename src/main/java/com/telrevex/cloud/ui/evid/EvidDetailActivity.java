package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.util.StorageDirs;
import app.util.ToastUtils;
import app.util.ViewUtil;
import app.util.download.DownloadListener;
import app.util.download.FileDownloadTarget;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.telrevex.cloud.EvidenceUploader;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.CertificateDialog;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.UiActions;
import com.telrevex.cloud.ui.web.WebActivity;
import com.jacky.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class EvidDetailActivity extends BaseActivity {
    private static final int REQUEST_REMARK = 1;
    private static final int REQUEST_REFRESH = 4;

    private static final int MODE_IMAGE = 2;
    private static final int MODE_PLAY = 3;
    private static final int MODE_DOWNLOAD = 4;

    public static void start(Activity context, int position, String evidUrl, String fileUrl, int request) {
        start(context, position, evidUrl, fileUrl, "", request);
    }

    public static void start(Activity context, int position, String evidUrl, String fileUrl, String duration, int request) {
        Intent intent = new Intent(context, EvidDetailActivity.class);
        intent.putExtra("detailUrl", evidUrl);
        intent.putExtra("downloadUrl", fileUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", position);
        context.startActivityForResult(intent, request);
    }

    public static void start(Fragment fragment, int position, String evidUrl, String fileUrl, String duration, int request) {
        Intent intent = new Intent(fragment.getContext(), EvidDetailActivity.class);
        intent.putExtra("detailUrl", evidUrl);
        intent.putExtra("downloadUrl", fileUrl);
        intent.putExtra("duration", duration);
        intent.putExtra("pos", position);
        fragment.startActivityForResult(intent, request);
    }

    @BindView(R.id.evid_name)
    TextView mEvidName;
    @BindView(R.id.org_name)
    TextView mOrgName;
    @BindView(R.id.save_time)
    TextView mSaveTime;
    @BindView(R.id.remark)
    TextView mRemark;
    @BindView(R.id.save_term)
    TextView mTvSaveTerm;
    @BindView(R.id.save_term_near_end)
    TextView mTvTermNearEnd;
    @BindView(R.id.evid_no)
    TextView tvStorageNo;

    @BindView(R.id.image_view_pic)
    ImageView mIvPic;
    @BindView(R.id.btn_location)
    View mLocation;
    @BindView(R.id.evid_duration_name)
    TextView mTvDurationName;
    @BindView(R.id.evid_duration_value)
    TextView mTvDurationValue;

    @BindView(R.id.tv_content_tips)
    TextView mTvTips;

    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.tvEnd)
    TextView tvEnd;

    @BindView(R.id.layoutCall)
    View layoutCall;
    @BindView(R.id.layoutCalled)
    View layoutCalled;
    @BindView(R.id.layoutCallRecord)
    View layoutCallRecord;

    @BindView(R.id.call_phone)
    TextView tvCallPhone;
    @BindView(R.id.called_phone)
    TextView tvCalledPhone;

    private String downloadUrl;
    private EvidBean evidBean;
    private MediaPlayer mediaPlayer;
    private int totalSeconds;
    private int currentSecond = 0;
    private String duration;
    private int position;
    private Disposable progressDisposable;

    private String localFilePath;
    private int evidType;
    private String evidId;
    private String evidName;
    private ArrayList<String> liveUrls;

    @Override
    protected int getLayoutId() {
        return R.layout.evid_detail_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getToolBar().setRightImage(R.mipmap.delete);
        final Intent intent = this.getIntent();
        downloadUrl = intent.getStringExtra("downloadUrl");
        duration = intent.getStringExtra("duration");
        position = intent.getIntExtra("pos", 0);
        loadDetail();
    }

    private void loadDetail() {
        mTvTips.setVisibility(View.VISIBLE);
        RetrofitClient.getService(EvidApi.class).fetchEvid(getIntent().getStringExtra("detailUrl"))
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<EvidBean>() {
                    @Override
                    public void onSuccess(EvidBean evidBean) {
                        showDetail(evidBean);
                        mTvTips.setVisibility(View.GONE);
                    }

                    @Override
                    public void showError(int code, String message) {
                        super.showError(code, message);
                        mTvTips.setText("");
                    }
                });
    }

    private void showDetail(EvidBean evidBean) {
        evidBean.detailUrl = getIntent().getStringExtra("detailUrl");
        this.evidBean = evidBean;
        mEvidName.setText(evidBean.getName());
        mOrgName.setText(evidBean.getOrgName());
        mSaveTime.setText(evidBean.getTime());
        mRemark.setText(evidBean.comments);
        mLocation.setVisibility(evidBean.isHavePosition ? View.VISIBLE : View.GONE);
        mTvSaveTerm.setText(evidBean.storageRange);
        tvStorageNo.setText(evidBean.storageNo);
        mTvTermNearEnd.setVisibility(evidBean.isShowRemain() ? View.VISIBLE : View.GONE);
        final String format = evidBean.storageRemain < 0 ? "已到期，立即延长" : String.format(getString(R.string.save_term_near_end), String.valueOf(evidBean.storageRemain));

        ViewUtil.setClickableText(mTvTermNearEnd, format, format.length() - 4, format.length(), 0xFFFF7F7F, true, EvidDetailActivity.this::openLengthen);

        this.evidId = evidBean.evidId;
        this.evidType = evidBean.evidType;
        this.evidName = evidBean.getName();
        this.duration = TextUtils.isEmpty(this.duration) ? evidBean.duration : this.duration;

        switch (evidType) {
            case 6:
            case 14:
                mIvPic.setImageResource(R.mipmap.icon_evid_detail_video);
                mTvDurationName.setText("");
                mTvDurationValue.setText(evidBean.duration);
                if (evidType == 14) {
                    liveUrls = evidBean.getLiveUrls();
                }

                if (!TextUtils.isEmpty(evidBean.thumbnailUrl)) {
                    Glide.with(self()).load(evidBean.thumbnailUrl).into(mIvPic);
                }
                break;
            case 4:
                this.duration = TimeUtils.formatDuration(Integer.parseInt(evidBean.duration));
                // falls through
            case 8:
                mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record);
                mTvDurationName.setText("");
                mTvDurationValue.setText(duration);

                if (evidBean.evidType == 4) {
                    AppUtils.requestPermissions(this, MODE_DOWNLOAD, new String[]{});
                }
                break;
            case 1:
            case 89:
                AppUtils.requestPermissions(this, MODE_PLAY, new String[]{});
                mTvDurationName.setText("");
                mTvDurationValue.setText(evidBean.webUrl);
                break;
            case 5:
                AppUtils.requestPermissions(this, MODE_PLAY, new String[]{});
                ((View) mTvDurationName.getParent()).setVisibility(View.GONE);
                break;
        }
    }

    private void openLengthen(View v) {
        EvidLengthenLifeActivity.start(self(), evidBean, downloadUrl, duration, 126);
    }

    private void initPlayer(boolean autoPlay) {
        final File file = new File(getLocalFilePath());
        if (evidType == 4 && file.exists()) {
            layoutCallRecord.setVisibility(View.VISIBLE);
            layoutCall.setVisibility(View.VISIBLE);
            layoutCalled.setVisibility(View.VISIBLE);

            tvCallPhone.setText(evidBean.callPhone);
            tvCalledPhone.setText(evidBean.calledNumber);

            mIvPic.setImageResource(R.mipmap.icon_evid_detail_live_record_file);
            mIvPic.setEnabled(false);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.prepare();
            } catch (Exception e) {
                ToastUtils.showShortToastText("播放失败！");
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            mediaPlayer.setOnCompletionListener(this::onPlayCompleted);
            seekBar.setOnSeekBarChangeListener(createSeekBarListener());
            totalSeconds = mediaPlayer.getDuration() / 1000;
            tvEnd.setText(TimeUtils.formatDuration(totalSeconds));
            seekBar.setMax(totalSeconds);
            if (autoPlay) {
                togglePlay();
            }
        } else {
            layoutCallRecord.setVisibility(View.GONE);
            layoutCall.setVisibility(View.GONE);
            layoutCalled.setVisibility(View.GONE);
        }
    }

    private void onPlayCompleted(MediaPlayer mp) {
        ivPlayPause.setImageResource(R.mipmap.seekbar_btn_play);
        currentSecond = 0;
        seekBar.setProgress(0);
        tvDuration.setText("");
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentSecond = progress;
                    mediaPlayer.seekTo(currentSecond * 1000);
                    if (mediaPlayer.isPlaying()) {
                        startProgressTimer();
                    }
                    tvDuration.setText(TimeUtils.formatDuration(currentSecond));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private void loadThumbnail(String evidName, String evidId) {
        if (TextUtils.isEmpty(evidName) || TextUtils.isEmpty(evidId))
            return;

        evidName = evidName.length() > 6 ? evidName.substring(0, 6) : evidName;
        final File file = new File(StorageDirs.getDownloadDir(), String.format("%s_%s.jpg", evidName, evidId));
        localFilePath = file.getAbsolutePath();
        downloadFile(file, false);
    }

    private void downloadFile(File file, boolean openWithIntent) {
        if (TextUtils.isEmpty(downloadUrl))
            return;
        AppLogger.log(downloadUrl);

        Glide.with(this).load(downloadUrl).downloadOnly(new FileDownloadTarget(file))
                .setListener(new DownloadListener() {
                    @Override
                    public void onDownloaded(File data) {
                        if (openWithIntent) {
                            openImage(self(), data);
                        } else {
                            Glide.with(self()).load(data).into(mIvPic);
                        }
                    }

                    @Override
                    public void onDownloadFailed() {
                        ToastUtils.showShortToastText("文件下载失败！");
                    }
                });
    }

    @OnClick({R.id.btn_apply, R.id.btn_location, R.id.image_view_pic, R.id.ivPlayPause, R.id.receipt_layout, R.id.remark_layout, R.id.save_term_near_end})
    void onCLick(View view) {
        if (this.evidBean == null || this.evidBean.evidId == null)
            return;

        switch (view.getId()) {
            case R.id.btn_location: {
                Intent intent = new Intent(EvidDetailActivity.this, EvidTrackActivity.class);
                intent.putExtra("index", evidId);
                startActivity(intent);
                break;
            }

            case R.id.remark_layout: {
                Intent intent = new Intent(EvidDetailActivity.this, EvidRemarkActivity.class);
                intent.putExtra("index", evidId);
                intent.putExtra("text", mRemark.getText().toString());
                startActivityForResult(intent, REQUEST_REMARK);
                break;
            }

            case R.id.receipt_layout: {
                new WebActivity.Build("https://www.cloud-service.example/evidence/goReceipt.action", "")
                        .fixUrlTitle(true).addPart("evidId", evidId).addToken().show(self());
                break;
            }

            case R.id.image_view_pic: {
                AppUtils.requestPermissions(this, MODE_IMAGE, new String[]{});
                break;
            }

            case R.id.ivPlayPause: {
                togglePlay();
                break;
            }
            case R.id.save_term_near_end: {
                EvidLengthenLifeActivity.start(self(), evidBean, downloadUrl, duration, 126);
                break;
            }

            case R.id.btn_apply: {
                if (EvidenceUploader.isSupported()) {
                    ToastUtils.showShortToastText("该版本不支持出证操作，请在PC上申请出证");
                    return;
                }
                view.setEnabled(false);
                view.postDelayed(() -> enableView(view), 2_000L);
                if (evidBean.isStorageEnd()) {
                    new CommonDialogBuilder().setTitle("")
                            .setContent(getString(R.string.save_term_end)).setCancelButton(null, null)
                            .setOkButton("", EvidDetailActivity.this::lengthenFromDialog)
                            .show(self());

                } else {
                    CertificateDialog.show(self(), evidBean, downloadUrl, duration, REQUEST_REFRESH);
                }
                break;
            }
        }
    }

    private static void enableView(View view) {
        view.setEnabled(true);
    }

    private void lengthenFromDialog(DialogInterface dialogInterface, int i) {
        EvidLengthenLifeActivity.start(self(), evidBean, downloadUrl, duration, 126);
    }

    private void togglePlay() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            stopProgressTimer();
            mediaPlayer.pause();
            ivPlayPause.setImageResource(R.mipmap.seekbar_btn_play);
        } else {
            mediaPlayer.start();
            ivPlayPause.setImageResource(R.mipmap.seekbar_btn_pause);
            startProgressTimer();
        }
    }

    private void startProgressTimer() {
        if (!mediaPlayer.isPlaying()) {
            return;
        }

        stopProgressTimer();
        final int startSecond = currentSecond;
        progressDisposable = Observable.intervalRange(startSecond + 1, totalSeconds - startSecond, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateProgress);
    }

    private void updateProgress(Long aLong) throws Exception {
        currentSecond = aLong.intValue();
        seekBar.setProgress(currentSecond);
        tvDuration.setText(TimeUtils.formatDuration(currentSecond));
    }

    private void stopProgressTimer() {
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        progressDisposable = null;
    }

    @Override
    protected void onRightActionClick(View v) {
        if (evidBean == null) {
            return;
        }
        CommonDialogBuilder builder = new CommonDialogBuilder().setTitle("");
        if (!evidBean.canDeleteEvid()) {
            builder.setContent(getString(R.string.delete_no_auth))
                    .setSingleButton("", null);
        } else {
            builder.setContent(getString(R.string.delete_tips))
                    .setOkButton(null, EvidDetailActivity.this::deleteEvid);
        }
        builder.show(self());
    }

    private void deleteEvid(DialogInterface i, int k) {
        UiActions.deleteRemoteEvidByUrl(self(), evidBean.evidId, EvidDetailActivity.this::finishWithResult);
    }

    private void finishWithResult() {
        final Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("index", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            togglePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }


    private void playOrDownload() {
        switch (evidType) {
            case 4:
            case 6:
            case 8:
                if (AppUtils.getNetworkTypeCategory(getApplicationContext()) == ConnectivityManager.TYPE_WIFI) {
                    ensureFileThenOpen();
                } else {
                    new CommonDialogBuilder().setTitle("")
                            .setContent("当前网络处于非WIFI状态,下载需要流量,继续吗？")
                            .setOkButton(null, EvidDetailActivity.this::confirmDownload)
                            .show(this);
                }
                break;
            case 14:
                if (liveUrls == null || liveUrls.isEmpty()) {
                    ToastUtils.showShortToastText("暂不支持手机在线观看，请到PC端下载观看");
                } else {
                    Intent intent = new Intent(this, LiveVideoPlayerActivity.class);
                    intent.putStringArrayListExtra("url", liveUrls);
                    startActivity(intent);
                }
                break;
            case 1:
            case 5:
            case 89:
                if (localFilePath != null) {
                    downloadFile(new File(localFilePath), true);
                }
                break;
            default:
                break;
        }
    }

    private void confirmDownload(DialogInterface i, int k) {
        ensureFileThenOpen();
    }

    private void ensureFileThenOpen() {
        final File file = new File(getLocalFilePath());
        if (file.exists()) {
            openMedia();
        } else {
            AppLogger.log(downloadUrl);
            showProgress("");
            Glide.with(this).load(downloadUrl).downloadOnly(new FileDownloadTarget(file))
                    .setListener(new DownloadListener() {
                        @Override
                        public void onDownloaded(File data) {
                            dismissProgress();
                            openMedia();
                        }

                        @Override
                        public void onDownloadFailed() {
                            dismissProgress();
                            ToastUtils.showShortToastText("文件下载失败！");
                        }
                    });
        }
    }

    private String getLocalFilePath() {
        if (localFilePath != null) {
            return localFilePath;
        }

        String ext = "";

        switch (evidType) {
            case 6:
                ext = "";
                break;

            case 8:
            case 14:
                ext = "";
                break;

            case 4:
                ext = "wav";
                break;
        }

        String name = mEvidName.getText().toString();
        name = name.length() > 6 ? name.substring(0, 6) : name;
        localFilePath = new File(StorageDirs.getDownloadDir(), String.format("%s_%s.%s", name, evidId, ext)).getAbsolutePath();
        return localFilePath;
    }

    private void openMedia() {
        switch (evidType) {
            case 6:
            case 14:
                openVideo(EvidDetailActivity.this, new File(localFilePath));
                break;
            case 4:
                initPlayer(true);
                break;
            default:
                final EvidBean evid = new EvidBean();
                evid.localPath = localFilePath;
                evid.setName(mEvidName.getText().toString());
                evid.initSomething(null, true);
                startActivity(LiveRecordPlayActivity.createIntent(self(), evid, 0));
                break;
        }
    }

    public static void openVideo(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(AppUtils.getUriForFile(context, intent, file), "video/*");
        context.startActivity(intent);
    }

    public static void openImage(Context context, File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(AppUtils.getUriForFile(context, intent, file), "image/*");
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REFRESH:
            case 126:
                loadDetail();
                break;

            case REQUEST_REMARK: {
                if (data != null) {
                    final String text = data.getStringExtra("text");
                    mRemark.setText(text);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (AppUtils.isAllGranted(permissions, grantResults)) {
            if (requestCode == MODE_PLAY) {
                loadThumbnail(evidName, evidId);
            } else if (requestCode == MODE_DOWNLOAD) {
                initPlayer(false);
            } else {
                playOrDownload();
            }
        } else {
            new CommonDialogBuilder().setTitle("").setContent("存储权限未开启")
                    .setSingleButton(null, null)
                    .show(self());
        }
    }
}
