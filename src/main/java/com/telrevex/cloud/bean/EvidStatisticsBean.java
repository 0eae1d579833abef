/*
 * Four public int counters of evidence items; totalEvid is stored as given, not summed from the
 * other three.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 证据数量统计
 */
public class EvidStatisticsBean implements Unproguard {
    public int notYetNum;     // 未保存
    public int alreadyNum;    // 已保存
    public int soonExpireNum; // 即将到期
    public int totalEvid;
}
