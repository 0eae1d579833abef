/*
 * One storage-extension option holding a year count and a price string. Its display strings are
 * built on first request and cached, so later changes to year, price or unit are not reflected.
 */
package com.telrevex.cloud.bean;

import app.util.AppUtils;

import com.telrevex.cloud.Constants;
import com.jacky.table.Unproguard;

import java.util.Locale;

public class LengthenYearBean implements Unproguard {

    public int year;
    public String price;
    private String unitPrices;  // 单位(金额)
    private String years;
    private Double prices;
    private String unit;
    private String unitNum = "";

    public String getYears() {
        if (years == null) {
            years = String.format("%s 年", year);
        }
        return years;
    }

    public String getUnitPrices() {
        // Rounds to a whole number, so a price of "12.6" shows as "(13 " followed by unit and ")".
        if (unitPrices == null)
            unitPrices = String.format(Locale.CHINESE, "(%.0f %s)", getPrices(), unit);
        return unitPrices;
    }

    public double getPrices() {
        if (prices == null) {
            prices = AppUtils.parseDoubleOrZero(price);
        }
        return prices;
    }

    public void initSomeThing(@Constants.EvidType int evidType) {
        // Types 1, 5 and 89 get "张", and types 4, 6, 8 and 14 get "分钟". Any other type leaves
        // unitNum empty.
        switch (evidType) {
            case 1:
            case 5:
                unitNum = "张";
                break;
            case 6:
            case 4:
                unitNum = "分钟";
                break;
            case 8:
            case 14:
                unitNum = "分钟";
                break;
            case 89:
                unitNum = "张";
                break;
        }
    }
}
