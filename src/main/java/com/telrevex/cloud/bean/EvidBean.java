/*
 * Represents one evidence record stored in the local "evid" table through the column annotations
 * and read from server JSON through Gson, where several fields accept an alternate key. After
 * creation, callers pass the delete flag and the save-to-server flag to initSomething, which also
 * trims a media suffix from the name. The getters turn raw values into display values, such as
 * names without suffixes, readable times, and a status chosen from the class constants based on
 * the raw server code in evidStatus. Live playback URLs are built from the nested live list on
 * first request and then cached.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import app.util.TimeUtils;

import com.google.gson.annotations.SerializedName;
import com.jacky.log.AppLogger;
import com.jacky.table.Column;
import com.jacky.table.Table;
import com.jacky.table.Unproguard;
import com.jacky.util.ParseUtils;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "evid")
public class EvidBean implements Unproguard, Serializable {

    /**
     * These column names are shared by the annotations below. TIME names the column that holds
     * startTime, not createTime.
     */
    public static final String TABLE = "evid";
    public static final String EVID_ID = "evid_id";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String IS_OFFLINE = "isOfflineEvid";
    public static final String USER_ID = "user_id";
    public static final String ORG_ID = "org_id";
    public static final String PATH = "path";
    public static final String GROUP_ID = "groupid";
    public static final String GROUP_NAME = "groupname";
    public static final String COMMENTS = "comments";

    @Column(name = EVID_ID, primaryKey = true)
    public String evidId;
    @SerializedName(value = "fileName", alternate = "evidName")
    @Column(name = NAME)
    public String evidName;
    /**
     * Defaults to 5, the code isPhoto checks, so a record built without a type counts as a photo.
     */
    @Column(name = TYPE)
    public int evidType = 5;
    @Column(name = "duration")
    public String duration;
    @Column(name = "md5")
    @SerializedName("md5")
    public String fileMd5;
    @Column(name = IS_OFFLINE)
    public boolean isOfflineEvid;
    @Column(name = USER_ID)
    public String userId;
    @Column(name = ORG_ID)
    public String orgId;
    @Column(name = PATH)
    public String localPath;
    // 调用号码
    @Column(name = "calling")
    public String callPhone;
    // 被调用号码
    @Column(name = "called")
    public String calledNumber;
    /**
     * Zero means no start time was parsed, and getObtainTime then falls back to the raw createTime
     * text.
     */
    @Column(name = "time")
    public long startTime;
    @Column(name = "finishtime")
    @SerializedName(value = "finishTime", alternate = "endTime")
    public long finishTime;
    @Column(name = "comments")
    public String comments;
    // 默认分组：0
    @Column(name = GROUP_ID)
    public String groupId = "0";
    /**
     * Private, so reads go through getGroupName, which also substitutes this default name when the
     * stored value is empty.
     */
    @Column(name = GROUP_NAME)
    private String groupName = "默认分组";

    /**
     * Raw server status code, accepted under either JSON key. getStatus maps it to the class
     * constants, and the default 1 falls to its default branch.
     */
    @SerializedName(value = "evidStatus", alternate = "status")
    public int evidStatus = 1;
    /**
     * Raw creation time with an underscore between the date and the time. getTime swaps the
     * underscore for a space, and the full constructor parses this text into startTime.
     */
    @SerializedName(value = "createTime", alternate = "obtainTime")
    private String createTime;

    public double fileLength;
    public String source;
    public String downloadUrl;
    public String storageTime; // 保存时间
    public String storageRange; // 保存期限
    public String storageTerm;
    public String userCard;
    public String userRealName;

    public String taskMessage;
    //  删除标识，默认为空，1：不允许删除
    private String delEvid;
    /**
     * 云存储剩余天数
     */
    public int storageRemain;
    public String deleteUrl;
    public String detailUrl;

    private boolean isSaveToServer;
    public String ratio;
    /**
     * Raw live entries from JSON. getLiveUrls consumes this list once and then sets it to null.
     */
    private ArrayList<LiveEvidBean> liveJsonArray;
    private ArrayList<String> mLiveUrls;
    private OrgBean orgInfo;

    /**
     * 是否显示剩余天数 "0",不显示,显示： "1"
     */
    private String showRemain;
    public String storageNo; // 保存编号
    public String webUrl; // web url

    public int custodianType;
    public String letterOfCreditUrl;
    public String voucherUrl;
    public String thumbnailUrl; // 缩略图
    public boolean isHavePosition; // 是否有经纬度信息

    /**
     * Stores the two flags and drops a four-character ".mp3", ".wav" or ".mp4" suffix, so
     * "call.mp3" becomes "call". A ".jpg" suffix stays here, but getName hides it.
     */
    public void initSomething(String delEvid, boolean isSaveToServer) {
        this.delEvid = delEvid;
        this.isSaveToServer = isSaveToServer;
        if (evidName != null && (evidName.endsWith(".mp3")
                || evidName.endsWith(".wav")
                || evidName.endsWith(".mp4"))) {
            evidName = evidName.substring(0, evidName.length() - 4);
        }
    }

    /**
     * On the first call after liveJsonArray is set, builds a new list of video URLs, skipping
     * entries whose deleted flag is "1". It then clears the source so later calls return the
     * cached list. If no live entries were ever set, it returns null.
     */
    public ArrayList<String> getLiveUrls() {
        if (liveJsonArray != null) { // one time
            mLiveUrls = new ArrayList<>();
            for (LiveEvidBean evidBean : liveJsonArray) {
                if ("1".equals(evidBean.qcloudIsDeleted)) {
                    continue;
                }
                mLiveUrls.add(evidBean.videoUrl);
            }
            liveJsonArray = null;
        }
        return mLiveUrls;
    }

    public EvidBean() {
    }

    /**
     * Derives startTime from createTime through TimeUtils.parseDateTime. The group fields keep
     * their defaults.
     */
    public EvidBean(String createTime, String evidName, String evidId, int evidType, String duration,
                    int evidStatus, boolean isOfflineEvid, String userId, String orgId, String localPath,
                    String fileMd5, boolean isSaveToServer) {
        this.createTime = createTime;
        this.startTime = TimeUtils.parseDateTime(createTime);
        AppLogger.debug("startTime", startTime);
        this.evidName = evidName;
        this.evidId = evidId;
        this.evidType = evidType;
        this.duration = duration;
        this.evidStatus = evidStatus;
        this.isOfflineEvid = isOfflineEvid;
        this.userId = userId;
        this.orgId = orgId;
        this.localPath = localPath;
        this.fileMd5 = fileMd5;
        this.isSaveToServer = isSaveToServer;
    }

    /**
     * Hides the same suffixes as initSomething plus ".jpg" without changing the field. evidName
     * must be non-null here.
     */
    public String getName() {
        if (evidName.endsWith(".wav")
                || evidName.endsWith(".jpg")
                || evidName.endsWith(".mp3")
                || evidName.endsWith(".mp4")) {
            return evidName.substring(0, evidName.length() - 4);
        }
        return evidName;
    }

    public void setName(String evidName) {
        this.evidName = evidName;
    }

    public String getOrgName() {
        if (orgInfo == null) return "";
        return orgInfo.orgName;
    }

    public String getGroupName() {
        return TextUtils.isEmpty(groupName) ? "默认分组" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTime() {
        return createTime.replace('_', ' ');
    }

    public boolean isShowRemain() {
        return "1".equals(showRemain);
    }

    /**
     * Only a negative remainder counts as ended, so zero days left still reads as active.
     */
    public boolean isStorageEnd(){
        return storageRemain<0;
    }

    /**
     * 删除标识,0或空：可删除，1：不可删除
     */
    public boolean canDeleteEvid() {
        return !"1".equals(delEvid);
    }

    public boolean isSaveToServer() {
        return isSaveToServer;
    }

    /**
     * Uses the parsed start time when present, and otherwise returns the raw createTime text
     * unchanged.
     */
    public String getObtainTime() {
        if (startTime == 0) {
            return createTime;
        }
        return TimeUtils.formatDateTime(startTime);
    }

    /**
     * 证据状态
     */
    public static final int NO_SAVE = 1;
    public static final int SAVING = 2;
    public static final int SAVED = 3;
    public static final int SAVE_FAILED = 4;
    public static final int SAVE_WEB_ON_QUEUE = 5;
    public static final int SAVING_WEB = 6;
    public static final int OFFLINE = 0;

    /**
     * Maps the raw code as follows: 7 gives SAVING, 2 to 6 give SAVED, 9 gives SAVING_WEB, 10
     * gives SAVE_FAILED and 11 gives SAVE_WEB_ON_QUEUE. Any other code, including the default 1,
     * gives OFFLINE for offline records and NO_SAVE otherwise. Results reuse small numbers that
     * overlap the raw codes, so raw 5 yields 3 (SAVED), not 5. Compare results only against the
     * constants.
     */
    public int getStatus() {
        int realStatus = NO_SAVE;
        switch (evidStatus) {
            default:
                realStatus = isOfflineEvid() ? OFFLINE : NO_SAVE;
                break;
            case 7:
                realStatus = SAVING;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                realStatus = SAVED;
                break;
            case 9:
                realStatus = SAVING_WEB;
                break;
            case 10:
                realStatus = SAVE_FAILED;
                break;
            case 11:
                realStatus = SAVE_WEB_ON_QUEUE;
                break;
        }
        return realStatus;
    }

    /**
     * A record is offline when its flag is set or its id starts with "tmp". A null id on its own
     * means the record is not offline.
     */
    public boolean isOfflineEvid() {
        if (isOfflineEvid) return true;
        return evidId == null ? false : evidId.startsWith("tmp");
    }

    private static class LiveEvidBean implements Unproguard, Serializable {
        public String videoUrl;
        public String qcloudIsDeleted;
    }

    /**
     * A value without a colon is parsed as a number and truncated to an int, so "65.9" is
     * formatted as 65. A value that already contains a colon is returned as is. duration must be
     * non-null.
     */
    public String getFormatterDuration() {
        if (duration.indexOf(":") == -1)
            return TimeUtils.formatDuration((int) ParseUtils.parseDoublePrimitive(duration));
        return duration;
    }

    /**
     * Type codes used here and below: 5 is a photo, 8 is a live record, and either 89 or 1 is a
     * web record.
     */
    public boolean isPhoto() {
        return 5 == evidType;
    }

    public boolean isLiveRecord() {
        return 8 == evidType;
    }

    public boolean isWeb() {
        return 89 == evidType || 1 == evidType;
    }

    /**
     * True for raw codes 9 and 11, the codes that getStatus maps to SAVING_WEB and
     * SAVE_WEB_ON_QUEUE.
     */
    public boolean isNeedRefreshWeb() {
        return evidStatus == 9 || evidStatus == 11;
    }

}
