package com.telrevex.cloud.http;

import com.telrevex.cloud.Constants;
import com.telrevex.cloud.bean.AliPayBean;
import com.google.gson.JsonObject;

import io.reactivex.w;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit service for account, contact, voice and address endpoints. Every path starts with "/",
 * so it resolves against the host root of the base URL and drops any path the base URL carries.
 */
public interface UserApi {
    @GET("/voice/getMoneyAndVmCurrency.action")
    w<JsonObject> getMoneyAndVmCurrency();

    // 获取子账号列表
    @GET("/api/sonAccountList.action?pageSize=50")
    w<ApiResponse<JsonObject>> getSonAccountList(@Query("pageNo") int pageNo);

    // 获取订单列表
    @GET("/stm/orderList.action")
    w<JsonObject> getOrderList(@Query("pageNo") int pageNo, @Query("pageSize") int pageSize);

    /**
     * Fields are form-encoded. A null String argument leaves that key out of the body instead of
     * sending an empty value, but relationIdType is an int and is always sent.
     */
    @FormUrlEncoded
    @POST("/userCenter/addRelation.action")
    w<Object> addRelation(@Field("relationIdType") int relationIdType, @Field("name") String contactName,
                          @Field("relationship") String relationship, @Field("card") String idNo,
                          @Field("address") String contactAddress, @Field("detailAddr") String contactDetailAddr);

    @GET("/api/getAlipayByOrg.action")
    w<ApiResponse<AliPayBean>> getAlipayByOrg(@Query("orgId") @Constants.OrgId String orgId);

    @POST("/evid/searchEvids.action")
    @FormUrlEncoded
    w<ApiResponse<JsonObject>> searchEvids(@Field("matchFiled") String searchStr, @Field("evidType") int evidType);

    /**
     * Shares its path with updateAddress. Because null fields are omitted, the two calls send
     * different subsets of keys to the same endpoint.
     */
    @POST("/api/updateuser.action")
    @FormUrlEncoded
    w<Object> updateUser(@Field("realName") String name,
                         @Field("userIdType") int idType,
                         @Field("idNum") String idNum,
                         @Field("address") String contactAddress,
                         @Field("detailAddr") String contactDetailAddr);

    /**
     * Sends the same form keys as addRelation, plus relationId to pick the record.
     */
    @POST("/userCenter/o_updateRelation.action")
    @FormUrlEncoded
    w<Object> updateRelation(@Field("relationId") String relationId,
                             @Field("relationIdType") int idType,
                             @Field("name") String name,
                             @Field("relationship") String relationship,
                             @Field("card") String idNum,
                             @Field("address") String contactAddress,
                             @Field("detailAddr") String contactDetailAddr);

    @GET("/voice/o_binding.action")
    w<ApiResponse<JsonObject>> bindVoice(@Query("phone") String phone, @Query("code") String code);

    @GET("/voice/recharge.action")
    w<JsonObject> recharge(@Query("money") String money, @Query("itemCode") String itemCode, @Query("vmCurrency") String vmCurrency);

    // 更换联系人手机号
    @FormUrlEncoded
    @POST("/api/changeContactPhone.action")
    w<Object> changeContactPhone(@Field("contact") String contact,
                                 @Field("password") String password,
                                 @Field("contactPhone") String contactPhone,
                                 @Field("mobileCode") String mobileCode);

    // 修改目标子用户
    @FormUrlEncoded
    @POST("/api/modifySonAccountInfo.action")
    w<Object> modifySonAccountInfo(@Field("sonUserId") String sonUserId,
                                   @Field("delEvid") String isDeleteMailCert,
                                   @Field("contact") String mailName,
                                   @Field("contactPhone") String mailPhone,
                                   @Field("isDisable") int isDisable);

    // 添加子账号
    @FormUrlEncoded
    @POST("/api/addSonAccount.action")
    w<Object> addSonAccount(@Field("userAccount") String subAccount,
                            @Field("contact") String subName,
                            @Field("contactPhone") String subPhone,
                            @Field("delEvid") String isDeleteMailCert,
                            @Field("isRealName") String isAuthentication,
                            @Field("realName") String realName,
                            @Field("userIdCard") String idNum,
                            @Field("frontCardFile") String frontThumbKey,
                            @Field("reverseCardFile") String reverseThumbKey);

    @Headers("url-get:append")
    @Multipart
    @POST("/realName/uploadImage.action")
    w<ApiResponse<JsonObject>> uploadImage(@Part MultipartBody.Part image);

    @GET("/voice/v_bindingphone.action")
    w<ApiResponse<JsonObject>> getBindingPhone();

    @GET("/voice/v_isbinding.action")
    w<ApiResponse<JsonObject>> checkBinding(@Query("phone") String phone);

    /**
     * Same endpoint as updateUser, but only the two address keys are sent.
     */
    @POST("/api/updateuser.action")
    @FormUrlEncoded
    w<Object> updateAddress(@Field("address") String contactAddress,
                            @Field("detailAddr") String contactDetailAddr);

    @GET("/api/getRelationList.action")
    w<ApiResponse<JsonObject>> getRelationList();

    /**
     * Deletion goes through GET, so relationId travels in the query string.
     */
    @GET("/userCenter/o_deleteRelation.action")
    w<Object> deleteRelation(@Query("relationId") String relationId);

    /**
     * The query string is fixed in the path, so every call asks for the same type.
     */
    @GET("/api/getTextDescribe.action?type=21")
    w<ApiResponse<JsonObject>> getTextDescribe();

    @FormUrlEncoded
    @POST("/api/submitSuggest.action")
    w<Object> submitSuggest(@Field("content") String content);

    @GET("/api/checkBizOpen.action")
    w<JsonObject> checkBizOpen();

    @FormUrlEncoded
    @POST("/evid/checkCustodyCertificatConfig.action")
    w<JsonObject> checkCustodyCertificateConfig(@Field("evidIds") String evidIds);

    /**
     * POST with no body parameters, so Retrofit sends an empty request body.
     */
    @POST("/api/delivery/getPostAddressList.action")
    w<ApiResponse<JsonObject>> getPostAddressList();

    @FormUrlEncoded
    @POST("/voice/markMainVoiceUser.action")
    w<JsonObject> markMainVoiceUser(@Field("phone") String phone);

    /**
     * addressId is the only key sent. A null id leaves the body empty.
     */
    @FormUrlEncoded
    @POST("/api/delivery/setDefaultAddress.action")
    w<JsonObject> setDefaultAddress(@Field("addressId") String addressId);

    @FormUrlEncoded
    @POST("/api/delivery/delAddress.action")
    w<JsonObject> deleteAddress(@Field("addressId") String addressId);
}
