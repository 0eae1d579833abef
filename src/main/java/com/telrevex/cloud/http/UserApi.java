/*
 * Declares Retrofit endpoints for user-side features: sub-accounts, relations, profile and
 * delivery addresses, voice binding, recharge, orders, suggestions and an image upload. Each
 * method only describes one request, and the returned RxJava Observable sends it when subscribed.
 * GET methods put arguments in the query string, @FormUrlEncoded POSTs put @Field values in the
 * body, and Retrofit omits any null argument in either case, while int arguments are always sent.
 * Several form keys differ from the Java parameter names, so the annotation value, not the
 * parameter, is what reaches the server.
 */
package com.telrevex.cloud.http;

import com.telrevex.cloud.Constants;
import com.telrevex.cloud.bean.AliPayBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserApi {
    @GET("/voice/getMoneyAndVmCurrency.action")
    Observable<JsonObject> getMoneyAndVmCurrency();

    // 获取子账号列表
    @GET("/api/sonAccountList.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> getSonAccountList(@Query("pageNo") int pageNo);

    // 获取订单列表
    @GET("/stm/orderList.action")
    Observable<JsonObject> getOrderList(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * contactName is sent as name, idNo as card and contactDetailAddr as detailAddr;
     * relationIdType is an int and always present.
     */
    @FormUrlEncoded
    @POST("/userCenter/addRelation.action")
    Observable<Object> addRelation(@Field("relationIdType") int relationIdType, @Field("name") String contactName,
                          @Field("relationship") String relationship, @Field("card") String idNo,
                          @Field("address") String contactAddress, @Field("detailAddr") String contactDetailAddr);

    /**
     * The payload is decoded as AliPayBean, taken from resultData when the reply has that field.
     */
    @GET("/api/getAlipayByOrg.action")
    Observable<ApiResponse<AliPayBean>> getAlipayByOrg(@Query("orgId") @Constants.OrgId String orgId);

    /**
     * searchStr is sent under the form key matchFiled, spelled exactly as written here.
     */
    @POST("/evid/searchEvids.action")
    @FormUrlEncoded
    Observable<ApiResponse<JsonObject>> searchEvids(@Field("matchFiled") String searchStr, @Field("evidType") int evidType);

    /**
     * Posts to the same updateuser.action as updateAddress but also sends name and identity
     * fields; idType is an int, so it is always in the body.
     */
    @POST("/api/updateuser.action")
    @FormUrlEncoded
    Observable<Object> updateUser(@Field("realName") String name,
                         @Field("userIdType") int idType,
                         @Field("idNum") String idNum,
                         @Field("address") String contactAddress,
                         @Field("detailAddr") String contactDetailAddr);

    /**
     * relationId selects the record; the other fields use the same keys as addRelation, with idNum
     * sent as card.
     */
    @POST("/userCenter/o_updateRelation.action")
    @FormUrlEncoded
    Observable<Object> updateRelation(@Field("relationId") String relationId,
                             @Field("relationIdType") int idType,
                             @Field("name") String name,
                             @Field("relationship") String relationship,
                             @Field("card") String idNum,
                             @Field("address") String contactAddress,
                             @Field("detailAddr") String contactDetailAddr);

    /**
     * phone and code both travel in the query of a GET.
     */
    @GET("/voice/o_binding.action")
    Observable<ApiResponse<JsonObject>> bindVoice(@Query("phone") String phone, @Query("code") String code);

    /**
     * All three values are strings, so a null itemCode or vmCurrency is left out of the URL.
     */
    @GET("/voice/recharge.action")
    Observable<JsonObject> recharge(@Query("money") String money, @Query("itemCode") String itemCode, @Query("vmCurrency") String vmCurrency);

    // 更换联系人手机号
    @FormUrlEncoded
    @POST("/api/changeContactPhone.action")
    Observable<Object> changeContactPhone(@Field("contact") String contact,
                                 @Field("password") String password,
                                 @Field("contactPhone") String contactPhone,
                                 @Field("mobileCode") String mobileCode);

    // 修改目标子用户
    @FormUrlEncoded
    @POST("/api/modifySonAccountInfo.action")
    Observable<Object> modifySonAccountInfo(@Field("sonUserId") String sonUserId,
                                   @Field("delEvid") String isDeleteMailCert,
                                   @Field("contact") String mailName,
                                   @Field("contactPhone") String mailPhone,
                                   @Field("isDisable") int isDisable);

    // 添加子账号
    @FormUrlEncoded
    @POST("/api/addSonAccount.action")
    Observable<Object> addSonAccount(@Field("userAccount") String subAccount,
                            @Field("contact") String subName,
                            @Field("contactPhone") String subPhone,
                            @Field("delEvid") String isDeleteMailCert,
                            @Field("isRealName") String isAuthentication,
                            @Field("realName") String realName,
                            @Field("userIdCard") String idNum,
                            @Field("frontCardFile") String frontThumbKey,
                            @Field("reverseCardFile") String reverseThumbKey);

    /**
     * A single multipart image part with the url-get: append header and no query values.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/realName/uploadImage.action")
    Observable<ApiResponse<JsonObject>> uploadImage(@Part MultipartBody.Part image);

    @GET("/voice/v_bindingphone.action")
    Observable<ApiResponse<JsonObject>> getBindingPhone();

    @GET("/voice/v_isbinding.action")
    Observable<ApiResponse<JsonObject>> checkBinding(@Query("phone") String phone);

    /**
     * Sends only the two address fields to updateuser.action, leaving the other profile keys out
     * of the body.
     */
    @POST("/api/updateuser.action")
    @FormUrlEncoded
    Observable<Object> updateAddress(@Field("address") String contactAddress,
                            @Field("detailAddr") String contactDetailAddr);

    @GET("/api/getRelationList.action")
    Observable<ApiResponse<JsonObject>> getRelationList();

    /**
     * Removes a relation with a GET keyed by relationId, unlike updateRelation's form POST.
     */
    @GET("/userCenter/o_deleteRelation.action")
    Observable<Object> deleteRelation(@Query("relationId") String relationId);

    /**
     * type=21 is fixed in the path, so this method always requests that one type.
     */
    @GET("/api/getTextDescribe.action?type=21")
    Observable<ApiResponse<JsonObject>> getTextDescribe();

    @FormUrlEncoded
    @POST("/api/submitSuggest.action")
    Observable<Object> submitSuggest(@Field("content") String content);

    @GET("/api/checkBizOpen.action")
    Observable<JsonObject> checkBizOpen();

    @FormUrlEncoded
    @POST("/evid/checkCustodyCertificatConfig.action")
    Observable<JsonObject> checkCustodyCertificateConfig(@Field("evidIds") String evidIds);

    /**
     * A POST with no fields, for which Retrofit sends an empty body.
     */
    @POST("/api/delivery/getPostAddressList.action")
    Observable<ApiResponse<JsonObject>> getPostAddressList();

    @FormUrlEncoded
    @POST("/voice/markMainVoiceUser.action")
    Observable<JsonObject> markMainVoiceUser(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("/api/delivery/setDefaultAddress.action")
    Observable<JsonObject> setDefaultAddress(@Field("addressId") String addressId);

    /**
     * Sends the same addressId field as setDefaultAddress, to the delete endpoint.
     */
    @FormUrlEncoded
    @POST("/api/delivery/delAddress.action")
    Observable<JsonObject> deleteAddress(@Field("addressId") String addressId);
}
