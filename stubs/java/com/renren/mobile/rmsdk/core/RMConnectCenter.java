/* Stand-in for the Renren mobile SDK (com.renren.mobile.rmsdk), which no registry serves: no Renren
 * app and no network; login completes at once with a new session, a request is recorded in SENT,
 * where a test can read it, and answered through the listener (a share succeeds, friends are none). */
package com.renren.mobile.rmsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renren.mobile.rmsdk.core.async.ResponseListener;
import com.renren.mobile.rmsdk.core.base.RequestBase;
import com.renren.mobile.rmsdk.core.exception.RRException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RMConnectCenter {
	/** Every request sent while logged in, in order. */
	public static final List<RequestBase<?>> SENT = Collections.synchronizedList(new ArrayList<RequestBase<?>>());

	private static RMConnectCenter instance;
	private String apiKey;
	private String sessionKey;
	private int logins;

	public static synchronized RMConnectCenter getInstance(Context context) {
		if (instance == null) {
			instance = new RMConnectCenter();
		}
		return instance;
	}

	public void setClientInfo(String apiKey, String secretKey, String appId) {
		this.apiKey = apiKey;
	}

	public void initFromLauncher(Activity activity) {
	}

	public boolean hasLogin() {
		return sessionKey != null;
	}

	public void login(Activity activity) {
		sessionKey = apiKey + "-session-" + (++logins);
	}

	public void logout(Context context) {
		sessionKey = null;
	}

	/** Nothing to finish: login completes without another activity. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public <T> void request(RequestBase<T> request, ResponseListener<T> listener) {
		if (!hasLogin()) {
			listener.onRRException(new RRException("not logged in"));
			return;
		}
		SENT.add(request);
		listener.onComplete(request.answer());
	}
}
