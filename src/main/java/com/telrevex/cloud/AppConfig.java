package com.telrevex.cloud;

/**
 * Build settings.
 */
public final class AppConfig {

    /** 本版本固定使用的公证处机构 (LoginActivity 选择的 orgId) */
    public static final String FIXED_ORG_ID = "84b2668986da41b8a7183201f1a8fc83";

    /** 是否固定公证处（不可切换）：设置里可切换公证处，登录时仍回到 FIXED_ORG_ID */
    public static boolean isFixedNotary() {
        return false;
    }

    private AppConfig() {}
}
