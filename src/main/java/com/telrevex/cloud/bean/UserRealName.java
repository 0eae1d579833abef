/*
 * Holds a user's real-name verification state. Its static helpers read or replace the realNameInfo
 * of App.getUser() and return null or empty values when there is no user.
 */
package com.telrevex.cloud.bean;

import android.text.TextUtils;

import com.telrevex.cloud.App;
import com.jacky.table.Unproguard;

public class UserRealName implements Unproguard {

	public String auditState;//个人认证状态 0 待审核,1回退须修改，2打款中，4打款成功，
	// 5打款失败，6认证失败, 8校验不通过，9审核通过,10已吊销，11快过期，99未实名
	public String existSonUser;//是否有子账号 3 有
	public String photoFront;//人像面
	public String photoReverse;//国徽面
	public String parentAuditState;//上级账号实名状态
	public boolean sonSuccessRealName;//子账号成功实名 true:已经实名,false:未实名

	public boolean isRealName(){
		return "9".equals(auditState);
	}

	public boolean isOrgParentRealNamePass(){
		// Fails only for a child account whose parent audit state is not "9"; every other account
		// passes.
		if (OrgBean.isChildAccount() && !"9".equals(parentAuditState)){
			return false;
		}
		return true;
	}

	public boolean hasIdPhoto(){
		return !TextUtils.isEmpty(photoFront) && !TextUtils.isEmpty(photoReverse);
	}
	
	public boolean hasChildAccount(){
		return "3".equals(existSonUser);
	}

	public boolean hasChildRealName(){
		return sonSuccessRealName;
	}

	public void setHasChildAccount(){
		this.existSonUser = "3";
	}

	public static String getStatus(String auditState) {
		// Null or empty is labelled the same as "99"; codes not listed, such as "3" or "7", fall
		// through to "未知".
		if (auditState == null || auditState.length() == 0){
			return "未实名";
		}
		switch (auditState) {
			case "0":
				return "待审核";
			case "1":
				return "回退需修改";
			case "2":
				return "打款中";
			case "4":
				return "打款成功";
			case "5":
				return "打款失败";
			case "6":
				return "认证失败";
			case "8":
				return "核验不通过";
			case "9":
				return "已实名";
			case "10":
				return "已吊销";
			case "11":
				return "快过期";
			case "99":
				return "未实名";
		}
		return "未知";
	}

	public static UserRealName getInstance(){
		UserBean user= App.getUser();
		return user ==null ? null:user.realNameInfo ;

	}

	public static void setRealName(UserRealName real){
		UserBean user= App.getUser();
		// With no signed-in user the call does nothing.
		if (user!=null) {
			 user.realNameInfo = real;
		}

	}

	public static String getH5RealNameType(){
		UserBean user= App.getUser();
		// Child accounts always report "0"; other accounts report userType as a string, or "" when
		// there is no user.
		return OrgBean.isChildAccount() ? "0" : (user ==null ? "" : String.valueOf(user.userType));

	}
}
