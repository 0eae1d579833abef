/*
 * Receives the file Glide downloaded, copies it to a caller-chosen destination and reports the
 * outcome to a DownloadListener. Because the listener is attached after the request is built, an
 * outcome that arrives first is parked in a field and handed over once setListener runs.
 */
package app.util.download;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.StorageDirs;

/**
 * Glide downloadOnly 的目标：把下载到的文件复制到指定文件后回调 DownloadListener。
 * 用法：Glide.with(x).load(url).downloadOnly(new FileDownloadTarget(file)).setListener(listener)
 */
public class FileDownloadTarget extends CustomTarget<File> {
    private final File dest;
    private DownloadListener listener;
    /** 在 setListener 之前已得到的结果（内存缓存命中时 Glide 同步回调） */
    private Boolean result;

    public FileDownloadTarget(File dest) {
        this.dest = dest;
    }

    public FileDownloadTarget setListener(DownloadListener listener) {
        this.listener = listener;
        // Replays a parked outcome immediately, so the listener hears it even when Glide finished
        // synchronously.
        if (result != null) notifyListener(result);
        return this;
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        // A failed copy is reported the same way as a failed download.
        notifyListener(copy(resource, dest));
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        notifyListener(false);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    /**
     * Parks the outcome while no listener exists; after delivery the field is cleared so a later
     * setListener does not deliver it a second time.
     */
    private void notifyListener(boolean ok) {
        if (listener == null) {
            result = ok;
            return;
        }
        result = null;
        if (ok) listener.onDownloaded(dest);
        else listener.onDownloadFailed();
    }

    private static boolean copy(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dest.getParentFile();
            // Missing parent directories are created first, and an existing destination file is
            // overwritten.
            if (parent != null && !parent.exists()) parent.mkdirs();
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Copies in 8 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StorageDirs.closeQuietly(in);
            StorageDirs.closeQuietly(out);
        }
    }
}
