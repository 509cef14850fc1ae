/* Stand-in for the Renren mobile SDK: the signed-in user's details, as the app sets them. */
package com.renren.mobile.rmsdk.core.base;

public class UserInfo {
	private String accessToken;
	private long userId;
	private String userName;
	private String sessionKey;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
