/*
 * Process-wide singleton that builds one Retrofit instance over OkHttp and hands out cached
 * service proxies. Requests pass through SignInterceptor and then LoggingInterceptor and keep
 * cookies in memory per host. A shared transformer adds timeout retries, runs the call on the IO
 * scheduler and delivers results on the Android main thread. Static helpers build multipart form
 * parts and an error-logging consumer.
 */
package com.telrevex.cloud.http;

import android.support.v4.util.ArrayMap;

import com.telrevex.cloud.App;
import com.telrevex.cloud.bean.UserBean;

import com.jacky.log.AppLogger;

import app.util.PrefUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {
    /** The server's address: the system property app.baseUrl, else the given host. */
    public static final String BASE_URL = System.getProperty("app.baseUrl", "https://api.service.example");
    /**
     * Created eagerly when the class loads, so the HTTP client exists before the first getService
     * call.
     */
    private static RetrofitClient INSTANCE = new RetrofitClient();
    private Retrofit retrofit;
    /**
     * Weak references let unused proxies be collected; loadService recreates them on demand.
     */
    private Map<Class, WeakReference<Object>> serviceCache;
    private ObservableTransformer transformer = this::wrapRequest;

    private RetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, so the request LoggingInterceptor sees
        // is already signed.
        builder.addInterceptor(new SignInterceptor());
        builder.addInterceptor(new LoggingInterceptor());
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // OkHttp's own silent retry is off; retries come from RetryHandler in the transformer
        // instead.
        builder.retryOnConnectionFailure(false);
        builder.cookieJar(new CookieJar() {
            Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                // Each response replaces the host's whole cookie list rather than merging it, and
                // the store lives only in memory.
                cookieStore.put(url.host(), list);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> mlist = cookieStore.get(url.host());
                // A host with no saved cookies gets an empty list.
                return mlist == null ? new ArrayList<>() : mlist;
            }
        });
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        serviceCache = new ArrayMap<>();
    }

    private ObservableSource wrapRequest(Observable request) {
        // Retries are applied first, so the observer sees only the final result or error,
        // delivered on the main thread.
        return request.retryWhen(new RetryHandler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static void logError(Throwable t) throws Exception {
        AppLogger.error(t);
    }

    public static <T> T getService(Class<T> service) {
        return INSTANCE.loadService(service);
    }

    private <T> T loadService(Class<T> service) {
        // A null class yields null instead of a proxy.
        if (service == null) return null;
        WeakReference<Object> wr = serviceCache.get(service);
        Object serviceInterface = wr == null ? null : wr.get();
        if (serviceInterface == null) {
            serviceInterface = retrofit.create(service);
            serviceCache.put(service, new WeakReference<>(serviceInterface));
        }
        //noinspection unchecked
        return (T) serviceInterface;
    }

    public static <T> ObservableTransformer<T,T> getTransformer(){
        return INSTANCE.transformer;
    }

    private class RetryHandler implements Function<Observable<Throwable>, ObservableSource<?>> {

        @Override
        public ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
            // Each upstream error is paired with the counts 1, 2 and 3 in turn; onRetryError
            // either passes the count on or throws, which ends the retry stream and sends that
            // error downstream.
            return errors.zipWith(Observable.range(1, 3), (e, retryCount) -> onRetryError(e, retryCount))
                    .flatMap(retryCount -> delayBeforeRetry(retryCount));
        }

        private ObservableSource delayBeforeRetry(Integer retryCount) throws Exception {
            // A count of -1 asks for a re-login, and its emission triggers the retry.
            if(retryCount == -1) return reLogin();
            AppLogger.debug("delay retry count", retryCount);
            // Backoff grows linearly: count 1 waits 2 seconds and count 2 waits 4 seconds before
            // resubscribing.
            return Observable.timer(retryCount * 2, TimeUnit.SECONDS);
        }

        private Integer onRetryError(Throwable e, Integer retryCount) throws Exception {
            return shouldRetry(e, retryCount);
        }

        private int shouldRetry(Throwable error, Integer retryCount) throws Exception{
            // Only socket timeouts retry, and only the first two: the third timeout is rethrown,
            // so a request is tried at most three times.
            if (error instanceof SocketTimeoutException && retryCount != 3) {
                return retryCount;
            }
            throw (Exception) error;
        }

        private Observable<?> reLogin() {
            // Reads the same preferences file that forceLogout writes, so after a forced logout
            // the password read here is empty.
            String account = PrefUtil.getString("file_user", "loginAccount");
            String password = PrefUtil.getString("file_user", "loginPassword");
            int userType = PrefUtil.getInt("file_user", "userType");
            return RetrofitClient.getService(ApiService2.class)
                    .login(account, password, userType)
                    .map(ResponseObserver.mapResponse(RetryHandler.this::saveUser));
        }

        private UserBean saveUser(UserBean bean) throws Exception {
            App.getInstance().saveUser(bean);
            return bean;
        }
    }

    public static MultipartBody.Part createTextPart(String key, String value){
        return MultipartBody.Part.createFormData(key,value);
    }

    public static MultipartBody.Part createIntPart(String key, int value){
        return MultipartBody.Part.createFormData(key,String.valueOf(value));
    }

    public static MultipartBody.Part createBooleanPart(String key, boolean value){
        return MultipartBody.Part.createFormData(key,String.valueOf(value));
    }

    public static MultipartBody.Part createLongPart(String key, long value){
        return MultipartBody.Part.createFormData(key,String.valueOf(value));
    }

    public static MultipartBody.Part createFilePart(String key, File file) {
        // The part carries the file's name and is sent with multipart/form-data as its media type.
        RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
        return MultipartBody.Part.createFormData(key, file.getName(), requestFile);
    }

    /**
     * Meant as the onError of a plain subscribe; it only logs the throwable.
     */
    public static Consumer<Throwable> errorConsumer() {
        return RetrofitClient::logError;
    }

}
