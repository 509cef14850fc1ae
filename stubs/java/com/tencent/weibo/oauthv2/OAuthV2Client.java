/* Stand-in for the Tencent Weibo SDK: the OAuth2 client. No web page and no network: authorisation
 * completes at once with a new access token and open id. */
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {
	private static int issued;

	/** Authorises oAuth: sets its access token and open id; true on success. */
	public static synchronized boolean accessToken(OAuthV2 oAuth) {
		issued++;
		oAuth.setAccessToken("tencent-token-" + issued);
		oAuth.setOpenid("tencent-openid-" + issued);
		return true;
	}
}
