/*
 * A photo evidence record kept in the local "picture_info" table and marked deprecated. The name
 * and creation time are private and written through setters that trim ".jpg". initSomething stores
 * the delete and save-to-server flags, trims the name, and derives the short display time once.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Column;
import com.jacky.table.Table;
import com.jacky.table.Unproguard;

import java.io.Serializable;

@Table(name = "picture_info")
@Deprecated
public class PhotoEvidBean implements Unproguard, Serializable {

    /**
     * These column names differ from EvidBean's, and the id lives in "identId".
     */
    public static final String EVID_ID = "identId";
    public static final String NAME = "name";
    public static final String TIME = "time";
    public static final String IS_OFFLINE = "isOfflineEvid";
    public static final String USER_ID = "evid_nnsnas";
    public static final String ORG_ID = "org_id";
    public static final String PATH = "path";

    @Column(name = EVID_ID, primaryKey = true)
    public String evidId;
    @Column(name = "md5")
    public String fileMd5;
    @Column(name = IS_OFFLINE)
    public boolean isOfflineEvid;

    /**
     * Persisted but private, so outside writes go through setEvidName.
     */
    @Column(name = NAME)
    private String evidName;
    @Column(name = TIME)
    private String createTime;

    @Column(name = USER_ID)
    public String userId;
    @Column(name = ORG_ID)
    public String orgId;
    @Column(name = PATH)
    public String localPath;
    public String comments;

    public String daysRemain;
    public int status;
    // 被调用号码
    public String calledNumber;
    public String remarkName;
    public int evidType; // PHOTO = 5;

    public String storageNo; // 保存编号
    public int storageRemain;
    public String deleteUrl;
    public String detailUrl;
    public String downloadUrl;

    private String showRemain;
    private boolean isSaveToServer;
    private String delEvid;
    private String time;

    /**
     * Only a negative remainder counts as ended.
     */
    public boolean isStorageEnd() {
        return storageRemain < 0;
    }

    public boolean canDeleteEvid() {
        // Only "1" blocks deletion.
        return !"1".equals(delEvid);
    }

    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        if (evidName != null && evidName.endsWith(".jpg")) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
        // createTime must be non-null before initSomething runs. Text of 19 or more characters
        // loses its last three characters, and underscores become spaces.
        if (time == null) {
            int len = createTime.length();
            if (len >= 19) {
                time = createTime.substring(0, len - 3).replaceAll("_", " ");
            }
        }
    }

    public boolean isSaveToServer() {
        return isSaveToServer;
    }

    public String getEvidName() {
        return evidName;
    }

    public String getShortTime() {
        return time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setEvidName(String evidName) {
        // Trims only ".jpg". evidName must be non-null.
        if (evidName.endsWith(".jpg")) {
            this.evidName = evidName.substring(0, evidName.length() - 4);
        } else {
            this.evidName = evidName;
        }
    }

    public void setCreateTime(String createTime) {
        // Does not refresh the short time derived by initSomething.
        this.createTime = createTime;
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }
}
