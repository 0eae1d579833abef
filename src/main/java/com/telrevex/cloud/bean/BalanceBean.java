/*
 * Holds a balance reply with several coin counts, the payment mode and a list of priced charge
 * items, which getPriceMap turns into a lookup from item code to unit price.
 */
package com.telrevex.cloud.bean;

import com.jacky.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class BalanceBean implements Unproguard, Serializable {

    //GZB
    public int token;
    //水晶币
    public int present;
    //公证币
    public int notBalance;
    //辨正币
    public int lowBalance;
    //合计
    public int total;
    //赠送时效说明html
    public String consumerDesc;
    //下单折后充值金额
    public ArrayList<Item> chargeServerList;

    //0-在线支付 1-线下支付
    public int payType;

    private HashMap<String, Integer> map;

    /**
     * Builds the map on the first call and returns the same instance afterwards, so later changes
     * to chargeServerList are not reflected; a repeated itemCode keeps the last unitPrice.
     */
    public HashMap<String, Integer> getPriceMap() {
        if (map != null) return map;
        map = new HashMap<>();
        if (chargeServerList != null) {
            for (Item item : chargeServerList) {
                map.put(item.itemCode, item.unitPrice);
            }
        }
        return map;
    }

    /**
     * payType 1 means offline payment; any other value, including the default 0, gives false.
     */
    public boolean isPayUnderline() {
        return payType == 1;
    }

    public static class Item implements Unproguard, Serializable {
        public int unitPrice;
        public String itemCode;
    }

}
