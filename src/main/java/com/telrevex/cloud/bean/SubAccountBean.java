package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jacky.table.Unproguard;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Describes one sub-account with status helpers and a comparator. isDisable drives isActivated,
 * the label from getAccountState and the comparator's rank, while auditState drives isNameLocked.
 */
public class SubAccountBean implements Unproguard, Serializable{

    public String contactPhone;
    public String accountName;
    public String auditState;//分账号审核状态：0待审核、1驳回须修改、2打款中、4打款成功、5打款失败、6认证失败、8校验不通过、9已实名、10已吊销、11快过期
    public long points;
    public int isDisable;//子账号状态 0 启用 1 冻结 2 未激活 3 禁用
    /**
     * Gson fills this field from either a "sonUserId" or a "userId" key and writes it back as
     * "sonUserId".
     */
    @SerializedName(value = "sonUserId", alternate = "userId") public String sonUserId;//子账号ID
    public String contact;
    public String userAccount;//账号
    public String realName;//真实名称
    public String delEvid;//1—不显示（不可删除），0-显示（可删除）
    public int obtainNum;//获取验证码次数

    public SubAccountBean(){}

    public SubAccountBean(String sonUserId, String userAccount, String realName, int
            obtainNum) {
        this.sonUserId = sonUserId;
        this.userAccount = userAccount;
        this.realName = realName;
        this.obtainNum = obtainNum;
    }

    /**
     * Only the exact string "1" blocks deletion; null or any other value allows it.
     */
    public boolean canDeleteEvid(){
       return !"1".equals(delEvid);
    }

    public boolean isActivated(){
            // Only status 0 counts as active; frozen, unactivated and disabled states all return
            // false.
            return isDisable ==0 ;
    }

    public String getAccountState() {
        switch (isDisable) {
            case 0:
                return "启用";
            case 1:
                return "冻结";
            case 2:
                return "未激活";
            case 3:
                return "禁用";
            default:
                return "未知";
        }
    }

    public String getRealName() {
        // Never returns null, so callers can display the result directly.
        return TextUtils.isEmpty(realName) ? "" : realName;
    }

    public boolean isNameLocked(){
        // The name is locked while the audit is pending ("0") or passed ("9").
        return "9".equals(auditState) || "0".equals(auditState);

    }

    /**
     * Sorts ascending by rank: unknown codes first, then unactivated (2), enabled (0), frozen (1)
     * and disabled (3).
     */
    public static class SubAccountComparator implements Serializable,  Comparator<SubAccountBean>{

        @Override
        public int compare(SubAccountBean subAccountBean, SubAccountBean t1) {
            return Integer.compare(getRank(subAccountBean.isDisable), getRank(t1.isDisable));

        }

        /**
         * Unlisted codes keep rank 0 and so sort ahead of every known state.
         */
        private int getRank(int isDisable){
            int rank = 0;
            //禁用 3 > 冻结 1 > 启用 0 > 未激活 2
            switch (isDisable){
                case 0:
                    rank = 2;
                    break;
                case 1:
                    rank = 3;
                    break;
                case 2:
                    rank = 1;
                    break;
                case 3:
                    rank = 4;
                    break;
            }
            return rank;
        }
        @Override
        public boolean equals(Object o) {
            return this == o;
        }
    }
}
