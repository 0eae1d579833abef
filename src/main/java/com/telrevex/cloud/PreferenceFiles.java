package com.telrevex.cloud;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SharedPreferences file names used with app.util.PrefUtil.
 */
@StringDef({PreferenceFiles.USER, PreferenceFiles.COMMON, PreferenceFiles.GUIDE_INFO,
        PreferenceFiles.LOC_BOOLEAN, PreferenceFiles.LOC_STRING})
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceFiles {
    String USER = "file_user";
    String COMMON = "file_common";
    // 旧版本的文件 (WelcomeActivity 迁移)
    String GUIDE_INFO = "guideInfo";
    String LOC_BOOLEAN = "locBoolean";
    String LOC_STRING = "locString";
}
