package com.telrevex.cloud.ui.login;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevex.cloud.R;
import com.telrevex.cloud.Screens;
import com.telrevex.cloud.widget.ImageCodeView;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import server.ApiServer;

/** Steps the account tests share: what a user reads off the screen, an SMS or mail, or another phone. */
final class LoginSteps {

    private LoginSteps() {
    }


    /** Types the code the image shows, once the screen's image code has loaded. */
    static void imageCode(Activity a) throws InterruptedException {
        ImageCodeView view = a.findViewById(R.id.imageCodeView);
        Screens.await(view::hasImageCodeKey);
        imageCode(a, ApiServer.start().imageCode(view.getImageCodeKey()));
    }

    /** Types into the image-code box. */
    static void imageCode(Activity a, String typed) {
        ((EditText) ((ImageCodeView) a.findViewById(R.id.imageCodeView)).getChildAt(1)).setText(typed);
    }

    /** The code the server sent by SMS or mail to the phone or address (waits for it). */
    static String code(String phoneOrEmail) throws InterruptedException {
        Screens.await(() -> ApiServer.start().sentCode(phoneOrEmail) != null);
        return ApiServer.start().sentCode(phoneOrEmail);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) throws InterruptedException {
        Screens.await(() -> text.equals(toast()));
    }

    /** A request to the server from another phone (form fields as name, value pairs); returns resultData. */
    static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.start().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject envelope = JsonParser.parseString(s.next()).getAsJsonObject();
            if (envelope.get("returnCode").getAsInt() != 0) throw new AssertionError(envelope.toString());
            return envelope.getAsJsonObject("resultData");
        }
    }
}
