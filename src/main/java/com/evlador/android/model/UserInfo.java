/*
 * Plain mutable bean holding four string fields and one boolean flag, each read and written only
 * through its own getter and setter. Nothing is validated or copied, so every string stays null
 * until set.
 */
package com.evlador.android.model;

/**
 * 功能：用户信息
 */
public class UserInfo {
	private String userName;
	private String userPwd;
	private String trueName;
	private String userSign;
	/**
	 * Starts false; the is-prefixed getter follows the bean convention for boolean properties.
	 */
	private boolean autoFlag;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public boolean isAutoFlag() {
		return autoFlag;
	}

	public void setAutoFlag(boolean autoFlag) {
		this.autoFlag = autoFlag;
	}
}
