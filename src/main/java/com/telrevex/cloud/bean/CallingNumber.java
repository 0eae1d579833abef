/*
 * Wraps a list of phone entries, each holding one number string.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.util.List;

public class CallingNumber implements Unproguard {
    public List<Phone> data;

    public class Phone implements Unproguard {
        public String phone;
    }
}
