/*
 * Pushes JSON bodies through the response converter of the http package's GsonConverterFactory.
 * Each test checks how a single ApiResponse is filled from a differently shaped envelope: which of
 * returnCode, resultCode or status becomes code, which text becomes message, and what becomes
 * data.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResponseConverterTest {

    /**
     * Tests pass either the full ApiResponse type or only the data type, such as JsonObject.class.
     * Both come back as an ApiResponse, which the unchecked cast relies on.
     */
    @SuppressWarnings("unchecked")
    private static <T> ApiResponse<T> convert(Type type, String body) throws Exception {
        Converter<ResponseBody, ?> converter = GsonConverterFactory.create()
                .responseBodyConverter(type, new Annotation[0], null);
        return (ApiResponse<T>) converter.convert(
                ResponseBody.create(MediaType.get("application/json"), body));
    }

    @Test
    public void returnCodeWinsAndResultDataIsTheData() throws Exception {
        ApiResponse<JsonObject> r = convert(new TypeToken<ApiResponse<JsonObject>>() {}.getType(),
                "{\"returnCode\":0,\"resultCode\":\"E5\",\"status\":9,\"message\":\"ok\",\"resultDesc\":\"x\","
                        + "\"resultData\":{\"fileId\":\"f1\"}}");
        // resultCode and status are also present, but returnCode 0 decides the code, and message
        // wins over resultDesc.
        assertEquals(0, r.code);
        assertEquals("ok", r.message);
        assertEquals("f1", r.data.get("fileId").getAsString());
    }

    @Test
    public void resultCodeDropsItsFirstCharacterAndFallsBackToMinusTwo() throws Exception {
        ApiResponse<Object> r = convert(JsonObject.class, "{\"resultCode\":\"E20\",\"resultDesc\":\"out\"}");
        // "E20" loses its first character, leaving "20", which parses to 20; resultDesc supplies
        // the message.
        assertEquals(20, r.code);
        assertEquals("out", r.message);
        // "Exy" leaves "xy", which is not a number, and an empty resultCode has no character to
        // drop, so both fall back to -2.
        assertEquals(-2, convert(JsonObject.class, "{\"resultCode\":\"Exy\"}").code);
        assertEquals(-2, convert(JsonObject.class, "{\"resultCode\":\"\",\"resultDesc\":\"x\"}").code);
    }

    @Test
    public void statusIsTheCodeAndTheWholeEnvelopeIsTheDataWithoutResultData() throws Exception {
        ApiResponse<JsonObject> r = convert(JsonObject.class, "{\"status\":5,\"appCallPhone\":\"123\"}");
        assertEquals(5, r.code);
        // With no message field the message is an empty string, and without resultData the whole
        // envelope becomes the data.
        assertEquals("", r.message);
        assertEquals("123", r.data.get("appCallPhone").getAsString());
    }

    @Test
    public void noCodeIsMinusTwoAndNullResultDataIsNull() throws Exception {
        ApiResponse<JsonObject> r = convert(JsonObject.class, "{\"resultData\":null}");
        assertEquals(-2, r.code);
        // An explicit null resultData gives null data rather than the whole envelope.
        assertNull(r.data);
    }
}
