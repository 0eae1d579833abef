/*
 * Holds an organization, a phone string, an authority string and banners together.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

public class OrgSwitchBean implements Unproguard {

    public OrgBean orgInfo;
    public String appCallPhone;// 电话
    public String authority;
    public BannerBean[] tbBanner;

}
