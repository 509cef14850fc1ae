/* Stand-in for the Tencent Weibo SDK: an OAuth2 authorisation, holding the access token. */
package com.tencent.weibo.oauthv2;

import com.tencent.weibo.beans.OAuth;

public class OAuthV2 extends OAuth {
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
