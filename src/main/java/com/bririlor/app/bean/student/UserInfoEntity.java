/*
 * Logged-in user's profile as read from the server. The department fragments put userFlow into the
 * request URL as the user id.
 */
package com.bririlor.app.bean.student;

/**
 * 用户信息
 */
public class UserInfoEntity {
	private String userFlow;
	private String userName;
	private String roleId;// 角色(Teacher为老师)
	private String roleName;
	private String userSex;

	public String getUserFlow() {
		return userFlow;
	}

	public String getUserName() {
		return userName;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getUserSex() {
		return userSex;
	}
}
