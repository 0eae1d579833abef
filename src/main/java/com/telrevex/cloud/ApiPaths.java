/*
 * Collects the server endpoint strings the app calls, grouped by feature under the Chinese section
 * comments: verification codes, login and registration, web, video and audio capture, profile and
 * business accounts, push messages, cloud storage, recording, live streaming, photo upload,
 * location, certificates, voice calls and payment, vouchers and delivery addresses. Most entries
 * are paths with no scheme or host, but three are full https URLs, and two carry %s placeholders
 * meant for String.format. The type has no behaviour of its own; callers read the constants by
 * name.
 */
package com.telrevex.cloud;

/**
 * Declared as an annotation type with no elements, so its fields are implicitly public, static and
 * final, and each is a compile-time string constant that can also appear in annotation values.
 */
public @interface ApiPaths {
    //验证码
    String imgCodeUrlGet="/api/getImgCodeUrl";
    String mobileCodeSend = "/api/sendMobileCodeNotImgNew.action";

    // 登录 //
    String login = "/api/login.action";
    /**
     * The first registration step ends in New while the second does not, so the two steps are not
     * matched by name and each literal must be kept exactly as written.
     */
    String registerFirstStep = "/api/registerFirstStepNew.action";     //注册第一步
    String registerSecondStep = "/api/registerSecondStep.action";      //注册第二步
    String bizRegisterStep1 = "/api/businessRegister1.action";          //商务注册的第一步
    String bizRegisterEmailCode = "/api/businessRegisterEmailCode.action"; //获得邮件验证码
    String bizRegister = "/api/businessRegister.action";    // 商务注册
    String pwdReset = "/api/resetpwd.action";               //忘记密码客户版修改密码
    String bizPwdFind = "/api/businessFindPwd.action";      //忘记密码商务版修改密码
    /**
     * Sending the code uses the parent segment businessForgetPwdNew, while modifying the password
     * uses businessForgetPwd, so the two steps of this flow live under different parents.
     */
    String forgetPwdCodeSend = "/api/businessForgetPwdNew/sendCodeNew.action";   //忘记密码商务版获得验证码
    String forgetPwdModify = "/api/businessForgetPwd/modifierPwd.action";        //忘记密码商务版修改密码
    String mobileCheck = "/api/checkmobile.action";
    String registerCodeSend = "/api/sendregistercodeNew.action";   //注册时获取验证码

    // 网页取证 //
    String webThreadAdd = "/webevid/addwebthread.action";
    String webThreadReAdd = "/webevid/reAddwebthread.action";
    String webEvidSave = "/webevid/toSaveEvid.action";

    // 录像 //
    String videoStart = "/videotape/startCamera.action";
    /**
     * The four /videotape/ routes (start, digest upload, complete, check upload) mirror the four
     * /recording/ routes in the 录音 group further down.
     */
    String videoDigestUpload = "/videotape/uploadVideotapeFileDigest.action";
    String videoComplete = "/videotape/completeCamera.action";
    String videoCheckUpload = "/videotape/uploadVideotapeFileDigestCheck.action";

    // 资料页面 //
    String userInfoGet = "/userCenter/getUserInfo.action";    //个人资料
    String voucherAddressSave = "/api/saveVoucherAddressNew.action";      //保存收件人
    String infoPerfect = "/api/perfectInformation.action";                //完善资料
    String identityAuth = "/realname/twoElementsIdentityAuth.action";     //身份验证
    String realNameInfoGet = "/realName/getRealNameInfo.action";          //获得实名证明材料
    String realNameImageUpload = "/realName/uploadImage.action";          //上传实名证明材料
    String bizOpenCheck = "/api/checkBizOpen.action";                     //是否开通商务版验证
    String customGroupList = "/customize/groupList.action";
    String customGroupDelete = "/customize/delGroup.action";
    String customGroupUpdate = "/customize/updateGroup.action";
    String userUpdate = "/api/updateuser.action";                         //客户版修改
    String pwdChange = "/api/changePwd.action";                           //修改密码
    String contactPhoneChange = "/api/changeContactPhone.action";
    String relationList = "/api/getRelationList.action";
    /**
     * Listing relations goes through /api/ while delete, update and relationAdd below use
     * /userCenter/, so the relation routes do not share one prefix.
     */
    String relationDelete = "/userCenter/o_deleteRelation.action";
    String relationUpdate = "/userCenter/o_updateRelation.action";
    String textDescribeGet = "/api/getTextDescribe.action";
    String friendsList = "/api/getFriendsList.action";
    String pointsFriendsGet = "/api/getPointsAndFriendsAmount.action";
    String subAccountPointsFind = "/userCenter/findSubAccountAndPoints.action";
    String customGroupAdd = "/customize/addGroup.action";
    String voiceBindCheck = "/voice/v_isbinding.action";
    String voiceMainUserMark = "/voice/markMainVoiceUser.action";
    String userPhotoAdd = "/userCenter/addUserPhoto.action";
    String evidPrelongConfirm = "/evid/confirmPrelong.action";      //确认延期
    String chargeConfigGet = "/evid/getChargeConfig.action";        //获取是否收费
    String voiceBind = "/voice/o_binding.action";
    String voiceBindPhone = "/voice/v_bindingphone.action";
    String voiceCalledPhoneAdd = "/voice/o_addcalledphone.action";
    /**
     * From here the voice routes end in .do rather than .action, and the suffix is part of each
     * literal.
     */
    String aliVoiceBind = "/api/voiceForAli/bind.do";
    String voiceChannelGet = "/api/voice/getVoiceChannel.do";
    String voiceCall = "/api/voice/call.do";
    String voiceStatus = "/api/voice/status.do";
    String relationAdd = "/userCenter/addRelation.action";
    /**
     * Takes two %s placeholders filled in order, userId first and token second;
     * String.format(userPhotoGet, "42", "abc") gives
     * /userCenter/getphoto.action?userId=42&token=abc.
     */
    String userPhotoGet = "/userCenter/getphoto.action?userId=%s&token=%s";         //获得用户头像
    /**
     * A full https URL rather than a relative path, with the same userId-then-token placeholders
     * as userPhotoGet.
     */
    String electronicSignatureGet = "https://api.evidence.example/userCenter/getUserElectronicSignature.action?userId=%s&token=%s"; // 签名
    String suggestSubmit = "/api/submitSuggest.action";
    String recommendCodeCheck = "/api/checkRecommendCode.action";
    String recommendCodeSubmit = "/api/submitRecommendCode.action";
    String sonUserListGet = "/evid/getObtainSonUserList.action";

    String evidSearch = "/evid/searchEvids.action";
    /**
     * A full https URL with no placeholders, unlike the relative evidSearch path above it.
     */
    String receiptPage = "https://www.evidence.example/evidence/goReceipt.action";

    // 商务版资料 //
    String sysUserGet = "/api/getSysUser.action";
    String sonAccountList = "/api/sonAccountList.action";
    String sonAccountAdd = "/api/addSonAccount.action";
    String sonAccountModify = "/api/modifySonAccountInfo.action";
    String sonAccountActivate = "/api/activateSonAccount.action";
    String custodyCertConfigCheck = "/evid/checkCustodyCertificatConfig.action";

    // 更多 //
    String pushMessageHint = "/apppush/messageHint.action";
    String pushMessageList = "/apppush/messageList.action";
    String pushMessageDelete = "/apppush/deleteSigleMsg.action";

    String pingShanRegister = "/api/pingShanRegister.action";
    String orgList = "/api/listOrg.action";
    String orgSelect = "/api/selectOrg.action";

    // 云盘 //
    String evidList = "/evid/list.action";
    String evidStat = "/evid/evidStat.action";
    String evidDetail = "/evid/detail.action";
    String evidDelete = "/evid/delete.action";
    String evidUpdate = "/evid/update.action";
    /**
     * Unlike the other /evid/ cloud-disk routes, this one sits under /api/evid/ and ends in .do.
     */
    String evidStatusGet = "/api/evid/getEvidStatus.do";

    // 录音 //
    String voiceRecord = "/voice/voiceRecord.action";
    String recordStart = "/recording/startRecord.action";
    String recordDigestUpload = "/recording/uploadRecordFileDigest.action";
    String recordComplete = "/recording/completeRecording.action";
    String recordCheckUpload = "/recording/uploadRecordFileCheck.action";

    // 直播接口 //
    String livePullStart = "/live/startPullStream.action";
    String livePushUrlGet = "/live/getPushUrl.action";
    String liveFinish = "/live/finishLiveVideo.action";

    // 图片上传 //
    String photoUploadMsg = "/photo/uploadphotomsg.action?version=v2.0";
    /**
     * photoUploadMsg above already carries the query string version=v2.0, so any further parameter
     * on it must be joined with &, while this upload path has no query string.
     */
    String photoUpload = "/photo/uploadPhoto.action";

    //定位
    String positionMsg = "/position/getPositionMsg.action";

    //证书
    String certifiedList = "/evid/certifiedList.action";
    String certifiedDelete = "/evid/delCertified.action";
    String certifiedAdd = "/evid/addCertified.action";

    String loginByUserId = "/api/loginByUserId.action";

    // 云语音取证 //
    String voiceBalanceQuery = "/stm/queryBalance.action";
    String voiceOrderList = "/stm/orderList.action";
    String voiceMoneyGet = "/voice/getMoneyAndVmCurrency.action";
    String alipayByOrg = "/api/getAlipayByOrg.action";
    /**
     * A full https URL on the api host, unlike the relative voice and payment paths around it.
     */
    String voicePayNotify = "https://api.evidence.example/ajax/apppaynotifyForVoice.action";
    String voiceRecharge = "/voice/recharge.action";

    String voucherAdd = "/api/addVoucherNew.action";
    String voucherGet = "/api/getVoucherNew.action";
    String electronVoucherGet = "/api/getElectornVoucherNew.action";
    String electronVoucherAdd = "/api/addElectroVoucherNew.action";
    String voucherBatchApply = "/api/batchApplyVoucher.action";

    //物流地址
    String postAddressList = "/api/delivery/getPostAddressList.action";
    /**
     * Delivery address routes share the /api/delivery/ prefix, while voucher routes sit directly
     * under /api/.
     */
    String addressDelete = "/api/delivery/delAddress.action";
    String addressSetDefault = "/api/delivery/setDefaultAddress.action";
}
