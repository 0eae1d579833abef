/*
 * Holds one recharge option with a selection flag; isFavorable works out only once whether givenVm
 * carries a bonus.
 */
package com.telrevex.cloud.bean;

import app.util.AppUtils;

import com.jacky.table.Unproguard;

public class RechargeBean implements Unproguard {
	
	/**
	 * Tri-state cache: -1 until the first isFavorable call, then 1 or 0; later changes to givenVm
	 * are not seen.
	 */
	private int hasFavorable = -1;
	private boolean isSelected = false;
	
	public String itemCode;
	public String everyMoney;
	public String everyVmCurrency;
	public String givenVm;//赠送电子金额
	
	public boolean isFavorable() {//是否有优惠
		if (hasFavorable == -1){
			hasFavorable = AppUtils.parseDoubleOrZero(givenVm) > 0 ? 1 : 0;
		}
		return hasFavorable == 1;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}
}
