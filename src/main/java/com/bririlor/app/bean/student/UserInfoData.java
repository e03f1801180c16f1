/*
 * Response holder adding a single UserInfoEntity to BaseData.
 */
package com.bririlor.app.bean.student;

public class UserInfoData extends BaseData {
	private UserInfoEntity userInfo;

	public UserInfoEntity getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoEntity userInfo) {
		this.userInfo = userInfo;
	}
}
