/*
 * Holds server time and file data for a recording and derives a key from timeStr and abcdefg
 * through CryptoUtils and CryptoUtil; getStartTime passes time through
 * TimeUtils.truncateToSeconds.
 */
package com.telrevex.cloud.bean;

import app.util.CryptoUtil;
import app.util.CryptoUtils;
import app.util.TimeUtils;

import com.jacky.table.Unproguard;

import java.io.Serializable;

public class SecretKeyBean implements Unproguard, Serializable{

    public long time;//服务器当前时间
    public String positionTime;//录制过的最远位置时长
    public String fileId;//列表中的文件 ID
    public String fileName;//列表显示的文件名称
    private String key;
    private String timeStr;//时间戳
    private String abcdefg;

    public String getKey(){
        // The key is computed on the first call and cached, so later changes to timeStr or abcdefg
        // do not affect it.
        if (key == null){
            //由 timeStr 与 abcdefg 计算密钥
            key = CryptoUtils.decryptDes(CryptoUtil.md5(CryptoUtil.md5(timeStr).substring(6, 26)), abcdefg);
        }
        return key;
    }

    public long getStartTime(){
        return TimeUtils.truncateToSeconds(time);
    }

}
