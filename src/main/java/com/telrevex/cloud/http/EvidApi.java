/*
 * Declares the Retrofit endpoints for evidence work: starting video, audio and live captures,
 * uploading their files and digests, listing and filtering evidence records, managing groups, and
 * requesting vouchers. Each annotated method only describes one request, and the returned RxJava
 * Observable sends it when subscribed. GET methods carry their arguments in the query string,
 * @FormUrlEncoded POSTs carry @Field values in the body, and multipart uploads mix query values
 * with body parts. Retrofit leaves out any parameter whose value is null, so String filters can be
 * skipped by passing null, while int arguments are always sent. Results declared as ApiResponse<X>
 * are, with this package's GsonConverterFactory, decoded into X from the reply's resultData field
 * or from the whole reply.
 */
package com.telrevex.cloud.http;

import com.telrevex.cloud.Constants;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.EvidStatisticsBean;
import com.telrevex.cloud.bean.PushUrlBean;
import com.telrevex.cloud.bean.SecretKeyBean;
import com.google.gson.JsonObject;

import io.reactivex.ObservableSource;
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
import retrofit2.http.Url;

public interface EvidApi {
    /**
     * Opens a video capture with a bare GET; unlike startRecord it sends no location.
     */
    @GET("/videotape/startCamera.action")
    Observable<JsonObject> startCamera();

    /**
     * Retrofit turns the double coordinates into query text, so 120.5 becomes longitude=120.5;
     * addrInfo goes out under the key addStr and drops out of the URL when null.
     */
    @GET("/recording/startRecord.action")
    Observable<SecretKeyBean> startRecord(@Query("longitude") double longitude, @Query("latitude") double latitude,
                                 @Query("addStr") String addrInfo);

    // 获取统计数据
    @GET("/evid/evidStat.action")
    Observable<EvidStatisticsBean> getEvidStatistics(@Query("evidType") @Constants.EvidType int evidType);

    // 取证列表(分页)
    @GET("/evid/list.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> listEvids(@Query("evidType") @Constants.EvidType int evidType,
                                         @Query("pageNo") int pageNo, @Query("evidStatus") @Constants.EvidStatus int evidStatus,
                                         @Query("applyNotaryStatus") String applyNotaryStatus, @Query("soonExpire") String accessExpireSoon);
    // 按时间检索
    @GET("/evid/list.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> listEvidsByTime(@Query("evidType") @Constants.EvidType int evidType,
                                               @Query("pageNo") int pageNo, @Query("evidStatus") @Constants.EvidStatus int evidStatus,
                                               @Query("applyNotaryStatus") String applyNotaryStatus, @Query("soonExpire") String accessExpireSoon,
                                               @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * payType, chargYearType and ratio are strings, so a null one is dropped from the query rather
     * than sent empty; the key chargYearType is used exactly as written.
     */
    @GET("/evid/getChargeConfig.action")
    Observable<JsonObject> getChargeConfig(@Query("evidType") @Constants.EvidType int evidType, @Query("payType") String payType,
                                  @Query("chargYearType") String chargYearType, @Query("ratio") String ratio);

    @GET
    Observable<JsonObject> fetchUrl(@Url String url);

    // 网页存证
    @GET("/webevid/addwebthread.action")
    Observable<ApiResponse<JsonObject>> addWebThread(@Query("webUrl") String url, @Query("evidType") @Constants.EvidType int evidType);

    /**
     * evidIds carries every id in one string; copies is an int and always present, while a null
     * notaryId or postId is left out of the query.
     */
    @GET("/api/addVoucherNew.action")
    Observable<JsonObject> addVoucher(@Query("evidIds") String evidIds, @Query("copies") int copies,
                             @Query("notaryId") String notaryId, @Query("postId") String postId);

    /**
     * Shares update.action with updateEvidName; this variant sends the comments value beside the
     * evidence id.
     */
    @GET("/evid/update.action")
    Observable<JsonObject> updateEvidComments(@Query("evidId") String evidId, @Query("comments") String comments);

    // 拍照存证
    @GET("/photo/uploadphotomsg.action?version=v2.0")
    Observable<ApiResponse<JsonObject>> uploadPhotoMsg(@Query("fileMd5") String fileKey, @Query("takePhotoTime") String shootTime,
                                              @Query("mapType") int mapType, @Query("fileName") String fileName,
                                              @Query("latitude") double latitude, @Query("longitude") double longitude,
                                              @Query("addStr") String addrInfo);
    // 开始直播
    @GET("/live/getPushUrl.action?version=V1.0")
    Observable<PushUrlBean> getPushUrl(@Query("ratio") String transQualityType,
                              @Query("longitude") String longitude,
                              @Query("latitude") String latitude);

    /**
     * 设置联系方式
     */
    @FormUrlEncoded
    @POST("/api/saveVoucherAddressNew.action")
    Observable<JsonObject> saveVoucherAddress(@Field("addressee") String addressee, @Field("contact") String contact,
                                     @Field("province") String province, @Field("city") String city,
                                     @Field("area") String area, @Field("detail") String detail,
                                     @Field("id") String id);

    /**
     * All eight values travel in the form body, and a null one is omitted instead of being sent as
     * empty text, which lets callers skip filters.
     */
    @FormUrlEncoded
    @POST("/evid/getObtainSonUserList.action")
    Observable<JsonObject> getObtainSonUserList(@Field("groupId") String gid, @Field("evidType") String evidType,
                                      @Field("evidStatus") String evidStatus, @Field("applyNotaryStatus") String applyNotaryStatus,
                                      @Field("soonExpire") String accessExpireSoon, @Field("startTime") String startTime,
                                      @Field("endTime") String endTime, @Field("searchContent") String searchContent);

    /**
     * pageSize=50 is fixed in the URL, while the filters and pageNo go in the form body; pageNo is
     * an int, so a page number is always sent.
     */
    @FormUrlEncoded
    @POST("/evid/certifiedList.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> getCertifiedList(@Field("groupId") String gid, @Field("sonUserId") String sonUserId,
                                                @Field("evidType") String evidType, @Field("evidStatus") String evidStatus,
                                                @Field("applyNotaryStatus") String applyNotaryStatus, @Field("soonExpire") String accessExpireSoon,
                                                @Field("startTime") String startTime, @Field("endTime") String endTime,
                                                @Field("searchContent") String searchContent, @Field("applyCustody") String applyCustody,
                                                @Field("applyVoucher") String applyVoucher, @Field("pageNo") int pageNo);

    // 取证列表(分页)
    @FormUrlEncoded
    @POST("/evid/list.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> listEvidsForSon(@Field("groupId") String gid,
                                               @Field("sonUserId") String sonUserId,
                                               @Field("evidType") String evidType,
                                               @Field("evidStatus") String evidStatus,
                                               @Field("applyNotaryStatus") String applyNotaryStatus,
                                               @Field("soonExpire") String accessExpireSoon,
                                               @Field("startTime") String startTime,
                                               @Field("endTime") String endTime,
                                               @Field("searchContent") String searchContent,
                                               @Field("applyCustody") String applyCustody,
                                               @Field("applyVoucher") String applyVoucher,
                                               @Field("pageNo") int pageNo,
                                               @Field("onlyStoraged") String onlyStoraged);

    /**
     * fileId, fileName and duration ride in the query string while the video and thumbnail parts
     * form the multipart body; the url-get: append header is added to the request too.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/videotape/uploadVideotapeFileDigestCheck.action")
    Observable<JsonObject> uploadVideotapeCheck(@Query("fileId") String fileKey, @Query("fileName") String fileName,
                                       @Query("duration") String duration,
                                       @Part MultipartBody.Part video, @Part MultipartBody.Part thumb);
    /**
     * Uses the same two parts as uploadVideotapeCheck but sends only fileId in the query, and its
     * reply is typed as ApiResponse with a JsonObject payload.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/videotape/uploadVideotapeFileDigest.action")
    Observable<ApiResponse<JsonObject>> uploadVideotapeDigest(@Query("fileId") String fileKey, @Part MultipartBody.Part video, @Part MultipartBody.Part thumb);

    /**
     * Parameter order does not change the request: fileKey still becomes the fileId query value,
     * and audio is the only body part.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/recording/uploadRecordFileDigest.action")
    Observable<ApiResponse<Object>> uploadRecordDigest(@Part MultipartBody.Part audio, @Query("fileId") String fileKey);

    /**
     * Query keys differ from the Java names: fileKey is sent as fileMd5 and keyForTransVideo as
     * fileId; null strings such as groupId or comments drop out of the URL.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/photo/uploadPhoto.action")
    Observable<JsonObject> uploadPhoto(@Part MultipartBody.Part image, @Query("fileMd5") String fileKey,
                              @Query("groupId") String groupId, @Query("fileId") String keyForTransVideo,
                              @Query("fileName") String fileName, @Query("takePhotoTime") String shootTime,
                              @Query("comments") String comments);

    /**
     * Audio is the only multipart part; the nine query values carry the file's identity and
     * timing, with fileKey sent as fileId and fileMd5 under its own name.
     */
    @Headers("url-get:append")
    @Multipart
    @POST("/recording/uploadRecordFileCheck.action")
    Observable<JsonObject> uploadRecordCheck(@Part MultipartBody.Part audio, @Query("fileId") String fileKey,
                                    @Query("fileMd5") String fileMd5, @Query("fileName") String fileName,
                                    @Query("comments") String comments, @Query("phone") String phone,
                                    @Query("startTime") String startTime, @Query("stopTime") String stopTime,
                                    @Query("duration") String duration);

    /**
     * The payload is decoded as a String, taken from resultData when the reply contains that
     * field.
     */
    @GET("/api/voice/getVoiceChannel.do")
    Observable<ApiResponse<String>> getVoiceChannel();

    /**
     * Sends the same path and query keys as listEvids, with fifty records per page.
     */
    @GET("/evid/list.action?pageSize=50")
    Observable<ApiResponse<JsonObject>> listEvidsPage(@Query("evidType") @Constants.EvidType int evidType,
                                         @Query("pageNo") int pageNo, @Query("evidStatus") @Constants.EvidStatus int evidStatus,
                                         @Query("applyNotaryStatus") String applyNotaryStatus, @Query("soonExpire") String accessExpireSoon);
    /**
     * Like fetchUrl the path comes wholly from the argument, but the reply is mapped straight into
     * an EvidBean.
     */
    @GET
    Observable<EvidBean> fetchEvid(@Url String url);
    /**
     * The existing web evidence id goes out under the key webEvidId, together with the evidence
     * type.
     */
    @GET("/webevid/reAddwebthread.action")
    Observable<ApiResponse<JsonObject>> reAddWebThread(@Query("webEvidId") String evidId, @Query("evidType") @Constants.EvidType int evidType);

    /**
     * Hits the same update.action as updateEvidComments, sending evidName instead of comments.
     */
    @GET("/evid/update.action")
    Observable<JsonObject> updateEvidName(@Query("evidId") String evidId, @Query("evidName") String evidName);

    /**
     * calledphone is the exact query key; isRemind is text, so a null value leaves it out.
     */
    @GET("/api/voiceForAli/bind.do")
    Observable<ApiResponse<JsonObject>> bindAliVoice(@Query("phone") String phone, @Query("calledphone")String calledphone, @Query("isRemind") String isRemind);

    @GET("/api/getSysUser.action")
    Observable<JsonObject> getSysUser();

    /**
     * With this package's converter the detail is read from resultData, or from the whole reply
     * when that field is absent.
     */
    @GET("/evid/detail.action")
    Observable<ApiResponse<EvidBean>> getEvidDetail(@Query("evidId") String evidId);

    /**
     * year is an int, so it is always present in the form body.
     */
    @FormUrlEncoded
    @POST("/evid/confirmPrelong.action")
    Observable<JsonObject> confirmPrelong(@Field("evidId") String evidId,@Field("year") int year);

    /**
     * Both keys go in the query; completeCamera takes the same two values for video captures.
     */
    @GET("/recording/completeRecording.action")
    Observable<ApiResponse<JsonObject>> completeRecording(@Query("fileId") String fileId,@Query("fileMd5") String fileMd5);

    @GET("/voice/voiceRecord.action")
    Observable<JsonObject> voiceRecord();

    @GET("/position/getPositionMsg.action")
    Observable<JsonObject> getPositionMsg(@Query("evidId") String evidId);

    @GET("/videotape/completeCamera.action")
    Observable<JsonObject> completeCamera(@Query("fileId") String fileId, @Query("fileMd5") String fileMd5);

    /**
     * A POST with no fields, for which Retrofit sends an empty body.
     */
    @POST("/customize/groupList.action")
    Observable<ApiResponse<JsonObject>> listGroups();

    @GET("/webevid/toSaveEvid.action")
    Observable<JsonObject> toSaveEvid(@Query("evidId") String evidId);

    /**
     * Uses the same phone and calledphone query keys as callVoice and bindAliVoice.
     */
    @GET("/voice/o_addcalledphone.action")
    Observable<ApiResponse<JsonObject>> addCalledPhone(@Query("phone")String phone, @Query("calledphone")String calledphone);

    ObservableSource<?> getEvidEmptyCall();

    /**
     * The evidence id is carried in the URL of a GET, with no request body.
     */
    @GET("/evid/delete.action")
    Observable<ApiResponse<JsonObject>> deleteEvid(@Query("evidId") String evidId);


    @GET("/api/voice/call.do")
    Observable<ApiResponse<JsonObject>> callVoice(@Query("phone")String phone, @Query("calledphone")String calledphone);

    @GET("/live/startPullStream.action")
    Observable<JsonObject> startPullStream(@Query("streamId") String streamId);

    /**
     * Unlike addVoucher it sends no copies or postId, only the ids and notaryId.
     */
    @GET("/api/addElectroVoucherNew.action")
    Observable<JsonObject> addElectroVoucher(@Query("evidIds") String evidIds, @Query("notaryId") String notaryId);

    @GET("/live/finishLiveVideo.action")
    Observable<JsonObject> finishLiveVideo(@Query("streamId") String streamId);

    /**
     * groupId and evidId are form fields, and a null one is left out of the body.
     */
    @FormUrlEncoded
    @POST("/customize/updateGroup.action")
    Observable<ApiResponse<JsonObject>> updateGroup(@Field("groupId") String groupId, @Field("evidId") String evidId);

    /**
     * sessionId is posted as a form field rather than in the query.
     */
    @FormUrlEncoded
    @POST("/api/voice/status.do")
    Observable<ApiResponse<JsonObject>> getVoiceStatus(@Field("sessionId") String sessionId);

    @GET("/api/getVoucherNew.action")
    Observable<ApiResponse<JsonObject>> getVoucher(@Query("evidIds") String evidIds);

    /**
     * Takes the same single evidIds string as getVoucher, on a different path.
     */
    @GET("/api/getElectornVoucherNew.action")
    Observable<ApiResponse<JsonObject>> getElectronVoucher(@Query("evidIds") String evidIds);

    @FormUrlEncoded
    @POST("/api/batchApplyVoucher.action")
    Observable<JsonObject> batchApplyVoucher(@Field("evidIds") String evidIds);

    @FormUrlEncoded
    @POST("/customize/addGroup.action")
    Observable<ApiResponse<JsonObject>> addGroup(@Field("groupName") String groupName);

    @FormUrlEncoded
    @POST("/customize/delGroup.action")
    Observable<ApiResponse<JsonObject>> deleteGroup(@Field("groupId") String groupId);

    /**
     * The payload must be a JSON array; when resultData is missing, the whole reply object goes to
     * the array adapter and decoding throws.
     */
    @GET("/api/evid/getEvidStatus.do")
    Observable<ApiResponse<com.google.gson.JsonArray>> getEvidStatus(@Query("evidIds") String evidIds);

    @FormUrlEncoded
    @POST("/evid/delCertified.action")
    Observable<JsonObject> delCertified(@Field("evidIds") String evidIds);

    /**
     * Posts the same evidIds field as delCertified, to the add endpoint instead of the delete one.
     */
    @FormUrlEncoded
    @POST("/evid/addCertified.action")
    Observable<JsonObject> addCertified(@Field("evidIds") String evidIds);
}
