package com.telrevex.cloud;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keys used with app.util.PrefUtil.
 */
@StringDef({PreferenceKeys.LOGIN_ACCOUNT, PreferenceKeys.LOGIN_PASSWORD, PreferenceKeys.USER_TYPE,
        PreferenceKeys.ACCOUNT_TYPE, PreferenceKeys.AUTO_LOGIN, PreferenceKeys.MSG_PUSH,
        PreferenceKeys.SHOW_BIZ_TIPS, PreferenceKeys.GUIDE_VERSION, PreferenceKeys.NOTICE_ID,
        PreferenceKeys.PASS_THROUGH_NUM, PreferenceKeys.CALL_NO_SHOW_STEP_DIALOG,
        PreferenceKeys.HAD_LIVE_VOICE, PreferenceKeys.HIDDEN_GUIDE_WEB, PreferenceKeys.USER})
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceKeys {
    String LOGIN_ACCOUNT = "loginAccount";
    /** "====" 表示手机验证码登录 */
    String LOGIN_PASSWORD = "loginPassword";
    /** 2 个人, 4 机构 */
    String USER_TYPE = "userType";
    /** 1 主账号 */
    String ACCOUNT_TYPE = "accountType";
    String AUTO_LOGIN = "isAutomaticLogin";
    String MSG_PUSH = "msg_push";
    String SHOW_BIZ_TIPS = "show_biz_tips";
    String GUIDE_VERSION = "guide_version";
    String NOTICE_ID = "noticeId";
    String PASS_THROUGH_NUM = "pass_through_num_write_contact";
    String CALL_NO_SHOW_STEP_DIALOG = "call_no_show_step_dialog";
    String HAD_LIVE_VOICE = "hadLiveVoice";
    String HIDDEN_GUIDE_WEB = "hidden_guide_web";
    /** 当前登录用户 (UserBean 的 JSON) */
    String USER = "user";
}
