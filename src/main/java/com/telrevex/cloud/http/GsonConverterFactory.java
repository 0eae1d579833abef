/*
 * Plugs Gson into Retrofit with a response path that maps several reply layouts onto ApiResponse.
 * responseBodyConverter picks a TypeAdapter for the payload type, unwrapping ApiResponse<X> to X,
 * and ResponseBodyConverter then reads the body as one JSON object, pulls out code, message and
 * data, and closes the body. requestBodyConverter writes an argument as a UTF-8 JSON body. The
 * Gson instance given to create is shared by every converter the factory returns.
 */
package com.telrevex.cloud.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

class GsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using a default {@link Gson} instance for conversion. Encoding to JSON
     * will use UTF-8.
     */
    public static GsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON will use UTF-8.
     */
    public static GsonConverterFactory create(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                         Annotation[] annotations, Retrofit retrofit) {
        // ApiResponse<X> 按其内层类型 X 解析数据
        if (type instanceof java.lang.reflect.ParameterizedType && ApiResponse.class.isAssignableFrom(
                (Class) ((ParameterizedType) type).getRawType())) {
            // Only the first type argument is used, so ApiResponse<EvidBean> yields an EvidBean
            // adapter; types that are not ApiResponse keep their own adapter.
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new ResponseBodyConverter<>(gson, adapter);
    }

    @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                                         Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(gson, adapter);
    }

    final class ResponseBodyConverter<T> implements Converter {
        private final Gson gson;
        private final TypeAdapter<T> adapter;

        @Override
        public Object convert(Object value) throws IOException {
            return parseResponse((ResponseBody) value);
        }

        ResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        public ApiResponse<T> parseResponse(ResponseBody value) throws IOException {
            ApiResponse<T> returnData;
            try {
                // Streams.parse loads the whole body as a tree first; a top-level array or
                // primitive makes getAsJsonObject throw, and the finally block still closes the
                // body.
                JsonObject json = Streams.parse(gson.newJsonReader(value.charStream())).getAsJsonObject();
                int code = parseCode(json);
                returnData = new ApiResponse<>();
                returnData.data = parseData(json);
                returnData.code = code;
                returnData.message = parseMessage(json);
            } finally {
                value.close();
            }
            return returnData;
        }

        /**
         * Fields are checked in fixed order, returnCode then resultCode then status, so a reply
         * holding both returnCode and status takes returnCode.
         */
        private int parseCode(JsonObject jsonObject) {
            // 根据返回字段判定返回码
            if (jsonObject.has("returnCode")) {
                return jsonObject.get("returnCode").getAsInt();
            } else if (jsonObject.has("resultCode")) {
                String resultCode = jsonObject.get("resultCode").getAsString();
                // The first character is dropped before parsing: "A012" becomes "012" and yields
                // 12; a one-character, empty or non-numeric value ends in NumberFormatException
                // and -2.
                resultCode = resultCode.isEmpty() ? resultCode : resultCode.substring(1);
                try {
                    int code = Integer.parseInt(resultCode);
                    return code;
                } catch (NumberFormatException e) {
                    return -2;
                }
            } else if (jsonObject.has("status")) {
                return jsonObject.get("status").getAsInt();
            }
            // Reached when none of the three fields exists, giving the same -2 as an unparseable
            // resultCode.
            return -2;
        }

        private String parseMessage(JsonObject jsonObject) {
            // message takes precedence over resultDesc; with neither present the result is an
            // empty string, never null.
            if (jsonObject.has("message")) {
                return jsonObject.get("message").getAsString();
            } else if (jsonObject.has("resultDesc")) {
                return jsonObject.get("resultDesc").getAsString();
            }
            return "";
        }

        private T parseData(JsonObject jsonObject) {
            JsonElement content = jsonObject;
            // 有resultData字段时取其内容
            if (jsonObject.has("resultData")) {
                // Without resultData the whole object, code and message included, goes to the
                // adapter, so payload fields may sit at the top level.
                content = jsonObject.get("resultData");
            }
            // 返回数据为空
            if (content instanceof JsonNull) {
                // A JSON null resultData yields null data without calling the adapter.
                return null;
            }
            T data = adapter.fromJsonTree(content);
            return data;
        }
    }

    static final class RequestBodyConverter<T> implements Converter {
        private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
        private static final Charset UTF_8 = Charset.forName("UTF-8");

        private final Gson gson;
        private final TypeAdapter<T> adapter;

        @Override
        public Object convert(Object value) throws IOException {
            return toBody((T) value);
        }

        RequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
            this.gson = gson;
            this.adapter = adapter;
        }

        public RequestBody toBody(T value) throws IOException {
            Buffer buffer = new Buffer();
            OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; reading the
            // bytes before this would miss buffered characters.
            jsonWriter.close();
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
