/*
 * Resolves and creates the app's data directories under one root, held in a lazily built
 * singleton. The constructor picks the root once: external storage when it is mounted, otherwise
 * the app's private data directory. It then derives six fixed subdirectories from that root and
 * creates them. Each getter goes through inst(), which builds the instance on first use, and
 * through ensureExists, which recreates a directory removed since. The other static helpers
 * delete, measure, read, write, copy and unzip files, logging I/O errors instead of throwing them.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.telrevex.cloud.App;
import com.jacky.log.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * App所有存储目录的统一管理类
 */
public final class StorageDirs {
    /**
     * 图片
     */
    private static final String PICTURES_DIR_NAME = "pictures";

    /**
     * 下载的证据文件
     */
    private static final String DOWNLOAD_DIR_NAME = "DownloadEvidFile";

    /**
     * 日志文件
     */
    private static final String LOGS_DIR_NAME = "logs";

    /**
     * 记录文件
     */
    private static final String RECORD_DIR_NAME = "record";

    /**
     * 视频保存路径
     */
    private static final String VIDEO_SAVE_DIR_NAME = "VideoSaveDir";

    /**
     * 视频缓存路径
     */
    private static final String VIDEO_CACHE_DIR_NAME = "videoCache";
    
    /**
     * Null until init or the first getter runs, and null again after release.
     */
    private static StorageDirs instance;

    private File rootDir;

    private final File picturesDir;
    private final File downloadDir;
    private final File logsDir;
    private final File recordDir;
    private final File videoSaveDir;
    private final File videoCacheDir;

    /**
     * Replaces any existing instance, so the mount check and directory creation run again.
     */
    public static void init() {
        instance = new StorageDirs();
    }

    public static void release() {
        instance = null;
    }

    /**
     * Unlike the getters, this never creates the instance, so it returns null before init or after
     * release.
     */
    public static StorageDirs getInstance() {
        return instance;
    }

    private static StorageDirs inst() {
        if (instance == null) init();
        return instance;
    }

    public static File getRootDir() {
        return ensureExists(inst().rootDir);
    }

    public static File getPicturesDir() {
        return ensureExists(inst().picturesDir);
    }

    public static File getDownloadDir() {
        return ensureExists(inst().downloadDir);
    }

    public static File getLogsDir() {
        return ensureExists(inst().logsDir);
    }

    public static File getRecordDir() {
        return ensureExists(inst().recordDir);
    }

    public static File getVideoSaveDir() {
        return ensureExists(inst().videoSaveDir);
    }

    public static File getVideoCacheDir() {
        return ensureExists(inst().videoCacheDir);
    }
    
    /**
     * Recreates a directory deleted after construction, for example by deleteDir with
     * deleteSelfToo. Given null, it rebuilds the instance but still returns null to this caller.
     */
    private static File ensureExists(File dir) {
        if (dir == null) {
            init();
            return dir;
        }
        if (!dir.exists()) mkdirsIfAbsent(dir);
        return dir;
    }

    /**
     * 判断各数据目录是否存储在外部存储设备上
     */
    public static boolean isOnExternalStorage() {
        // The internal fallback root lies under /data, so a root whose path starts elsewhere is
        // treated as external.
        return !inst().rootDir.getAbsolutePath().startsWith("/data");
    }

    private StorageDirs() {
        Context appCtx = App.getInstance();

        if (isExternalStorageMounted()) {
            rootDir = new File(Environment.getExternalStorageDirectory(), "DemoInfoFile");
        } else {
            // Without mounted external storage, the root is the parent of getFilesDir(), the app's
            // private data directory.
            rootDir = appCtx.getFilesDir().getParentFile();
        }

        picturesDir = new File(rootDir, PICTURES_DIR_NAME);
        downloadDir = new File(rootDir, DOWNLOAD_DIR_NAME);
        logsDir = new File(rootDir, LOGS_DIR_NAME);
        recordDir = new File(rootDir, RECORD_DIR_NAME);
        videoSaveDir = new File(rootDir, VIDEO_SAVE_DIR_NAME);
        videoCacheDir = new File(rootDir, VIDEO_CACHE_DIR_NAME);

        // mkdirs also creates missing parents, so these calls create rootDir as well.
        mkdirsIfAbsent(picturesDir);
        mkdirsIfAbsent(logsDir);
        mkdirsIfAbsent(downloadDir);
        mkdirsIfAbsent(recordDir);
        mkdirsIfAbsent(videoSaveDir);
        mkdirsIfAbsent(videoCacheDir);
    }

    //  SD是否可用
    private boolean isExternalStorageMounted() {
        String stateAvailable = Environment.MEDIA_MOUNTED;
        String state = Environment.getExternalStorageState();
        return state.equals(stateAvailable);
    }

    private static void mkdirsIfAbsent(File dir) {
        if (!dir.exists()) dir.mkdirs();
    }

    /**
     * 清空目录中的所有文件
     *
     * @param dir          目录
     * @param deleteSelfToo 是否同时删除目录本身
     */
    public static void deleteDir(File dir, boolean deleteSelfToo) {
        // Works depth first: each subdirectory is emptied and removed before the loop moves on.
        // Failed deletes are ignored, so files can remain without any signal.
        if (dir == null || !dir.exists()) return;

        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f, true);
                } else {
                    f.delete();
                }
            }
        }

        if (deleteSelfToo) dir.delete();
    }

    /**
     * 计算目录占用的空间大小
     */
    public static long calculateSize(File dir) {
        // A plain file counts its own length, a directory that cannot be listed counts 0, and
        // nested directories are summed recursively.
        if (dir == null || !dir.exists()) {
            return 0;
        }

        if (dir.isFile()) {
            return dir.length();
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }

        long size = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                size += calculateSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * 格式化目录占用的空间大小
     */
    public static String formatFileSize(Context ctx, File dir) {
        return Formatter.formatFileSize(ctx, calculateSize(dir));
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query on the intent's Uri. The
     * cursor is closed in finally even if reading throws.
     */
    public static String getPathFromIntent(Context ctx, Intent intent) {
        if (intent == null) return null;
        Uri uri = intent.getData();
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = ctx.getContentResolver().query(uri, columns, null, null, null);
        if (cursor == null) return null;
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(columns[0]));
        } finally {
            cursor.close();
        }
    }

    /**
     * 将指定字符串写入文件
     */
    public static void writeString(File f, String str) {
        BufferedWriter writer = null;
        try {
            // FileWriter replaces any existing content; a failure is only logged.
            writer = new BufferedWriter(new FileWriter(f));
            writer.write(str);
            writer.flush();
        } catch (IOException e) {
            AppLogger.e(e);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 读取文件的第一行字符串
     */
    public static String readFirstLine(File f) {
        // Returns "" for a null or missing file, and null for an empty file or after a read error.
        if (f == null || !f.exists()) {
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            String result = reader.readLine();
            return result;
        } catch (Exception e) {
            AppLogger.e(e);
            return null;
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * Prints and swallows close failures, so it can sit in finally blocks without hiding an
     * earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 拷贝assets目录下的所有文件和文件夹
     *
     * @param context   上下文
     * @param assetDir  要获取的assets目录
     * @param targetDir 要拷贝的本地目录
     */
    public static void copyAssets(Context context, String assetDir,
                                                      File targetDir) {
        // An asset path with a non-empty listing is treated as a directory and copied recursively;
        // an empty listing means a file. For "web" holding index.html, targetDir is created and
        // the call recurses with "web/index.html" and targetDir/index.html.
        String[] files;
        try {
            files = context.getAssets().list(assetDir);
            if (files.length > 0) {
                targetDir.mkdirs();
                for (String fileName : files) {
                    copyAssets(context, assetDir + "/" + fileName, new File(
                            targetDir, fileName));
                }
            } else {
                InputStream is = null;
                FileOutputStream fos = null;
                int len = -1;
                byte[] buffer = new byte[1024];
                try {
                    is = context.getAssets().open(assetDir);
                    // In this branch targetDir names the output file itself, which is filled in
                    // 1024-byte reads.
                    fos = new FileOutputStream(targetDir);
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(is);
                    closeQuietly(fos);
                }
            }
        } catch (IOException e) {
            AppLogger.e(e);
        }
    }

    /**
     * Returns false if the archive cannot be opened or an entry fails to copy. Files written
     * before such a failure stay on disk.
     */
    public static boolean unzip(File zipFile, File destDir) {
        ZipFile zipf = null;
        try {
            // The ZipFile constructor that takes a Charset is used only from API 24, where entry
            // names are decoded as GBK.
            if (Build.VERSION.SDK_INT < 24) {
                zipf = new ZipFile(zipFile);
            } else {
                zipf = new ZipFile(zipFile, Charset.forName("GBK"));   // 指定GBK编码
            }
        } catch (IOException e) {
            AppLogger.e(e);
            return false;
        }

        if (!destDir.exists()) destDir.mkdirs();

        for (Enumeration entries = zipf.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            File dest = new File(destDir, entry.getName());
            // Entries whose path resolves outside destDir, such as "../x", are skipped without
            // failing the extraction.
            if (!isWithinDir(destDir, dest)) {
                continue;
            }
            if (entry.isDirectory()) {
                dest.mkdirs();
            } else {
                File parent = dest.getParentFile();
                // Creates parent folders for file entries that come before their directory entry,
                // or have none.
                if (!parent.exists()) parent.mkdirs();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = zipf.getInputStream(entry);
                    out = new FileOutputStream(dest);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    AppLogger.e(e);
                    // The archive is closed here because this early return skips the close at the
                    // end.
                    closeQuietly(zipf);
                    return false;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
        closeQuietly(zipf);
        return true;
    }

    private static boolean isWithinDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath();
            String path = f.getCanonicalPath();
            // Canonical paths resolve ".." before the comparison. Appending the separator keeps
            // "/a/bc" from counting as inside "/a/b". Errors count as outside.
            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            AppLogger.e(e);
            return false;
        }
    }

    /**
     * Overwrites dest; errors are logged and not reported to the caller.
     */
    public static void writeBytes(File dest, byte[] content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            out.write(content);
        } catch (Exception e) {
            AppLogger.e(e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Returns false for a null or recycled bitmap or on an IOException. Otherwise it returns true
     * once compress has run and the stream is flushed.
     */
    public static boolean saveBitmap(File f, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }

        boolean result = false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            bitmap.compress(format, quality, fos);
            fos.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }

        return result;
    }
}
