/*
 * Maps one row of the "user_info" table, keyed by user_id, holding a phone number and an info type
 * for that user.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Column;
import com.jacky.table.Table;

@Table(name = "user_info")
public class UserInfoRecord {

	public static final String USER_ID = "user_id";

	@Column(name = USER_ID, primaryKey = true)
	public String userId;
	@Column(name = "phone_number")
	public String phoneNumber;

	@Column(name = "info_type")
	public String infoType;

	public UserInfoRecord() {
	}

	public UserInfoRecord(String userId, String phoneNumber) {
		this.userId = userId;
		this.phoneNumber = phoneNumber;
	}
}
