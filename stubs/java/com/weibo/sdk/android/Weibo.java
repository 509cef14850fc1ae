/* Stand-in for the Sina Weibo OAuth2 Android SDK (com.weibo.sdk.android), which no registry serves:
 * no web dialog and no network; authorisation completes at once with a new token handed to the
 * listener, and the friends list comes back empty. */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Weibo {
	public static String URL_OAUTH2_FRIENDS = "https://api.weibo.invalid/2/friendships/friends.json";

	private static Weibo instance;
	private static int issued;
	private String appKey = "";

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey == null ? "" : appKey;
		return instance;
	}

	/** Hands the listener access_token, expires_in (seconds) and uid at once. */
	public void authorize(Context context, WeiboAuthListener listener) {
		int n;
		synchronized (Weibo.class) {
			n = ++issued;
		}
		Bundle values = new Bundle();
		values.putString("access_token", appKey + "-token-" + n);
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		values.putString("uid", String.valueOf(n));
		listener.onComplete(values);
	}

	/** The friends of the user named in url: none. */
	@SuppressWarnings("rawtypes")
	public List getFriends(String url) {
		return new ArrayList();
	}
}
