/*
 * Public fields mirror the profile that ApiService2.getUserInfo returns; most are strings,
 * including the coded businessType and realnameState, while userIdType is an int and isDistributor
 * a flag.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 用户资料
 */
public class UserInfoBean implements Unproguard {
    public String IDcard;
    public String account;
    public String address;
    public String businessType; // "2" 政府机关
    public String contact;
    public String contactPhone;
    public String detailAddr;
    public String distributionPromotionUrl;
    public String email;
    public String realName;
    public String realnameState; // "9" 已实名
    public String recommendCode;
    public String unitName;
    public int userIdType;
    public boolean isDistributor;
}
