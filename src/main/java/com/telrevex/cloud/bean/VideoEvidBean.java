/*
 * Maps a local recording to the "localvideo" table and also carries list fields that have no
 * column. setEvidName and initSomething strip a trailing ".mp4" from evidName. getShortTime
 * derives and caches a display time from createTime, which is stored in the "endTime" column.
 */
package com.telrevex.cloud.bean;

import com.telrevex.cloud.App;
import com.jacky.table.Column;
import com.jacky.table.Table;
import com.jacky.table.Unproguard;

import java.io.Serializable;

@Table(name = "localvideo")
public class VideoEvidBean implements Unproguard, Serializable {

	public static final String USER_ID = "userId";
	public static final String ORG_ID = "orgId";
	public static final String END_TIME = "endTime";
	@Column(name = "fileid", primaryKey = true)
	public String evidId;
	@Column(name = END_TIME)
	private String createTime;
	@Column(name = "duration")
	public String duration;
	@Column(name = "filename")
	private String evidName;
	@Column(name = "startTime")
	public String startTime;//录像开始时间
	@Column(name = "md5H264")
	public String md5H264;
	@Column(name = "md5AAC")
	public String md5AAC;
	@Column(name = ORG_ID)
	public String orgId;
	@Column(name = USER_ID)
	public String userId;
	public int evidType;//0：证据，1：证据包

	public String detailUrl;
	public String downloadUrl;
	public String deleteUrl;
	public String remark;

	private String time;
	private String showRemain;//1表示显示储存信息,0 不显示
	private int storageRemain;// 储存剩余天数
	private String delEvid;//1—不显示（不可删除），0-显示（可删除）
	private boolean isEvidSaveToServer;
	private int status;

	public boolean isStorageEnd(){
		// Negative remaining days mean storage has run out; zero still counts as not ended.
		return storageRemain < 0;
	}

	public boolean isShowRemain() {
		return "1".equals(showRemain);
	}

	public boolean isSaveToServer(){
		return isEvidSaveToServer;
	}


	public boolean canDeleteEvid(){
		return !"1".equals(delEvid);
	}

	/**
	 * Sets the deletion and server-saved flags and strips a ".mp4" suffix, so "clip.mp4" becomes
	 * "clip".
	 */
	public void initSomething(String delEvid, boolean isEvidSaveToServer) {

		this.delEvid = delEvid;
		this.isEvidSaveToServer = isEvidSaveToServer;

		if (evidName != null && evidName.endsWith(".mp4")) {
			evidName = evidName.substring(0, evidName.length() - 4);
		}
	}

	public void setEvidName(String evidName) {
		// evidName must be non-null, since endsWith is called on it directly.
		if (evidName.endsWith(".mp4")) {
			this.evidName = evidName.substring(0, evidName.length() - 4);
		}else {
			this.evidName = evidName;
		}
	}

	public String getEvidName() {
		return evidName;
	}

	public String getShortTime(){
		// Computed once: later setCreateTime calls do not refresh it, and a createTime shorter
		// than 19 characters leaves it null.
		if (time == null && createTime != null){
			int len = createTime.length();
			if (len >= 19){
				// Drops the last three characters and turns underscores into spaces, so
				// "aaaa-bb-cc_dd:ee:ff" becomes "aaaa-bb-cc dd:ee".
				time = createTime.substring(0, len - 3).replaceAll("_", " ");
			}
		}
		return time;
	}

	public boolean isEvidSaving(){
		//42合成中
		return  status == 42;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public static VideoEvidBean build(String evidId, String evidName, String duration, String startTime, String endTime) {
		// Needs a signed-in user, because orgId and userId are read from it without a null check;
		// evidName is stored as given, with no .mp4 stripping.
		UserBean user = App.getUser();
		VideoEvidBean item = new VideoEvidBean();

		item.evidId = evidId;
		item.evidName = evidName;
		item.duration = duration;
		item.orgId = user.orgId;
		item.userId = user.userId;
		item.startTime = startTime;
		item.createTime = endTime;

		return item;
	}
}
