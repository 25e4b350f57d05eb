package com.lorbevio.sdk.bean;

/**
 * The session of a login, as the SDK server answered it.
 */
public class AccountSession {
	private String userName;
	private String area;
	private String userChan;

	public AccountSession(String userName, String area, String userChan) {
		this.userName = userName;
		this.area = area;
		this.userChan = userChan;
	}

	public String getUserName() {
		return userName;
	}

	public String getArea() {
		return area;
	}

	public String getUserChan() {
		return userChan;
	}
}
