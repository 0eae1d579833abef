/*
 * An organization record from JSON that lazily builds a pinyin form of its name and its initial.
 * It also offers static checks of the account type stored in the "file_user" preferences.
 */
package com.telrevex.cloud.bean;

import app.util.PinyinHelper;
import app.util.PrefUtil;

import com.jacky.table.Unproguard;

import java.io.Serializable;

public class OrgBean implements Unproguard, Serializable {

    public String orgId;
    public String orgNum;
    public String orgName;
    public String citycode;
    public String orgAddress;
    public String orgPhone;
    public String orgFaxNum;
    public String onlineCertUrl;
    public String levelOrder;
    public String latitudeAndLongitude; // 机构经纬度
    public String orgZipCode;// 机构邮编
    public String orgWebsite;// 机构网址

    private String letterOfOrgName;
    private String firstLetter;

    public String getLetterOfOrgName() {
        // Recomputed while the cached value is null or empty. firstLetter is set in the same step,
        // as the upper-cased first character.
        if (letterOfOrgName == null || letterOfOrgName.equals("")) {
            letterOfOrgName = PinyinHelper.getInstance().toPinyin(orgName);
            firstLetter = letterOfOrgName.substring(0, 1).toUpperCase();
        }
        return letterOfOrgName;
    }

    public String getFirstLetter() {
        // Fills both cached fields on first use.
        if (firstLetter == null) getLetterOfOrgName();
        return firstLetter;
    }

    public static boolean isChildAccount() {
        // userType 4 marks an organization account, and accountType 1 marks a child account. So
        // isMainAccount covers any organization account whose accountType is not 1.
        boolean isOrgUser = PrefUtil.getInt("file_user", "userType") == 4;
        return isOrgUser && PrefUtil.getInt("file_user", "accountType") == 1;
    }

    public static boolean isOrgAccount() {
        return PrefUtil.getInt("file_user", "userType") == 4;
    }

    public static boolean isMainAccount() {
        int type = PrefUtil.getInt("file_user", "userType");
        int accountType = PrefUtil.getInt("file_user", "accountType");
        return type == 4 && accountType != 1;
    }
}
