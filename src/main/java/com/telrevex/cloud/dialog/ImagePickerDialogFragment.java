package com.telrevex.cloud.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import app.util.AppUtils;
import app.util.StorageDirs;
import app.util.ToastUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

public class ImagePickerDialogFragment extends DialogFragment implements View.OnClickListener
{
    private static final String TEMP_CAMERA_FILE_NAME = "camera_temp.jpg";
    private static final String CROP_FILE_NAME = "camera_crop.jpg";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;

    public interface OnUploadSuccessListener
    {
        /**
         * Receives the uploadTime value read from the upload response.
         */
        void onSuccess(String updateTime);
    }
    private OnUploadSuccessListener uploadListener;

    public ImagePickerDialogFragment setUploadListener(OnUploadSuccessListener uploadListener)
    {
        this.uploadListener = uploadListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.image_picker_dialog, container, false);
    }

    private View layoutAvatar;
    private View progressView;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        layoutAvatar = ViewUtil.findView(view, R.id.layout_avtar);
        progressView = ViewUtil.findView(view, R.id.progress);

        ViewUtil.findView(view, R.id.tv_camera).setOnClickListener(this);
        ViewUtil.findView(view, R.id.tv_take_picture).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Any cancelled or failed result from the camera, gallery or crop ends the whole flow.
        if (resultCode != Activity.RESULT_OK)
        {
            dismiss();
            return;
        }
        switch (requestCode)
        {
            case REQUEST_CAMERA:
            {
                // The camera writes to this temp file, which was deleted just before capture. If
                // it exists now, the capture produced an image.
                File tempFile = new File(StorageDirs.getPicturesDir(), TEMP_CAMERA_FILE_NAME);
                if(tempFile.exists())
                    startCrop(AppUtils.getUriForFile(getContext(), null, tempFile));
                else dismiss();

            }
            break;
            case REQUEST_ALBUM:
            {
                // The gallery returns the picked image as the data URI of the result intent.
                if(intent != null)
                    startCrop(intent.getData());
                else dismiss();

            }
            break;
            case REQUEST_CROP:
            {
                // The crop output file was deleted before cropping, so it exists only if the crop
                // wrote a new image.
                File cropFile = new File(StorageDirs.getPicturesDir(), CROP_FILE_NAME);
                if(cropFile.exists())
                {
                    // The avatar choices are hidden and the progress view shown. The fragment
                    // stays open until the upload finishes.
                    layoutAvatar.setVisibility(View.INVISIBLE);
                    progressView.setVisibility(View.VISIBLE);

                    uploadFile(cropFile);
                }
                else dismiss();
            }
            default:
                break;
        }
    }

    private void startCrop(Uri uri)
    {
        // Asks a crop activity for a 1:1 crop scaled to 300 by 300 pixels. The result is written
        // to the crop file rather than returned in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);

        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        File cropFile = new File(StorageDirs.getPicturesDir(), CROP_FILE_NAME);
        // Removing any old crop file is what lets onActivityResult treat the file's existence as
        // success.
        cropFile.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));

        startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CAMERA:
                // The camera path needs both storage and camera permission; if either is missing,
                // the user gets a toast and the flow ends.
                if (!AppUtils.isAllGranted(permissions, grantResults))
                {
                    ToastUtils.showShortToastText("没有存储或者拍照权限，不能进行下一步操作。请在权限管理界面开启！");
                    dismiss();
                    return;
                }
                else
                {
                    Intent intent = new Intent();
                    // If this package has a launch intent, the capture intent is pinned to it;
                    // otherwise the system chooses a camera app.
                    String lastName = "com.android.camera";
                    PackageManager packageManager = getContext().getPackageManager();

                    if ((packageManager != null ? packageManager.getLaunchIntentForPackage(lastName) : null) != null)
                    {
                        intent.setPackage(lastName);
                    }
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    File tempFile = new File(StorageDirs.getPicturesDir(), TEMP_CAMERA_FILE_NAME);
                    // Deleted so that the file's existence after capture proves the camera wrote
                    // it.
                    tempFile.delete();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(getContext(), intent, tempFile));
                    startActivityForResult(intent, REQUEST_CAMERA);

                }
                break;
            case REQUEST_ALBUM:
                // The gallery path asks only for storage permission.
                if (!AppUtils.isAllGranted(permissions, grantResults))
                {
                    ToastUtils.showShortToastText("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
                    dismiss();
                    return;
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_ALBUM);

                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_camera:
                AppUtils.requestPermissions(this, REQUEST_CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.tv_take_picture:
                AppUtils.requestPermissions(this, REQUEST_ALBUM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

        }
    }

    private void uploadFile(File file)
    {
        // Sends the cropped file as a multipart part named "file". A success shows a toast and
        // reports the uploadTime field. onFinish then dismisses the fragment when the call ends.
        MultipartBody.Part part = RetrofitClient.createFilePart("file", file);

        RetrofitClient.getService(ApiService2.class).uploadUserPhoto(part)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>()
                {
                    @Override
                    public void onSuccess(JsonObject data)
                    {
                        ToastUtils.showShortToastText("头像上传成功！");
                        if(uploadListener != null)
                            uploadListener.onSuccess(getJsonString(data, "uploadTime"));
                    }

                    @Override
                    public void onFinish()
                    {
                        ImagePickerDialogFragment.this.dismiss();
                    }
                });
    }
}
