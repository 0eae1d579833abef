/*
 * Notary record with a name and a system user ID; the one-argument constructor leaves sysUserId
 * null.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

/**
 * 公证员
 */
public class NotaryUser implements Unproguard {
    public String name;
    public String sysUserId;

    public NotaryUser() {
    }

    public NotaryUser(String name) {
        this.name = name;
    }
}
