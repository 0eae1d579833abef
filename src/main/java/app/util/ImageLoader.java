/*
 * Wraps Glide requests bound to an Activity or Fragment lifecycle: plain loads, uncached loads for
 * paths whose content changes, and avatar loads whose cache entry is keyed by upload time.
 * clearCache empties both of Glide's caches.
 */
package app.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.telrevex.cloud.ApiPaths;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.http.RetrofitClient;

/**
 * 图片加载（Glide）
 */
public final class ImageLoader {

    public static void load(Activity host, ImageView imageView, String url) {
        Glide.with(host).load(url).into(imageView);
    }

    public static void load(Fragment host, ImageView imageView, String url) {
        Glide.with(host).load(url).into(imageView);
    }

    /**
     * 不使用缓存加载（同一路径的文件内容会变，如拍照文件）
     */
    public static void loadImageAlt(Activity host, ImageView imageView, String path) {
        // Skipping both the memory and the disk cache forces a fresh decode every time, so a
        // rewritten file at the same path never shows stale pixels.
        Glide.with(host).load(path)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

    /**
     * 用户头像；uploadTime 作为缓存键，头像更新后重新加载
     */
    public static void loadAvatar(Activity host, ImageView imageView, String userId, String uploadTime, String token) {
        loadAvatar(Glide.with(host), imageView, userId, uploadTime, token);
    }

    public static void loadAvatar(Fragment host, ImageView imageView, String userId, String uploadTime, String token) {
        loadAvatar(Glide.with(host), imageView, userId, uploadTime, token);
    }

    private static void loadAvatar(RequestManager manager, ImageView imageView, String userId, String uploadTime, String token) {
        // userId and token are formatted into the avatar path and appended to the client base URL.
        // The signature built from uploadTime becomes part of Glide's cache key, so the same URL
        // with a new uploadTime is fetched again; a null uploadTime becomes the key "null".
        String url = RetrofitClient.BASE_URL + String.format(ApiPaths.userPhotoGet, userId, token);
        // 服务器没有头像时显示默认头像（布局里的 friend_default_icon）
        manager.load(url)
                .apply(RequestOptions.signatureOf(new ObjectKey(String.valueOf(uploadTime)))
                        .placeholder(R.mipmap.friend_default_icon).error(R.mipmap.friend_default_icon))
                .into(imageView);
    }

    /**
     * 在主线程调用：清内存缓存，磁盘缓存在后台线程清除
     */
    public static void clearCache() {
        final Glide glide = Glide.get(App.getInstance());
        // Glide requires clearMemory to run on the main thread.
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide rejects clearDiskCache on the main thread, hence the separate thread.
                glide.clearDiskCache();
            }
        }).start();
    }
}
