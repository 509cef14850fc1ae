/* Stand-in for the Kaixin connect SDK (com.kaixin.connect), which no registry serves: no web dialog;
 * authorisation completes at once with a new token pair handed to the listener. */
package com.kaixin.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.kaixin.connect.listener.KaixinAuthListener;

public class Kaixin {
	private static Kaixin instance;
	private String accessToken;
	private int issued;

	public static synchronized Kaixin getInstance() {
		if (instance == null) {
			instance = new Kaixin();
		}
		return instance;
	}

	public void clearStorage(Context context) {
		accessToken = null;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void authorize(Activity activity, String[] permissions, KaixinAuthListener listener) {
		int n = ++issued;
		accessToken = "kaixin-token-" + n;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("refresh_token", "kaixin-refresh-" + n);
		values.putString("expires_in", String.valueOf(30 * 24 * 3600));
		listener.onAuthComplete(values);
	}
}
