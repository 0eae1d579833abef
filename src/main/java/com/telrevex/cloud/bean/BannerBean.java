/*
 * Two public string fields hold one banner's image and link URL.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 首页轮播图
 */
public class BannerBean implements Unproguard {
    public String bannerImg;
    public String bannerUrl;
}
