/*
 * Base RxJava observer for API calls that unwraps ApiResponse envelopes and routes them to
 * callbacks. onSubscribe stores the Disposable, finds the owning Activity or Fragment by
 * reflection and calls onStart. onNext dispatches on the envelope code to onSuccess, a forced
 * logout, or showError plus onFailureWithData, while onError maps the exception type to a message.
 * Once the host Activity is finishing or the Fragment is detached, results are dropped. onError
 * and onComplete call onFinish when the host is alive and then dispose, which clears the host
 * reference.
 */
package com.telrevex.cloud.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import app.util.PrefUtil;
import app.util.ToastUtils;

import com.telrevex.cloud.App;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.RootActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import com.jacky.log.AppLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import org.json.JSONException;

/**
 * Typed as Observer<Object> so it can subscribe to loosely typed streams such as flatMapResponse
 * output; onNext checks the real type at runtime.
 */
public abstract class ResponseObserver<T> implements Observer<Object> {
    /**
     * Negative codes are local failures (unknown, parse, connection) passed to showError;
     * isBusinessCode tells them apart from server codes.
     */
    public final static int ERROR_UNKNOWN = -1;
    public final static int ERROR_PARSE = -2;
    public final static int ERROR_CONNECTION = -3;
    public static final int CODE_OK = 0;
    public static final int CODE_FORCE_LOGOUT = 20;
    public static final int CODE_OTHER = 999;
    public static final int CODE_RESERVED = 95;
    String tag;
    String hint;
    //持有请求的Activity或Fragment，请求结束后置空
    private Object host;
    private Disposable disposable;

    public ResponseObserver() {
        this(null);
    }

    public ResponseObserver(String tag) {
        this.tag = tag;
    }

    /**
     * 弹出错误信息，子类可以重写这个方法，在方法中执行关闭对话框或者停止刷新
     */
    public void showError(int code, String msg) {
        ToastUtils.showShortToastText(msg);
    }

    public void onNetworkError(Throwable e) {
        showError(ERROR_UNKNOWN, "网络请求出现异常."+ e.getMessage());
    }

    /**
     * 网络请求开始的时候调用
     */
    public void onStart() {
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        // Looked up here, before any result arrives, so isHostFinished can check it later; dispose
        // clears it again.
        host = findHostField();
        AppLogger.info(host);
        onStart();
    }

    @Override
    public final void onNext(Object body) {

        // Results for a closed screen are dropped so callbacks don't touch a dead UI.
        if (isHostFinished()) return;
        if (!(body instanceof ApiResponse)) {
            throw new IllegalStateException("return type must be parameterized as ResponseBody<T>");
        }
        @SuppressWarnings("unchecked")
        ApiResponse<T> response = (ApiResponse<T>) body;

        switch (response.code) {
            case CODE_OK:
                onSuccess(response.data);
                break;
            case CODE_FORCE_LOGOUT:
                forceLogout();
                break;
            // Any other code, e.g. 95 or 999, goes to showError first and then to
            // onFailureWithData together with whatever payload came back.
            default:
                showError(response.code, response.message);
                onFailureWithData(response.code, response.message, response.data);
                break;
        }

    }


    @Override
    public final void onError(Throwable e) {
        if (!isHostFinished()) {
            AppLogger.error(e);
            // Order matters: ErrorCodeException is tested before the general IOException branch,
            // so an HTTP error code gets its own message instead of onNetworkError's.
            if (e instanceof JsonParseException || e instanceof JSONException) {
                showError(ERROR_PARSE, "网络数据解析错误");
            } else if(e instanceof SocketTimeoutException){
                showError(ERROR_CONNECTION, "网络连接超时");
            } else if(e instanceof ErrorCodeException) {
                showError(ERROR_CONNECTION, "网络连接失败，错误码"+((ErrorCodeException)e).getCode());
            }  else if (e instanceof IOException) { //网络连接错误
                onNetworkError(e);
            } else { //其它错误
                showError(ERROR_CONNECTION, "网络数据解析未知错误");
            }
            onFinish();
        }

        // Disposal runs even for a closed host, so the subscription and the host reference are
        // released either way.
        dispose();
    }

    @Override
    public final void onComplete() {
        if (!isHostFinished()) {
            onFinish();
        }
        dispose();
    }

    private void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = null;
        host = null;
    }

    /**
     * Reads the type argument the concrete subclass supplied, e.g. new
     * ResponseObserver<UserBean>(){} yields UserBean; a subclass whose superclass is raw gets
     * String.
     */
    public final Type getResponseType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            return String.class;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        Type type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        return type;
    }

    public void onFinish() {
    }

    public void onFailureWithData(int code, String msg, T data) {

    }

    public abstract void onSuccess(T data);


    /**
     * True for any code except the three negative local error codes, so 0 and 20 count as business
     * codes.
     */
    protected boolean isBusinessCode(int code) {
        return code != ERROR_UNKNOWN && code != ERROR_PARSE && code != ERROR_CONNECTION;
    }


    /**
     * Whether the host Activity is finishing or the host Fragment is no longer added.
     */
    private boolean isHostFinished() {
        if (host instanceof Activity) {
            return ((Activity) host).isFinishing();
        }
        if (host instanceof Fragment) {
            return !((Fragment) host).isAdded();
        }
        return false;
    }

    // Value of the first Activity or Fragment field declared by the subclass
    private Object findHostField() {
        // getDeclaredFields includes the synthetic field holding the enclosing instance, so an
        // anonymous observer created inside an Activity or Fragment finds that screen.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();
            if (Activity.class.isAssignableFrom(type) || Fragment.class.isAssignableFrom(type)) {
                try {
                    field.setAccessible(true);
                    return field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only the first matching field is tried; if reading it fails, no host is tracked
                // and isHostFinished returns false.
                break;
            }
        }
        return null;
    }

    /**
     * A missing key or JSON null gives an empty string; the int, double and boolean readers below
     * fall back to 0, 0 and false the same way.
     */
    public static String getJsonString(JsonObject result, String key) {
        if (result.has(key)) {
            JsonElement obj = result.get(key);
            return obj.isJsonNull() ? "" : obj.getAsString();
        }
        return "";
    }

    public static int getJsonInt(JsonObject result, String key) {
        if (result.has(key)) {
            JsonElement obj = result.get(key);
            return obj.isJsonNull() ? 0 : obj.getAsInt();
        }
        return 0;
    }

    public static double getJsonDouble(JsonObject result, String key) {
        if (result.has(key)) {
            JsonElement obj = result.get(key);
            return obj.isJsonNull() ? 0 : obj.getAsDouble();
        }
        return 0;
    }

    public static boolean getJsonBoolean(JsonObject result, String key) {
        if (result.has(key)) {
            JsonElement obj = result.get(key);
            return obj.isJsonNull() ? false : obj.getAsBoolean();
        }
        return false;
    }

    /**
     * Code and message are copied, but the mapper runs only on code 0, so a failed response passes
     * on with null data and the observer still sees its code.
     */
    public static <T, R> Function<ApiResponse<T>, ApiResponse<R>> mapResponse(final Function<T, R> mapper) {
        return new Function<ApiResponse<T>, ApiResponse<R>>() {
            @Override
            public ApiResponse<R> apply(ApiResponse<T> response) throws Exception {
                ApiResponse<R> newResponse = new ApiResponse<>();
                newResponse.code = response.code;
                newResponse.message = response.message;
                if (response.code == CODE_OK) {
                    R newData = mapper.apply(response.data);
                    newResponse.data = newData;
                }
                return newResponse;
            }
        };
    }

    /**
     * On code 0 the next request is chained from the payload; otherwise the envelope is re-emitted
     * with Observable.just so the observer's onNext reports the failure code.
     */
    public static <T> Function<ApiResponse<T>, ObservableSource<?>> flatMapResponse(final Function<T, ObservableSource<?>> mapper) {
        return new Function<ApiResponse<T>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(ApiResponse<T> response) throws Exception {
                if (response.code == CODE_OK) {
                    return mapper.apply(response.data);
                }
                return Observable.just(response);
            }
        };
    }

    /**
     * Clears the auto-login flag and saved password before showing the dialog, so the login screen
     * won't sign in again with the old credentials; the dialog closes only through its button.
     */
    private void forceLogout() {
        // Captured once; the button later launches the login screen from this same Activity.
        Activity activity = App.getCurrentActivity();
        PrefUtil.putBoolean("file_user", "isAutomaticLogin", false);
        PrefUtil.putString("file_user", "loginPassword", "");
        new CommonDialogBuilder()
                .setCancelable(false)
                .setTitle("强制退出")
                .setContent("登录已过期或在已其他设备上登录，请重新登录。若非本人操作，请及时改密码。")
                .setSingleButton("我知道了", (d, i) -> returnToLogin(activity, d, i))
                .show(activity);
    }

    private static void returnToLogin(Activity activity, DialogInterface dialog, int which) {
        RootActivity.launch(activity, RootActivity.ACTION_LOGIN);
    }

    public static boolean isSuccessCode(int code) {
        return code == CODE_OK;
    }
}
