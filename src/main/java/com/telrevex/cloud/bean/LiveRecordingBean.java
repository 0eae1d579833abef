/*
 * A live recording kept in the local "LocalRecord" table and also filled from JSON. initSomething
 * records the delete and save-to-server flags, trims an audio suffix from the name, and derives
 * the short display time once. The getters and setters then expose the stored name and times.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Column;
import com.jacky.table.Table;
import com.jacky.table.Unproguard;

import java.io.Serializable;

@Table(name = "LocalRecord")
public class LiveRecordingBean implements Unproguard, Serializable {

    public static final String FILE_NAME = "filename";
    public static final String TIME = "createtime";
    public static final String ORG_ID = "orgid";
    public static final String USER_ID = "userid";

    /**
     * Stored under the column "fileid".
     */
    @Column(name = "fileid", primaryKey = true)
    public String evidId;
    @Column(name = FILE_NAME)
    public String evidName;
    @Column(name = TIME)
    public String createTime;
    @Column(name = ORG_ID)
    public String orgId;
    @Column(name = USER_ID)
    public String userId;
    /**
     * Stored as text, unlike the numeric startTime in EvidBean.
     */
    @Column(name = "starttime")
    public String startTime;
    @Column(name = "duration")
    public String duration;
    @Column(name = "md5")
    public String md5;
    @Column(name = "filepath")
    public String filePath;
    /**
     * 是否正在上传
     */
    @Column(name = "isuploading")
    public boolean isUploading;
    @Column(name = "comments")
    public String comments;

    // 云存剩余天数
    public int storageRemain;
    private String showRemain;
    private boolean isSaveToServer;
    private String time;
    private String delEvid;
    public String downloadUrl;
    public String deleteUrl;
    public String detailUrl;

    public LiveRecordingBean() {
    }

    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        // Only ".mp3" and ".wav" are trimmed here, so a ".mp4" name keeps its suffix.
        if (evidName != null && (evidName.endsWith(".mp3")
                || evidName.endsWith(".wav"))) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
        // Derived once, while unset. A createTime of 19 or more characters loses its last three,
        // and underscores become spaces. A shorter or null createTime leaves time null.
        if (time == null && createTime != null) {
            int len = createTime.length();
            if (len >= 19) {
                time = createTime.substring(0, len - 3).replaceAll("_", " ");
            }
        }
    }

    /**
     * Only a negative remainder counts as ended.
     */
    public boolean isStorageEnd(){
        return storageRemain<0;
    }

    public boolean isSaveToServer() {
        return isSaveToServer;
    }

    /**
     * 删除标识,0或空：可删除，1：不可删除
     */
    public boolean canDeleteEvid() {
        // Only "1" blocks deletion. A null, "0" or any other value allows it.
        return !"1".equals(delEvid);
    }

    public String getShortTime() {
        return time;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEvidName() {
        return evidName;
    }

    public void setEvidName(String evidName) {
        // Trims only ".mp3", not ".wav". evidName must be non-null.
        if (evidName.endsWith(".mp3")) {
            this.evidName = evidName.substring(0, evidName.length() - 4);
        } else {
            this.evidName = evidName;
        }
    }

    public void setCreateTime(String createTime) {
        // Does not refresh the short time. Once initSomething has set it, the old value remains.
        this.createTime = createTime;
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }
}
