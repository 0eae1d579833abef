/*
 * Pairs an evidence type code with three integer values and an empty-list tip, all set by the
 * single constructor, with no behaviour of its own.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.io.Serializable;

public class EvidManageResIdItem implements Unproguard, Serializable {

    public int evidType;
    public int btnSelected;
    public int checkSelected;
    public int icon;
    public String emptyTips;

    public EvidManageResIdItem(int evidType, int btnSelected, int checkSelected, int icon, String emptyTips) {
        this.evidType = evidType;
        this.btnSelected = btnSelected;
        this.checkSelected = checkSelected;
        this.icon = icon;
        this.emptyTips = emptyTips;
    }
}
