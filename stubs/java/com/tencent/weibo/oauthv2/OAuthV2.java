/* Stand-in for the Tencent Weibo SDK: an OAuth2 authorisation, holding the access token and open id. */
package com.tencent.weibo.oauthv2;

import com.tencent.weibo.beans.OAuth;

public class OAuthV2 extends OAuth {
	private String accessToken;
	private String openid;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
