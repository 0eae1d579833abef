/*
 * Maps one row of the "offinfo" table through the annotation-driven table library, keyed by
 * recordId; both constructors stamp createTime with the current epoch milliseconds.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Column;
import com.jacky.table.Table;

@Table(name = "offinfo")
public class OfflineInfoRecord {

	/**
	 * Column names are exposed as constants so callers can build queries on the same names the
	 * annotations use.
	 */
	public static final String USER_ID = "user_id";
	public static final String ORG_ID = "org_id";
	@Column(name = "id", primaryKey = true)
	public String recordId;
	@Column(name = USER_ID)
	public String userId;
	@Column(name = ORG_ID)
	public String orgId;
	@Column(name = "type")
	public int type;
	@Column(name = "info")
	public String info;
	@Column(name = "createtime")
	public long createTime;

	public OfflineInfoRecord() {
	    createTime = System.currentTimeMillis();
	}

	public OfflineInfoRecord(String recordId, String info, int type) {
		this.recordId = recordId;
		this.info = info;
		this.type = type;

		createTime = System.currentTimeMillis();
	}
}
