/*
 * Collects organisation registration input. One constructor takes the account, email, notary and
 * invite data; the other takes only the account, the company flag and isOrgPerfectInfo.
 * setRegisterOrgInfo fills the business, contact and verification-code fields afterwards. Fields
 * that a given path never sets stay null or false.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.io.Serializable;

public class RegisterOrg implements Unproguard, Serializable{

    public boolean isOrgPerfectInfo;
    public String accountName;
    public String password;
    public String businessNum;
    public String unitName;
    public String contactName;
    public String contactPhone;
    public String mobileCode;
    public String emailCode;
    public String email;
    public String notaryName;
    public String notaryId;
    public boolean isCompany;
    public String invitedCode;

    public RegisterOrg(String accountName, String p, String email, String notaryName, String notaryId, boolean isCompany, String invitedCode){
        this.accountName = accountName;
        this.password = p;
        this.email = email;
        this.notaryName = notaryName;
        this.notaryId = notaryId;
        this.isCompany = isCompany;
        this.invitedCode = invitedCode;
    }

    public RegisterOrg(String accountName, String p, boolean isCompany, boolean isOrgPerfectInfo){
        this.accountName = accountName;
        this.password = p;
        this.isCompany = isCompany;
        this.isOrgPerfectInfo = isOrgPerfectInfo;
    }

    /**
     * Encodes the company flag as "1" when isCompany is true and "2" otherwise.
     */
    public String getBusinessType(){
        return this.isCompany ? "1" : "2";
    }

    /**
     * Overwrites all six business and contact fields at once, so pass the current value for any
     * field that should stay.
     */
    public void setRegisterOrgInfo(String businessNum,
                                    String unitName,
                                    String contactName,
                                    String contactPhone,
                                    String mobileCode,
                                    String emailCode){
        this.businessNum = businessNum;
        this.unitName = unitName;
        this.contactName = contactName;
        this.contactPhone = contactPhone;
        this.mobileCode = mobileCode;
        this.emailCode = emailCode;
    }

    public boolean isOrgPerfectInfo() {
        return isOrgPerfectInfo;
    }
}
