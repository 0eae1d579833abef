/*
 * Declares the Retrofit endpoints for login, verification codes, registration, passwords, the user
 * centre, organization selection and balance queries. Each method returns an RxJava Observable of
 * ApiResponse, so no request is sent until a caller subscribes. POST methods marked FormUrlEncoded
 * send each Field as a form value, GET methods put their Query values on the URL, and the photo
 * upload is a multipart request. Every path comes from an ApiPaths constant except
 * loginByMobileCode, which uses a literal path. A typed bean is the reply where its shape is
 * fixed, and a raw JsonObject is used elsewhere.
 */
package com.telrevex.cloud.http;

import com.google.gson.JsonObject;
import com.telrevex.cloud.ApiPaths;
import com.telrevex.cloud.bean.OrgListBean;
import com.telrevex.cloud.bean.OrgSwitchBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.bean.UserInfoBean;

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

/**
 * 账号、注册、用户中心接口。
 */
public interface ApiService2 {

    // 登录 //
    @FormUrlEncoded
    @POST(ApiPaths.login)
    Observable<ApiResponse<UserBean>> login(@Field("account") String account, @Field("password") String password,
                                            @Field("userType") int userType);

    /**
     * Logs in with a phone number and an SMS code instead of a password; userType is sent as a
     * form int, as in login, and the reply is the same UserBean.
     */
    @FormUrlEncoded
    @POST("/api/loginByMobileCode.action")
    Observable<ApiResponse<UserBean>> loginByMobileCode(@Field("phone") String phone, @Field("code") String code,
                                                        @Field("userType") int userType);

    /** userId、token 由签名的公共参数带上 */
    @GET(ApiPaths.loginByUserId)
    Observable<ApiResponse<UserBean>> loginByUserId();

    // 验证码 //
    @GET(ApiPaths.imgCodeUrlGet)
    Observable<ApiResponse<JsonObject>> getImgCodeUrl();

    /**
     * Requests an SMS code for phone, sending an image captcha key and its typed answer in the
     * same form.
     */
    @FormUrlEncoded
    @POST(ApiPaths.mobileCodeSend)
    Observable<ApiResponse<JsonObject>> sendMobileCode(@Field("phone") String phone, @Field("imgKey") String imgKey,
                                                       @Field("imgCode") String imgCode);

    /**
     * Registration variant of the code request: along with the captcha pair it sends a timestamp
     * and a sign value, both as strings, plus an int type.
     */
    @FormUrlEncoded
    @POST(ApiPaths.registerCodeSend)
    Observable<ApiResponse<JsonObject>> sendRegisterCode(@Field("phone") String phone, @Field("timestamp") String timestamp,
                                                         @Field("sign") String sign, @Field("type") int type,
                                                         @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    /**
     * GET check on whether phone is already registered; the phone goes in the query string and the
     * answer comes back as raw JSON.
     */
    @GET(ApiPaths.mobileCheck)
    Observable<ApiResponse<JsonObject>> checkMobileRegistered(@Query("phone") String phone);

    // 注册 //
    @FormUrlEncoded
    @POST(ApiPaths.registerFirstStep)
    Observable<ApiResponse<UserBean>> registerFirstStep(@Field("phone") String phone, @Field("dataStamp") String dataStamp,
                                                        @Field("sign") String sign, @Field("longitude") double longitude,
                                                        @Field("latitude") double latitude, @Field("address") String address,
                                                        @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    /**
     * Second registration step: the phone again with its code, the chosen password, notaryId,
     * orgId and inviteCode; unlike the first step, the reply is raw JSON rather than a UserBean.
     */
    @FormUrlEncoded
    @POST(ApiPaths.registerSecondStep)
    Observable<ApiResponse<JsonObject>> registerSecondStep(@Field("phone") String phone, @Field("code") String code,
                                                           @Field("password") String password, @Field("notaryId") String notaryId,
                                                           @Field("orgId") String orgId, @Field("inviteCode") String inviteCode);

    /**
     * Business registration by email: account name, password, email with its emailCode, notaryId
     * and inviteCode, posted to the bizRegisterStep1 path.
     */
    @FormUrlEncoded
    @POST(ApiPaths.bizRegisterStep1)
    Observable<ApiResponse<JsonObject>> registerBusinessFinal(@Field("accountName") String accountName,
                                                              @Field("password") String password, @Field("email") String email,
                                                              @Field("notaryId") String notaryId, @Field("inviteCode") String inviteCode,
                                                              @Field("emailCode") String emailCode);

    /**
     * Posts only the email field, to the business registration email code path.
     */
    @FormUrlEncoded
    @POST(ApiPaths.bizRegisterEmailCode)
    Observable<ApiResponse<JsonObject>> sendRegisterEmailCode(@Field("email") String email);

    /**
     * Full business registration as one form of twelve fields covering unit details, account,
     * contact, a mobile code and an email code; the invite field here is named invitedCode, while
     * other calls use inviteCode.
     */
    @FormUrlEncoded
    @POST(ApiPaths.bizRegister)
    Observable<ApiResponse<JsonObject>> registerBusiness(@Field("unitName") String unitName, @Field("businessNum") String businessNum,
                                                         @Field("accountName") String accountName, @Field("password") String password,
                                                         @Field("email") String email, @Field("notaryId") String notaryId,
                                                         @Field("businessType") String businessType, @Field("contactName") String contactName,
                                                         @Field("contactPhone") String contactPhone, @Field("mobileCode") String mobileCode,
                                                         @Field("invitedCode") String invitedCode, @Field("emailCode") String emailCode);

    /**
     * Sends business details for an account: the unit and contact fields of registerBusiness plus
     * mobileCode, without password, email, notaryId or emailCode.
     */
    @FormUrlEncoded
    @POST(ApiPaths.infoPerfect)
    Observable<ApiResponse<JsonObject>> completeBusinessInfo(@Field("unitName") String unitName, @Field("businessNum") String businessNum,
                                                             @Field("accountName") String accountName, @Field("contactName") String contactName,
                                                             @Field("contactPhone") String contactPhone, @Field("mobileCode") String mobileCode);

    /**
     * Checks a recommend code; submitRecommendCode posts the same single code field to a different
     * path.
     */
    @FormUrlEncoded
    @POST(ApiPaths.recommendCodeCheck)
    Observable<ApiResponse<JsonObject>> checkRecommendCode(@Field("code") String code);

    @FormUrlEncoded
    @POST(ApiPaths.recommendCodeSubmit)
    Observable<ApiResponse<JsonObject>> submitRecommendCode(@Field("code") String code);

    /**
     * Activates the sub-account named by userId, sending mobile, its code and a password in one
     * form.
     */
    @FormUrlEncoded
    @POST(ApiPaths.sonAccountActivate)
    Observable<ApiResponse<JsonObject>> activateSubAccount(@Field("userId") String userId, @Field("mobile") String mobile,
                                                           @Field("code") String code, @Field("password") String password);

    // 密码 //
    @FormUrlEncoded
    @POST(ApiPaths.pwdReset)
    Observable<ApiResponse<JsonObject>> resetPassword(@Field("phone") String phone, @Field("code") String code);

    /**
     * First call of the forgotten-password flow: asks for a code for account and phone, with the
     * image captcha pair; resetForgetPassword takes the same account and phone plus a code and
     * newPassword.
     */
    @FormUrlEncoded
    @POST(ApiPaths.forgetPwdCodeSend)
    Observable<ApiResponse<JsonObject>> sendForgetPwdCode(@Field("account") String account, @Field("phone") String phone,
                                                          @Field("imgKey") String imgKey, @Field("imgCode") String imgCode);

    @FormUrlEncoded
    @POST(ApiPaths.forgetPwdModify)
    Observable<ApiResponse<JsonObject>> resetForgetPassword(@Field("account") String account, @Field("phone") String phone,
                                                            @Field("code") String code, @Field("newPassword") String newPassword);

    /**
     * Sends only the old and new password; no account field is part of this form.
     */
    @FormUrlEncoded
    @POST(ApiPaths.pwdChange)
    Observable<ApiResponse<JsonObject>> changePassword(@Field("oldPassword") String oldPassword,
                                                       @Field("newPassword") String newPassword);

    // 用户中心 //
    @GET(ApiPaths.userInfoGet)
    Observable<ApiResponse<UserInfoBean>> getUserInfo();

    /**
     * Submits name and idNum for identity verification; the reply is raw JSON.
     */
    @FormUrlEncoded
    @POST(ApiPaths.identityAuth)
    Observable<ApiResponse<JsonObject>> verifyIdentity(@Field("name") String name, @Field("idNum") String idNum);

    @GET(ApiPaths.realNameInfoGet)
    Observable<ApiResponse<JsonObject>> getRealNameInfo();

    /**
     * The url-get:append header is set on this request alone; the file travels as a single
     * multipart part.
     */
    @Headers("url-get:append")
    @Multipart
    @POST(ApiPaths.userPhotoAdd)
    Observable<ApiResponse<JsonObject>> uploadUserPhoto(@Part MultipartBody.Part file);

    /**
     * Paged friends list for userId, filtered by an int friendsType; all three values go in the
     * query string.
     */
    @GET(ApiPaths.friendsList)
    Observable<ApiResponse<JsonObject>> getFriendsList(@Query("friendsType") int friendsType, @Query("userId") String userId,
                                                       @Query("page") int page);

    /**
     * Fetches the points and friend count for userId, returned as raw JSON.
     */
    @GET(ApiPaths.pointsFriendsGet)
    Observable<ApiResponse<JsonObject>> getPointsAndFriendsCount(@Query("userId") String userId);

    /**
     * Sub-account list, paged by page alone.
     */
    @GET(ApiPaths.subAccountPointsFind)
    Observable<ApiResponse<JsonObject>> getSubAccounts(@Query("page") int page);

    // 公证处 //
    @GET(ApiPaths.orgList)
    Observable<ApiResponse<OrgListBean>> listOrganizations(@Query("adCode") String adCode);

    /**
     * Switches the selected organization for userId; the reply is a typed OrgSwitchBean.
     */
    @FormUrlEncoded
    @POST(ApiPaths.orgSelect)
    Observable<ApiResponse<OrgSwitchBean>> selectOrg(@Field("orgId") String orgId, @Field("userId") String userId);

    // 余额 //
    @GET(ApiPaths.voiceBalanceQuery)
    Observable<ApiResponse<JsonObject>> queryBalance(@Query("type") int type);
}
