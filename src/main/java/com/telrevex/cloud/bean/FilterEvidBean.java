/*
 * Turns evidence filter choices into string query parameters. The constructor reads the status
 * codes into boolean flags, and each getter encodes one or two flags as "1", "0", "2" or an empty
 * string. The empty string is used when both or neither of an opposing pair is set.
 */
package com.telrevex.cloud.bean;

import com.jacky.log.AppLogger;

import java.io.Serializable;

/**
 * @ClassName: FilterEvidBean
 * @Description: 证据管理筛选条件实体
 */
public class FilterEvidBean implements Serializable {

    public int[] evidType; // 证据类型
    public int[] status; // 证据状态
    public boolean noSave, save, saveApply, apply, noApply, letterApply, letterNoApply, expire;
    public String sonUserId;
    public String groupId;
    public long startTime, endTime;
    public String keyword;
    public String applyNotaryStatus;

    public FilterEvidBean(String sonUserId, String groupId, int[] evidTypes, int[] status, long startTime, long endTime, String keyword) {
        this.sonUserId = sonUserId;
        this.groupId = groupId;
        this.evidType = evidTypes;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
        this.keyword = keyword;
        // 解析保存状态
        for (int s : status) {
            if (s == 0) noSave = true;
            if (s == 1) save = true;
            if (s == 2) saveApply = true;
            if (s == 3) expire = true;

            if (s == 4) apply = true;
            if (s == 5) noApply = true;
            if (s == 6) letterApply = true;
            if (s == 7) letterNoApply = true;
        }

        // Only save gives "0", only saveApply gives "2", and both or neither give an empty string.
        applyNotaryStatus = save && !saveApply ? "0" : (!save && saveApply ? "2" : "");
    }

    /**
     * 获取证据类型
     */
    public String getEvidTypes() {
        // Joins the codes with commas, so {5, 8} gives "5,8" and an empty array gives an empty
        // string. evidType must be non-null.
        StringBuilder evidTypesSb = new StringBuilder();
        for (int j : evidType) {
            evidTypesSb.append(j).append(",");
        }
        String evidTypes = evidType.length > 0 ? evidTypesSb.substring(0, evidTypesSb.length() - 1)
                : evidTypesSb.toString();
        AppLogger.e("evidTypes", evidTypes);
        return evidTypes;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * 获取证据保存状态
     */
    public String getEvidStatus() {
        // Returns an empty string when noSave is set together with save or saveApply, and "2" for
        // noSave alone. Otherwise it returns "1", including when no status flag is set.
        return noSave && (saveApply || save) ? "" : noSave ? "2" : "1";
    }

    public String getStartTime() {
        // Zero or negative times give an empty string.
        return startTime > 0 ? String.valueOf(startTime) : "";
    }

    public String getEndTime() {
        return endTime > 0 ? String.valueOf(endTime) : "";
    }

    public String getExpire() {
        // expire wins with "1". Otherwise the result is an empty string only when noSave,
        // saveApply and save are all set, and "0" in every other case.
        return expire ? "1" : (noSave && saveApply && save) ? "" : "0";
    }

    public String getCertificateApply() {
        return apply && !noApply ? "1" : !apply && noApply ? "0" : "";
    }

    public String getLetterApply() {
        return letterApply && !letterNoApply ? "1" : !letterApply && letterNoApply ? "0" : "";
    }
}
