/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo), which no registry serves: the base of the
 * app's friends API. No network: requestAPI answers every list with no entries. */
package com.tencent.weibo.api;

import com.tencent.weibo.utils.QHttpClient;

public class FriendsAPI {
	protected String apiBaseUrl = "https://open.t.invalid/api";
	protected RequestAPI requestAPI = new RequestAPI();

	public FriendsAPI(String oauthVersion) {
	}

	public FriendsAPI(String oauthVersion, QHttpClient httpClient) {
	}
}
