/*
 * A message-list entry read from JSON that classifies itself by its type string and formats its
 * creation time for display.
 */
package com.telrevex.cloud.bean;

import app.util.AppUtils;

import com.jacky.table.Unproguard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageBean implements Unproguard {

    // NOTICE：通知，ARTICLE：资讯
    public String msgType;
    public String msgId;
    public String msgTitle;
    public String msgContent;
    public String logoUrl;
    private String mTime;
    // 是否有图片
    public String hasLogo;
    public String detailUrl;
    public String createTimeL;

    public boolean hasLogo(){
        return "YES".equals(hasLogo);
    }

    public boolean isMsg() {
        return "ARTICLE".equals(msgType) || "NOTICE".equals(msgType);
    }

    public boolean isArticle() {
        return "ARTICLE".equals(msgType);
    }

    /**
     * Reads createTimeL as epoch milliseconds and formats it in the default locale. When the first
     * ten characters (the date) match today's, only "HH:mm" is kept. Otherwise the full text is
     * returned. The result is cached, so an entry first shown today keeps the short form after
     * midnight.
     */
    public String getCreateTime() {
        if (mTime == null) {
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String timeNow = dateFormat.format(new Date());
            String hasTime = dateFormat.format(new Date((long) AppUtils.parseDoubleOrZero(createTimeL)));
            if (hasTime.substring(0, 10).equals(timeNow.substring(0, 10))) {
                mTime = hasTime.substring(11, 16);
            } else {
                mTime = hasTime;
            }
        }
        return mTime;
    }
}
