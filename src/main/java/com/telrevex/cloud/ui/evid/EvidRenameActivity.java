/*
 * Shows one evidence image full-screen under the toolbar and lets the user rename it, either in
 * the local database (type 8002) or on the server (type 8003). A fragment launches it through one
 * of the two static starters, which put index, type, title, url and, for the remote case, the
 * server id into the intent. initViews reads these back and rejects any other type, and showImage
 * downloads the image into a cache file and displays it. Both rename paths end in applyTitle,
 * which marks the screen modified so that onBackPressed returns the new title and the original
 * index to the caller.
 */
package com.telrevex.cloud.ui.evid;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.CryptoUtil;
import app.util.StorageDirs;
import app.util.ToastUtils;
import app.util.download.DownloadListener;
import app.util.download.FileDownloadTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.BaseFragment;
import com.telrevex.cloud.widget.ScaleImageView;
import com.telrevex.cloud.widget.ToolBar;
import com.google.gson.JsonObject;
import com.jacky.log.AppLogger;

import java.io.File;

public class EvidRenameActivity extends BaseActivity {

    /**
     * Position of the item in the caller's list; it is only echoed back in the result so the
     * caller can update that row.
     */
    private int index;
    /**
     * 8002 selects the local rename path and 8003 the remote one; any other value makes initViews
     * throw.
     */
    private int type;
    private String title;
    private String url;
    /**
     * Server id of the evidence, set only by startRenameWithRemoteId; it stays null for local
     * items and is read only by renameRemote.
     */
    private String remoteId;
    /**
     * Cache file base name derived from url; the download target and the long-press viewer both
     * append ".jpg" to it, so they refer to the same file.
     */
    private String imageName;
    /**
     * Becomes true after the first successful rename and decides whether a result is set on back.
     */
    private boolean modified;

    /**
     * Launches the screen for a locally stored item; url also serves as the key that renameLocal
     * matches against the path column.
     */
    public static void startRename(BaseFragment fragment, int index, String oldName, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), EvidRenameActivity.class);
        intent.putExtra("index", index);

        intent.putExtra("type", 8002);
        intent.putExtra("title", oldName);
        intent.putExtra("url", url);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startRenameWithRemoteId(BaseFragment fragment, int index, String remoteId, String oldName, String url, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), EvidRenameActivity.class);
        intent.putExtra("index", index);

        intent.putExtra("type", 8003);
        intent.putExtra("title", oldName);
        // The server id travels under the platform's EXTRA_INDEX key, and initViews reads it back
        // with the same key.
        intent.putExtra(Intent.EXTRA_INDEX, remoteId);
        intent.putExtra("url", url);

        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the view tree is assembled in code; showImage calls setContentView
        // with it.
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        index = intent.getIntExtra("index", 0);
        type = intent.getIntExtra("type", 0);
        title = intent.getStringExtra("title");
        remoteId = intent.getStringExtra(Intent.EXTRA_INDEX);
        url = intent.getStringExtra("url");

        // Both accepted types display the image the same way and differ only in how a rename is
        // saved. A launch without a type extra reads 0 and throws here.
        switch (type) {
            case 8002:
            case 8003: {
                imageName = CryptoUtil.toFileName(url);
                showImage(title, url);
                break;
            }
            default:
                throw new IllegalArgumentException("This activity isn't support type:" + type);
        }
    }

    @Override
    public void onBackPressed() {
        // When nothing was renamed no result is set, so the caller keeps the default cancelled
        // result; otherwise it gets the index and the latest title.
        if (modified) {
            Intent intent = new Intent();
            intent.putExtra("index", index);
            intent.putExtra("title", title);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onRightActionClick(View v) {
        new InputDialog(this, "修改证据名称：")
                .setTextAndHint(title, "请输入证据名称")
                .setOkButton(null, (dialog, which) -> {
                    String text = ((InputDialog) dialog).getInputText();
                    // An empty entry only shows a toast and returns without saving.
                    if (TextUtils.isEmpty(text)) {
                        ToastUtils.showShortToastText("请输入证据名称");
                        return;
                    }
                    // An unchanged name is not saved again, so neither the database nor the server
                    // is touched and modified stays false.
                    if (title.equals(text)) return;

                    switch (type) {
                        case 8002: {
                            renameLocal(text);
                            break;
                        }
                        case 8003: {
                            renameRemote(text);
                            break;
                        }
                    }
                }).show();
    }

    /**
     * Writes the new name to every EvidBean row whose path equals url, then updates the title at
     * once without checking how many rows changed.
     */
    private void renameLocal(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        App.getDatabase().update(EvidBean.class, values, "path=?", new String[]{url});
        applyTitle(name);
    }

    /**
     * Sends the new name with remoteId; the title and modified flag change only in onSuccess, so a
     * request that does not succeed leaves the screen as it was.
     */
    private void renameRemote(String name) {
        EvidApi api = RetrofitClient.getService(EvidApi.class);
        api.updateEvidName(remoteId, name)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) {
                        applyTitle(name);
                    }
                });
    }

    /**
     * Shared last step of both renames: it records the change for onBackPressed and shows the new
     * name in the toolbar.
     */
    private void applyTitle(String name) {
        modified = true;
        title = name;
        getToolBar().setTitle(title);
    }

    private void showImage(String title, String url) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // The toolbar already has a parent from the base layout. It must be removed from there
        // before it can be added to the new layout, because a view can have only one parent.
        ToolBar toolBar = getToolBar();
        ((ViewGroup) toolBar.getParent()).removeView(toolBar);
        toolBar.setTitle(title);
        toolBar.setRightText("修改");
        layout.addView(toolBar);

        ScaleImageView imageView = new ScaleImageView(this);
        imageView.setPadding(10, 10, 10, 10);
        // The image fills the rest of the vertical layout below the toolbar.
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Opens in another viewer the same cache file that the download writes.
                File imageFile = new File(StorageDirs.getVideoCacheDir(), imageName + ".jpg");
                EvidDetailActivity.openImage(self(), imageFile);
                return true;
            }
        });
        setContentView(layout);
        AppLogger.log("img path", url);
        File imageFile = new File(StorageDirs.getVideoCacheDir(), imageName + ".jpg");
        // Glide first downloads the url into imageFile. On success the saved file is loaded into
        // the view without transformations; on failure a placeholder image is shown with a toast.
        Glide.with(this)
                .load(url)
                .downloadOnly(new FileDownloadTarget(imageFile))
                .setListener(new DownloadListener() {
                    @Override
                    public void onDownloaded(File file) {
                        Glide.with(self()).load(file).apply(new RequestOptions().dontTransform()).into(imageView);
                        ToastUtils.showShortToastText("长按图片可用其他方式查看~~~");
                    }

                    @Override
                    public void onDownloadFailed() {
                        imageView.setImageResource(R.mipmap.take_picture_no);
                        ToastUtils.showShortToastText("文件下载失败");
                    }
                });
    }
}
