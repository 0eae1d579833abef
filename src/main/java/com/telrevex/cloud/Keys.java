package com.telrevex.cloud;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event codes posted through ui.EventBus.
 */
public final class Keys {

    /** 机构已切换 */
    public static final int ORG_SWITCHED = 2;
    /** 用户信息已更新 */
    public static final int USER_INFO_CHANGED = 3;
    /** 关闭视频列表 */
    public static final int CLOSE_VIDEO_LIST = 4;
    public static final int CALL_RECORDED = 5;
    /** 电话已发起 */
    public static final int CALL_STARTED = 6;
    /** 网页刷新 */
    public static final int WEB_RELOAD = 8;
    public static final int WEB_TO_CENTER = 9;
    /** 列表刷新 */
    public static final int LIST_RELOAD = 10;
    /** 批量上传完成 */
    public static final int BATCH_UPLOAD_DONE = 11;
    /** 证据已保存 */
    public static final int EVID_SAVED = 12;
    /** 取证网址 */
    public static final int CAPTURE_URL = 13;
    /** 备注已修改 */
    public static final int REMARK_CHANGED = 14;
    /** 转接电话 */
    public static final int TRANSFER_CALL = 15;

    @IntDef({ORG_SWITCHED, USER_INFO_CHANGED, CLOSE_VIDEO_LIST, CALL_RECORDED, CALL_STARTED, WEB_RELOAD,
            WEB_TO_CENTER, LIST_RELOAD, BATCH_UPLOAD_DONE, EVID_SAVED, CAPTURE_URL, REMARK_CHANGED, TRANSFER_CALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCodes {}

    private Keys() {}
}
