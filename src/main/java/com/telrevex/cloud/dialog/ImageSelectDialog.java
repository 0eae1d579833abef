/*
 * Bottom-anchored dialog that lets the user take a photo or pick one from the gallery, then passes
 * the resulting file path to an ImageSelectListener. A button click requests runtime permissions
 * under a request code. The permission result, arriving under that same code, launches the camera
 * or the picker activity. The activity result, keyed by the code again, reports the path and
 * dismisses the dialog. A denied permission or a non-OK activity result dismisses the dialog
 * without calling the listener, and the camera writes to a fixed file in the pictures directory
 * whose name is held in a static field.
 */
package com.telrevex.cloud.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;
import app.util.StorageDirs;
import app.util.ToastUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.R;

import java.io.File;

public class ImageSelectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Each code tags both the permission request and the activity launch, so the two callbacks
     * take the same branch.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private ImageSelectListener listener;
    /**
     * Static, so a name set on one dialog also applies to every later instance until it is changed
     * again.
     */
    private static String tempFileName = "camera_temp.jpg";

    public interface ImageSelectListener {
        /**
         * 图片选择完成处理
         *
         * @param path   选择的图片路径
         * @param remove true 表示拍照所得的图片，false 表示从相册选出的图片
         */
        void imageSelected(String path, boolean remove);
    }

    public ImageSelectDialog setListener(ImageSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public ImageSelectDialog setTempFileName(String name) {
        if (name == null)
            return this;
        // An empty name keeps the current value; otherwise .jpg is appended unless already
        // present, e.g. "avatar" becomes "avatar.jpg" and "a.jpg" stays as is.
        tempFileName = name.length() > 0 ? name + (name.endsWith(".jpg") ? "" : ".jpg") : tempFileName;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_select, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View btnCamera = ViewUtil.findView(view, R.id.btnCamera);
        View btnPhoto = ViewUtil.findView(view, R.id.btnPhoto);
        View btnCancel = ViewUtil.findView(view, R.id.btnCancel);
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this::onCancelClicked);
        // Anchors the dialog at the bottom and makes the window background transparent, so only
        // the inflated layout is visible.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intent intent;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The camera branch needs both the storage and the camera grant; any denial shows
                // a toast and closes the dialog.
                if (!AppUtils.isAllGranted(permissions, grantResults)) {
                    ToastUtils.showShortToastText("没有存储或者拍照权限，不能进行下一步操作。请在权限管理界面开启！");
                    dismiss();
                    return;
                }
                PackageManager packageManager = getContext().getPackageManager();
                intent = new Intent();
                // Targets the com.android.camera app when the device has a launchable package of
                // that name; otherwise the intent stays implicit and any capture handler may
                // answer it.
                intent = packageManager != null && packageManager.getLaunchIntentForPackage("com.android.camera") != null ? intent.setPackage("com.android.camera") : intent;
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                File cameraFile = new File(StorageDirs.getPicturesDir(), tempFileName);
                // Deleting the previous capture first means the exists check in onActivityResult
                // only passes when the camera wrote a new file.
                cameraFile.delete();
                // With EXTRA_OUTPUT the camera writes its full-size image to this URI instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(getContext(), intent, cameraFile));
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            case REQUEST_PICK:
                if (!AppUtils.isAllGranted(permissions, grantResults)) {
                    ToastUtils.showShortToastText("没有存储权限，不能进行下一步操作。请在权限管理界面开启！");
                    dismiss();
                    return;
                }

                intent = new Intent(Intent.ACTION_PICK, null).setType("image/*");
                startActivityForResult(intent, REQUEST_PICK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed activities close the dialog without notifying the listener.
        if (resultCode != Activity.RESULT_OK) {
            dismiss();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                File file = new File(StorageDirs.getPicturesDir(), tempFileName);
                // A missing file means no photo was saved; the dialog still closes, but the
                // listener is not called.
                if (file.exists() && listener != null)
                    listener.imageSelected(file.getPath(), true);
                dismiss();
                break;
            case REQUEST_PICK:
                // The picked image's path is resolved from the returned intent by
                // StorageDirs.getPathFromIntent; a null intent skips the listener.
                if (data != null && listener != null) {
                    listener.imageSelected(StorageDirs.getPathFromIntent(getContext(), data), false);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the camera and photo buttons route here; cancel has its own listener, and other ids
        // are ignored.
        switch (v.getId()) {
            case R.id.btnCamera:
                // Asks for storage and camera together, passing this fragment so the outcome
                // reaches its onRequestPermissionsResult under REQUEST_CAMERA.
                AppUtils.requestPermissions(this, REQUEST_CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            case R.id.btnPhoto:
                AppUtils.requestPermissions(this, REQUEST_PICK, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

}
