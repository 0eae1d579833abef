/*
 * Defines the app's typed-int and typed-string annotations, the certificate type choices and the
 * classes stored in the database. The annotations are source-retained, so they guide lint checks
 * on annotated parameters and leave nothing at run time. CERT_TYPES comes from Arrays.asList, so
 * it is fixed-size: set works, but add and remove throw UnsupportedOperationException.
 */
package com.telrevex.cloud;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.LiveRecordingBean;
import com.telrevex.cloud.bean.OfflineInfoRecord;
import com.telrevex.cloud.bean.PhotoEvidBean;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.bean.UserInfoRecord;
import com.telrevex.cloud.bean.VideoEvidBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

public final class Constants {

    /** 证据类型 */
    @IntDef({1, 4, 5, 6, 8, 14, 89})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EvidType {}

    /** 证据状态: 1 未保存, 2 已保存 (EvidStatusSwitch) */
    @IntDef({1, 2, 3, 4, 5})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EvidStatus {}

    /** 取证方式: 1 网页, 4 通话录音, 5 拍照, 6/14 录像, 8 录音 */
    @IntDef({1, 4, 5, 6, 8, 14})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CaptureType {}

    /** 功能/权限编号 */
    @IntDef({8001, 8002, 8003, 8004, 8008, 8011, 8014})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FunctionCode {}

    /**
     * Accepts the same values as FunctionCode.
     */
    @IntDef({8001, 8002, 8003, 8004, 8008, 8011, 8014})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FunctionId {}

    /**
     * Accepts the same values as FunctionCode and FunctionId.
     */
    @IntDef({8001, 8002, 8003, 8004, 8008, 8011, 8014})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Authority {}

    /** 业务类型: 300 通话录音, 351 录像, 370 列表保存 */
    @IntDef({300, 351, 370})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BizType {}

    /**
     * Restricts an annotated String to the single organization id from AppConfig.
     */
    @StringDef({AppConfig.FIXED_ORG_ID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrgId {}

    /** 证件类型 */
    public static final List<TypedInfo> CERT_TYPES = Arrays.asList(
            new TypedInfo(111, "身份证"),
            new TypedInfo(414, "护照"),
            new TypedInfo(516, "港澳居民来往内地通行证"),
            new TypedInfo(511, "台湾居民来往大陆通行证"),
            new TypedInfo(990, "其他"));

    /** 数据库表 */
    public static final Class<?>[] EVIDENCE_CLASSES = {
            EvidBean.class, PhotoEvidBean.class, VideoEvidBean.class,
            LiveRecordingBean.class, OfflineInfoRecord.class, UserInfoRecord.class};

    /**
     * The private constructor blocks instances, so the members are only used statically.
     */
    private Constants() {}
}
