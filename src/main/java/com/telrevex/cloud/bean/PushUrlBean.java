/*
 * Plain holder of stream push data: stream id, push URL and timing values.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

public class PushUrlBean implements Unproguard {

	public String streamId;
	public String pushUrl;
	public int positionTime;
	public int allowRecordTime;
	public long serverTime;

}
