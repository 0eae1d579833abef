package com.telrevex.cloud.ui.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.StorageDirs;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MyQrCodeActivity extends BaseActivity {

    private static final int REQUEST_STORAGE_PERMISSION = 1;
    @BindView(R.id.qr_code)
    ImageView mQrImageView;
    @BindView(R.id.name)
    TextView mTvName;
    @BindView(R.id.img_logo)
    ImageView mIvLogo;

    @BindView(R.id.dialog_pic)
    View mDialogLayout;
    @BindView(R.id.layout)
    View layout;

    Bitmap qrBitmap;
    File qrFile;

    @Override
    protected int getLayoutId() {
        return R.layout.my_qrcode_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        UserBean user = App.getUser();
        if (user == null) {
            return;
        }
        ImageLoader.loadAvatar(this, mIvLogo, user.userId, user.photoUploadTime, user.token);
        mQrImageView.setImageBitmap(createQrBitmap());
        mTvName.setText(TextUtils.isEmpty(user.realName) ? user.userAccount : user.realName);

        mQrImageView.setOnLongClickListener((View v) -> requestStoragePermission(v));
    }

    private boolean requestStoragePermission(View v) {
        AppUtils.requestPermissions(this, REQUEST_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (AppUtils.isAllGranted(permissions, grantResults)) {
                showDialog();
            } else {
                new CommonDialogBuilder().setTitle("").setContent("\u5b58\u50a8\u6743\u9650\u672a\u5f00\u542f")
                        .setSingleButton(null, null).show(this);
            }
        }
    }

    @OnClick({R.id.dialog_pic, R.id.save_pic, R.id.send_pic, R.id.btnCancel})
    void onClick(View view) {
        switch (view.getId()) {
            //取消按钮
            case R.id.btnCancel:
            case R.id.dialog_pic: {
                Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_out_to_bottom);
                anim.setDuration(150);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mDialogLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mDialogLayout.startAnimation(anim);
                break;
            }

            case R.id.save_pic: {
                saveQrCode(true);
                hideDialog();
                break;
            }
            case R.id.send_pic: {
                shareQrCode();
                break;
            }
        }
    }

    // save == true stores the image in the gallery, otherwise in a file used for sharing
    private void saveQrCode(boolean save) {
        if (qrBitmap == null) {
            qrBitmap = loadBitmapFromView(layout);
        }
        if (save) {
            File picFile =
                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "telrevex_qrcode.jpg");
            StorageDirs.saveBitmap(picFile, qrBitmap, Bitmap.CompressFormat.JPEG, 80);
            sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + picFile)));
            ToastUtils.showShortToastText("\u5df2\u4fdd\u5b58\u5230\u7cfb\u7edf\u76f8\u518c");

        } else {
            qrFile = new File(StorageDirs.getPicturesDir(), "telrevex_qrcode.jpg");
            StorageDirs.saveBitmap(qrFile, qrBitmap, Bitmap.CompressFormat.JPEG, 80);
        }
    }

    private Bitmap loadBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            Bitmap bitmap = Bitmap.createBitmap(cache);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        }
        return null;
    }


    private Bitmap createQrBitmap() {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            String urlContent = App.getUser().infoBean.distributionPromotionUrl;
            int widthPix = AppUtils.dp2px(this, 250);
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            BitMatrix matrix =
                    qrCodeWriter.encode(urlContent, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void shareQrCode() {
        saveQrCode(false);
        try {
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setImagePath(qrFile.getAbsolutePath());
            oks.setImageData(qrBitmap);
            oks.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        hideDialog();
    }


    private void showDialog() {
        mDialogLayout.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.popshow_anim);
        anim.setDuration(150);
        mDialogLayout.startAnimation(anim);
    }

    private void hideDialog() {
        mDialogLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
        qrBitmap = null;
        qrFile = null;
    }
}
