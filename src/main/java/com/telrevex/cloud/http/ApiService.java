/*
 * Retrofit endpoints for push messages (hint, list and single delete) plus a coordinate conversion
 * call, each returned as an RxJava Observable.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("/apppush/messageHint.action")
    Observable<JsonObject> getMessageHint();

    @FormUrlEncoded
    @POST("/apppush/deleteSigleMsg.action")
    Observable<Object> deleteMessage(@Field("msgId") String msgId);


    @GET("/apppush/messageList.action")
    Observable<JsonObject> getMessageList();

    /**
     * An absolute URL, so Retrofit does not prefix BASE_URL for this call; coords is added as a
     * query parameter.
     */
    @GET("https://api.map.baidu.com/geoconv/v1/?ak=YOUR_BAIDU_AK&from=1&to=5&mcode=YOUR_MCODE")
    Observable<JsonObject> convertCoords(@Query("coords") String coords);

}
