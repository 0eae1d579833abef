/*
 * Holds a minimum and maximum version and an update note as plain public fields.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 版本信息，与当前版本号 4158 比较
 */
public class VersionBean implements Unproguard {
    public int minVersion;
    public int maxVersion;
    public String updateNote;
}
