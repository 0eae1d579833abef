// Plain stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (share service, not served by any registry):
// show() hands the title, text, URL and image to the system share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String imagePath;
    private Bitmap imageData;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Hands the share to the system chooser, unlike ShareSDK's OnekeyShare, which shows its own
     * platform panel; comment, site and siteUrl are stored but never sent, and
     * disableSSOWhenAuthorize does nothing.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, url != null ? url : titleUrl}) {
            if (!TextUtils.isEmpty(part)) body.append(body.length() > 0 ? "\n" : "").append(part);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
        Uri image = null;
        Bitmap bitmap = imageData != null ? imageData
                : !TextUtils.isEmpty(imagePath) ? BitmapFactory.decodeFile(imagePath) : null;
        if (bitmap != null) {
            try {
                String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, text);
                if (path != null) image = Uri.parse(path);
            } catch (RuntimeException e) {
                // no media store to hold the image: the text goes alone
            }
        } else if (!TextUtils.isEmpty(imageUrl)) {
            send.putExtra(Intent.EXTRA_TEXT, body.append('\n').append(imageUrl).toString());
        }
        if (image != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
