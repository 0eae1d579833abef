/*
 * A white form row for an image code: a label, a six-character input and a tappable image on the
 * right. refreshCode, run by a tap on the image or by the host, requests a new key and image path,
 * keeps the key, and loads BASE_URL plus the path into the image. The host later reads
 * getImageCodeKey and getImageCode together, and hasImageCodeKey tells whether a refresh has
 * stored a non-empty key.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ImageLoader;

import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.JsonObject;

public class ImageCodeView extends FrameLayout {
    private ImageView codeImage;
    private EditText codeInput;

    /**
     * Set only on a successful refresh, so a failed request keeps the previous key; null until the
     * first success.
     */
    private String imageCodeKey;

    public ImageCodeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        int wTv = AppUtils.dp2px(context, 100);
        int hTv = AppUtils.dp2px(context, 48);

        setBackgroundColor(0xFFFFFFFF);

        TextView textView = new TextView(context);
        textView.setText("图形码");
        textView.setTextSize(14);
        textView.setTextColor(0xFF404040);
        textView.setPadding(AppUtils.dp2px(context, 20), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams l = new LayoutParams(wTv, hTv);
        addView(textView, l);

        codeInput = new EditText(context);
        codeInput.setBackground(null);
        codeInput.setHint("请输入图形码");
        codeInput.setTextColor(0xFF404040);
        codeInput.setGravity(Gravity.CENTER_VERTICAL);
        codeInput.setTextSize(14);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeInput.setSingleLine(true);
        LayoutParams e = new LayoutParams(LayoutParams.MATCH_PARENT, hTv);
        // The 100 dp right margin equals the image's 90 dp width plus its two 5 dp gaps, so typed
        // text never runs under the image. The 95 dp left margin slightly overlaps the 100 dp
        // label.
        e.setMargins(AppUtils.dp2px(context, 95), 0, wTv, 0);
        e.gravity = Gravity.START;
        addView(codeInput, e);

        int smallGap = AppUtils.dp2px(context, 5);
        int hImg = AppUtils.dp2px(context, 38);
        int wImg = AppUtils.dp2px(context, 90);
        codeImage = new ImageView(context);
        LayoutParams i = new LayoutParams(wImg, hImg);
        i.setMargins(smallGap, smallGap, smallGap, smallGap);
        i.gravity = Gravity.END;
        codeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(codeImage, i);
        codeImage.setOnClickListener(this::onImageClicked);
    }

    private void onImageClicked(View v) {
        refreshCode();
    }

    public void refreshCode() {
        // Disabled during the request so taps cannot stack requests; onFinish re-enables it.
        codeImage.setEnabled(false);
        RetrofitClient.getService(ApiService2.class)
                .getImgCodeUrl()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        imageCodeKey = getJsonString(data, "key");
                        String url = getJsonString(data, "imgUrl");
                        final String imgUrl = RetrofitClient.BASE_URL + url;
                        // The host context must be a BaseActivity for this cast to succeed.
                        ImageLoader.load((BaseActivity) ImageCodeView.this.getContext(), codeImage, imgUrl);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        codeImage.setEnabled(true);
                    }
                });
    }

    public String getImageCodeKey() {
        return imageCodeKey;
    }


    public String getImageCode() {
        // Returns the raw typed text, untrimmed, which the length filter limits to six characters.
        return codeInput == null ? "" : codeInput.getText().toString();
    }


    public boolean hasImageCodeKey() {
        // False for a null or empty key, that is, before any successful refresh or when the
        // response's key is empty.
        return imageCodeKey != null && imageCodeKey.length() != 0;
    }
}
