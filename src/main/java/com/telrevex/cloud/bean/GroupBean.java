/*
 * A named evidence group read from JSON. Equality and hashing both use the id and the name, and
 * getId falls back to the name when the id is null.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jacky.table.Unproguard;

public class GroupBean implements Unproguard {
    public int count;
    @SerializedName("groupName")
    private String text;
    @SerializedName("groupId")
    private String id;

    public String getText() {
        return text;
    }

    public String getId() {
        if (id == null) {
            return text;
        }
        return id;
    }

    public GroupBean() {
    }

    public GroupBean(String text, int count) {
        this.text = text;
        this.count = count;
    }

    public GroupBean(String id, String text, int count) {
        this.id = id;
        this.text = text;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o != null && o instanceof GroupBean) {
            GroupBean bean = (GroupBean) o;
            // TextUtils.equals treats two nulls as equal, so groups that both have null ids
            // compare by name alone.
            return TextUtils.equals(id, bean.id) && TextUtils.equals(text, bean.text);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * ((id == null ? 0 : id.hashCode()) + 31) + (text == null ? 0 : text.hashCode());
    }

    /**
     * An empty id or "0" both denote the default group, matching the "0" default of
     * EvidBean.groupId.
     */
    public static boolean isDefaultGroup(String groupId) {
        return TextUtils.isEmpty(groupId) || "0".equals(groupId);
    }

}
