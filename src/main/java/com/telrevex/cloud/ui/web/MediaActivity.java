/*
 * A full-screen image viewer. start passes the image URL as an extra. onCreate builds a
 * FrameLayout holding a zoomable image with a close button over it, then loads the URL through
 * Glide after adding the user's token if the URL has none. The close button behaves like the back
 * key.
 */
package com.telrevex.cloud.ui.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.widget.ScaleImageView;

public class MediaActivity extends Activity {
    public static void start(Context context, String imageUrl) {
        Intent intent = new Intent(context, MediaActivity.class);
        intent.putExtra("url", imageUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so the window is already full screen when
        // the content is laid out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        FrameLayout parent = new FrameLayout(this);

        ScaleImageView imageView = new ScaleImageView(this);
        parent.addView(imageView);

        ImageView closeButton = new ImageView(this);
        closeButton.setImageResource(R.mipmap.ic_clear);
        closeButton.setPadding(20,20,20,20);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        // -2 is WRAP_CONTENT. Added after the image, so the button draws above it in the
        // FrameLayout's top-left corner.
        parent.addView(closeButton, new FrameLayout.LayoutParams(-2,-2));

        setContentView(parent);

        String imageUrl = getIntent().getStringExtra("url");

        imageUrl = appendToken(imageUrl);

        // The placeholder shows until the image loads, and dontAnimate skips the fade when the
        // image replaces it.
        Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.mipmap.img_load_wait).dontAnimate()).into(imageView);
    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }

    private String appendToken(String url) {
        Uri uri = Uri.parse(url);
        String ts = uri.getQueryParameter("token");
        UserBean user = App.getUser();
        // A non-empty token is left as it is. "a.jpg?x=1" becomes "a.jpg?x=1&token=abc", while
        // "a.jpg?token=" gains a second token parameter.
        if (ts == null || ts.length() == 0) {
            Uri.Builder builder = uri.buildUpon();
            // With no logged-in user, an empty token value is appended.
            builder.appendQueryParameter("token", user == null ? "" : user.token);
            return builder.build().toString();
        } else {
            return url;
        }
    }
}
