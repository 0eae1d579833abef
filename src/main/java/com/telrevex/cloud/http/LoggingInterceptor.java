/*
 * OkHttp interceptor that turns any non-2xx HTTP reply into an ErrorCodeException carrying the
 * status code and body text, so subscribers receive it through onError. A separate path,
 * logAndProceed, logs the request line, the request body via bodyToString, and JSON response
 * bodies without consuming them.
 */
package com.telrevex.cloud.http;

import android.util.Log;

import com.jacky.log.AppLogger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

class LoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            if (!response.isSuccessful()) {
                // string() reads and closes the body, so the text travels in the exception instead
                // of the response.
                throw new ErrorCodeException(response.code(), response.body().string());
            }
            return response;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private Response logAndProceed(Interceptor.Chain chain, Request request) throws IOException{
        Log.d(TAG, "request: " + request.toString());
        Log.d(TAG, "request body: " + bodyToString(request.body()));
        Response response = chain.proceed(request);
        // Failed replies are passed back without logging the body.
        if (!response.isSuccessful()) return response;
        ResponseBody responseBody = response.body();

        String mediaType = responseBody.contentType().toString();
        Log.d(TAG, "response mediaType : " + mediaType);
        if (!mediaType.startsWith("application/json")) {
            Log.d(TAG, "response isn't json string.....");
            return response;
        }
        BufferedSource source = responseBody.source();
        // Loading the whole body into the source's buffer and reading a clone leaves the original
        // bytes for the downstream converter.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        AppLogger.info(TAG, "response: " + buffer.clone().readString(UTF8));
        return response;
    }

    private static String bodyToString(final RequestBody request) {
        if (request == null) {
            return "";
        }
        // Multipart bodies may hold whole files, so their content is not copied into the log.
        if (request instanceof MultipartBody) {
            return "Uploading file don't output content.....";
        }
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            // A body that cannot be written yields an empty string rather than failing the
            // request.
            return "";
        }
    }
}
