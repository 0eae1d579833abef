/*
 * A list-row model for an evidence item filled from JSON. initSomething stores the delete and
 * save-to-server flags, trims a media suffix from the name, and derives the short time that
 * getShortTime returns.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

public class EvidManageBean implements Unproguard {

    public int evidType;
    public String evidId;
    public String evidName;
    public String duration;
    public String createTime;
    public String calledNumber; // 被调用号码
    private String showRemain;

    public String deleteUrl;
    public String detailUrl;
    public String downloadUrl;

    private boolean isSaveToServer;
    /**
     * 删除标识，默认为空，1：不允许删除
     */
    private String delEvid;

    private String time;

    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        if (evidName != null && (evidName.endsWith(".mp3")
                || evidName.endsWith(".wav") || evidName.endsWith(".mp4"))) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }

        // The short time is derived only while it is unset. A createTime of at least 19 characters
        // loses its last three, and underscores become spaces, so "yyyy-MM-dd_HH:mm:ss" becomes
        // "yyyy-MM-dd HH:mm". Shorter text leaves time null.
        if (time == null && createTime != null) {
            int len = createTime.length();
            if (len >= 19) {
                time = createTime.substring(0, len - 3).replaceAll("_", " ");
            }
        }
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }

    public boolean isSaveToServer() {
        return isSaveToServer;
    }

    /**
     * 删除标识,0或空：可删除，1：不可删除
     */
    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public String getShortTime() {
        return time;
    }

    public String getEvidName() {
        return evidName;
    }
}
