/*
 * Plain holder of an invited friend's account name and photo string.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 邀请的好友
 */
public class Friends implements Unproguard {
    public String userAccount;
    public String userPhoto;
}
