/*
 * Turns one bill record into display text for a list row and a multi-line detail view. The public
 * fields carry the record, and isRechargeType, based on orderType "TOP_UP", decides the sign of
 * the amount and which detail layout is built. Every formatted string is computed on its first
 * call and cached in a private field, so changing the record fields afterwards does not change
 * what is shown.
 */
package com.telrevex.cloud.bean;

import app.util.AppUtils;

import com.jacky.table.Unproguard;

import java.util.ArrayList;
import java.util.List;

public class BillBean implements Unproguard {
    private static final String RECHARGE_TYPE = "TOP_UP";

    /*----------------------------------------RecyclerView item display----------------------------------------------*/
    //==== 交易时间 充值/消费
    private String itemTime, itemType;
    //==== 公证币数
    private String itemPay;

    /**
     * Decides whether the consumption detail labels the amount as notary coins or as crystal
     * coins.
     */
    public boolean isUseGZB() {
        return consumeOrderToken > 0;
    }

    public boolean isRechargeType() {
        return RECHARGE_TYPE.equals(orderType);
    }

    //交易时间
    public String itemTime() {
        // Takes the first ten characters of createTimeStr, so any non-empty value must have at
        // least ten; null or empty gives "".
        if (itemTime == null) {
            itemTime = createTimeStr == null || createTimeStr.length() == 0 ? "" : createTimeStr.substring(0, 10);
        }
        return itemTime;
    }

    //交易类型
    public String itemOrderType() {
        if (itemType == null) {
            // A consumption row reads 消费/ followed by orderName, and a null orderName appears as
            // the text null.
            itemType = isRechargeType() ? "充值" : "消费/" + orderName;
        }
        return itemType;
    }

    //公证币金额：充值/消费，数值
    public String itemPay() {
        if (itemPay == null) {
            // Prefixes + for recharges and - for consumption; for example, orderToken "12" on a
            // consumption gives "-12.0".
            itemPay = String.format("%s%s", isRechargeType() ? "+" : "-", getOrderPay());
        }
        return itemPay;
    }

    public String getBillDetail() {
        return isRechargeType() ? getRecharge() : getConsumption();
    }

    private String orderPay;

    private String getOrderPay() {
        // Concatenating a double yields Java's double text, so a whole amount such as 12 becomes
        // "12.0".
        if (orderPay == null) orderPay = "" + AppUtils.parseDoubleOrZero(orderToken);
        return orderPay;
    }

    private String rechargeDetail;

    /**
     * Joins the labelled lines with newlines and no trailing newline; a null value such as a
     * missing orderSequence appears as the text null.
     */
    private String getRecharge() {
        if (rechargeDetail != null) return rechargeDetail;
        List<DetailLine> list = new ArrayList<>();
        list.add(new DetailLine("交易类型：      ", "充值公证币"));
        list.add(new DetailLine("交易公证币：  ", "+" + getOrderPay()));
        list.add(new DetailLine("订单编号：      ", orderSequence));
        list.add(new DetailLine("交易时间：      ", getCreateTime()));
        list.add(new DetailLine("交易金额：      ", moneyPay + "元"));
        list.add(new DetailLine("活动赠送：      ", givenVm + "币"));
        list.add(new DetailLine("操作账号：      ", createUser));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append("\n");
            sb.append(list.get(i).label).append(list.get(i).value);
        }
        rechargeDetail = sb.toString();
        return rechargeDetail;
    }

    private String consumptionDetail;

    /**
     * Follows the same layout as getRecharge, but the label of the amount line depends on
     * isUseGZB.
     */
    private String getConsumption() {
        if (consumptionDetail != null) return consumptionDetail;
        List<DetailLine> list = new ArrayList<>();
        list.add(new DetailLine("交易类型：      ", orderName));
        list.add(new DetailLine("公证机构：      ", orgName));
        list.add(new DetailLine("数量：              ", itemNumber + unitName));
        if (isUseGZB()) {
            list.add(new DetailLine("交易公证币：  ", "-" + getOrderPay()));
        } else {
            list.add(new DetailLine("交易水晶币：  ", "-" + getOrderPay()));
        }
        list.add(new DetailLine("订单编号：      ", orderSequence));
        list.add(new DetailLine("交易时间：      ", getCreateTime()));
        list.add(new DetailLine("操作账号：      ", createUser));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append("\n");
            sb.append(list.get(i).label).append(list.get(i).value);
        }
        consumptionDetail = sb.toString();
        return consumptionDetail;
    }

    private class DetailLine {
        public String label, value;

        DetailLine(String label, String value) {
            this.label = label;
            this.value = value;
        }
    }

    private String getCreateTime() {
        // Replaces underscores with spaces, so a date and time joined by _ become two words.
        return createTimeStr == null || createTimeStr.length() == 0 ? "" : createTimeStr.replace("_", " ");
    }

    /*----------------------------------------入参----------------------------------------*/
    public String createUser;
    public String createTimeStr;
    //充值名称
    public String orderName;
    //订单公证币数合计
    public String orderToken;
    //公证机构
    public String orgName;
    //单位名称
    public String unitName;
    public String itemNumber;
    private int crystalMoney, consumeOrderToken;
    //订单类型：充值：TOP_UP
    public String orderType;
    //订单编码
    public String orderSequence;
    //充值总金额
    public String moneyPay;
    //赠送公证币
    public String givenVm;
}
