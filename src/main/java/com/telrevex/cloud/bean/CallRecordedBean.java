/*
 * Represents one call-log contact with phone, display name and pinyin sort data; two entries count
 * as equal when their phone numbers match.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

public class CallRecordedBean implements Unproguard {
    public String pinYin;
    public String phone;
    public String phoneName;
    public String time;
    public String startLetter;

    public CallRecordedBean(String phone, String phoneName, String pinYin, String startLetter) {
        this.pinYin = pinYin;
        this.phone = phone;
        this.phoneName = phoneName;
        this.startLetter = startLetter;
    }

    /**
     * Updates only the name fields, leaving phone and time as they were.
     */
    public void setName(String phoneName, String pinYin, String startLetter) {
        this.pinYin = pinYin;
        this.phoneName = phoneName;
        this.startLetter = startLetter;
    }

    @Override public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CallRecordedBean)) return false;
        CallRecordedBean bean = (CallRecordedBean) obj;
        // Compares only phone, so entries with different names but the same number are equal; the
        // argument's phone must be non-null.
        return bean.phone.equals(this.phone);
    }
}
