/*
 * OkHttp interceptor that adds shared parameters and an MD5 signature to a request before it is
 * sent. Non-POST requests, and multipart POSTs whose url-get header is append, are signed in the
 * query string via addSignToUrl. Other POSTs get a rebuilt form body via addSignToForm. Both
 * gather the parameters into a sorted TreeMap, add commonParams entries whose keys are absent, and
 * pass the map to computeSign.
 */
package com.telrevex.cloud.http;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.UserBean;

import app.util.CryptoUtil;
import app.util.TimeUtils;

import com.jacky.log.AppLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class SignInterceptor implements Interceptor {
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.method().equals("POST")) {
            // 为请求加上签名字段


            RequestBody requestBody = request.body();
            FormBody newBody = null;
            if (requestBody instanceof FormBody) {
                newBody = addSignToForm((FormBody) requestBody);
            } else if (requestBody instanceof MultipartBody) {
                String url = request.header("url-get");
                AppLogger.info(url);
                if ("append".equals(url)) {
                    HttpUrl httpUrl = request.url();
                    Request.Builder newRequest = request.newBuilder();
                    newRequest.url(addSignToUrl(httpUrl));
                    newRequest.header("Connection", "close");
                    request = newRequest.build();
                }
            } else {
                // Any other body, including none, is replaced by a form holding only the common
                // parameters and the signature; its original content is not carried over.
                newBody = addSignToForm(null);
            }
            if (newBody != null) {
                Request.Builder newBuilder = request.newBuilder();
                newBuilder.method(request.method(), newBody);
                // Connection: close asks the server to drop the connection after this exchange.
                newBuilder.header("Connection", "close");
                request = newBuilder.build();
            }
        } else {
            HttpUrl httpUrl = request.url();
            Request.Builder newRequest = request.newBuilder();
            newRequest.url(addSignToUrl(httpUrl));
            newRequest.header("Connection", "close");
            request = newRequest.build();
        }

        return chain.proceed(request);
    }

    private HttpUrl addSignToUrl(HttpUrl url) {
        HttpUrl.Builder newBuilder = url.newBuilder();
        TreeMap<String, String> tree = new TreeMap<>();
        int pairCount = url.querySize();
        for (int i = 0; i < pairCount; i++) {
            // A query name repeated in the URL keeps only its last value in the map, though every
            // copy stays in the URL.
            tree.put(url.queryParameterName(i), url.queryParameterValue(i));
        }
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Parameters already on the request win over common ones of the same name, e.g. an
            // explicit token is kept.
            if (!tree.containsKey(key)) {
                newBuilder.addQueryParameter(key, value);
                tree.put(key, value);
            }
        }
        // sign and signType are added after the hash is computed, so they are not part of the
        // signed string.
        newBuilder.addQueryParameter("sign", computeSign(tree));
        newBuilder.addQueryParameter("signType", "md5");
        return newBuilder.build();
    }

    private FormBody addSignToForm(FormBody formBody) {
        TreeMap<String, String> tree = new TreeMap<>();
        FormBody.Builder newBuilder = new FormBody.Builder();
        final int size = formBody == null ? 0 : formBody.size();
        for (int i = 0; i < size; i++) {
            String key = formBody.name(i);
            String val = formBody.value(i);
            // Fields are copied in their original order, while the tree sorts them for signing.
            tree.put(key, val);
            newBuilder.add(key, val);
        }
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!tree.containsKey(key)) {
                tree.put(key, value);
                newBuilder.add(key, value);
            }
        }

        newBuilder.add("sign", computeSign(tree));
        newBuilder.add("signType", "md5");
        return newBuilder.build();
    }

    //公共参数
    private Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", String.valueOf(4158));
        // Current time to the second, so the signed string changes from one second to the next.
        params.put("signTime", TimeUtils.formatCurrentTime("yyyyMMddHHmmss"));
        params.put("deviceType", "8");
        params.put("appType", "3026");
        UserBean user = App.getUser();
        // Without a logged-in user, only the four device and time parameters are sent.
        if(user != null){
            params.put("token", user.token);
            params.put("userId", user.userId);
            params.put("orgId", user.orgId);

        }

        return params;
    }

    private String computeSign(TreeMap<String, String> tree) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : tree.entrySet()) {
            // Keys in ascending order, e.g. {b=2, a=1} gives a=1&b=2& followed by the key entry
            // before hashing; values are used decoded, not URL-encoded.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(SIGN_KEY);
        return CryptoUtil.md5(sb.toString());
    }
}
