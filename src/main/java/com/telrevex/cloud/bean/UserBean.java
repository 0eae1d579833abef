/*
 * Holds the signed-in user's account data. isFunctionAuthorityOpen or closeFunction parses the
 * comma-separated authority string into authorityList on first use and then sets it to null. From
 * then on both methods work only on the list.
 */
package com.telrevex.cloud.bean;

import app.util.AppUtils;

import com.telrevex.cloud.Constants;
import com.jacky.table.Unproguard;

import java.util.ArrayList;
import java.util.List;

public class UserBean implements Unproguard {
	public String userId;
	public String userAccount;//若是子账号，则是用户设置的子账号名称
	public String userCard;
	public String mobile;
	public String bindMobile;
	public String checkMobile;
	public String authority;//权限开启参数，多个权限以逗号分隔，如1,2,3,4,5,6,7,8
	public String selfRelationId;//个人取证
	private String email;
	public String userIdType;//证件类型
	/**
	 * -1为测试账号
	 * 2为子账号
	 * 1为机构代表人
	 * 3为个人账号
	 */
	public int userType;
	public int accountType;   //1-企业，2-个人
	public String orgId;
	public String realName;
	public String appCallPhone;//所属机构客服电话
	public String lawyerStatus;// 是否公证详情页进行截屏录屏 0 不可以 1 可以
	public String photoUploadTime;
	public String token;
	public VersionBean apkVersion;//当前版本
	private int isProfessionalUser;// 0 不是专业用户 1 为专业用户

	private int isDisable; //1为机构账号冻结 2为子账号没有激活 3为机构账号删除子账号 5user_info表不存在,提示绑定手机 7机构账号未通过实名 8机构账号审核失败（手机号码被占用） 账号被禁用
	public OrgBean orgInfo;
	public BannerBean[] tbBanner;
	public UserInfoBean infoBean;
	public UserRealName realNameInfo;
	private List<Integer> authorityList = new ArrayList<>();
	public boolean isPrefessional = true;//是否个人备案、专业户
	public boolean registerToRealName = false;

	public  int getUserStatus() {
		return isDisable;
	}

	public boolean isPrefessionalUser() {
		return isProfessionalUser == 1;
	}

	public String getEmail() {
		// Maps the literal string "null" to empty; a real null email is still returned as null.
		return "null".equals(email) ? "" : email;
	}

	public boolean isFunctionAuthorityOpen(@Constants.Authority int auth) {
		// A non-null authority means a value was assigned since the last parse; for example,
		// "1,2,3" becomes [1, 2, 3] after the list is cleared.
		if (authority != null) {
			authorityList.clear();
			String[] split = authority.split(",");

			if (split != null) {
				for (String item : split) {
					authorityList.add(AppUtils.parseIntOrZero(item));
				}
			}
			authority = null;
		}
		return authorityList.contains(auth);
	}

	public void closeFunction(@Constants.Authority int auth){

		// Unlike isFunctionAuthorityOpen, this parse does not clear the list first, so a newly
		// assigned authority string is appended to the existing entries.
		if (authority != null) {
			String[] split = authority.split(",");

			if (split != null) {
				for (String item : split) {
					authorityList.add(AppUtils.parseIntOrZero(item));
				}
			}
			authority = null;
		}
		// Integer.valueOf selects remove(Object), which deletes the first matching permission
		// rather than the element at index auth.
		authorityList.remove(Integer.valueOf(auth));
	}
}
