/*
 * Holds two OrgBean lists: every organization and those in the current city.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.util.List;

/**
 * 公证处列表
 */
public class OrgListBean implements Unproguard {
    public List<OrgBean> allOrgList;
    public List<OrgBean> currCityOrg;
}
