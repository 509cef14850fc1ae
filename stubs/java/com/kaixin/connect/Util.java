/* Stand-in for the Kaixin connect SDK: its HTTP helper, with no network. A call is recorded in CALLS,
 * where a test can read it; a POST (a record) answers {"rid":n}, a GET (a list of friends) answers an
 * empty list; without an access_token either answers an error. */
package com.kaixin.connect;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Util {
	public static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

	public static class Call {
		public final String url;
		public final String method;
		public final Bundle params;

		Call(String url, String method, Bundle params) {
			this.url = url;
			this.method = method;
			this.params = params;
		}
	}

	public static String openUrl(Context context, String url, String method, Bundle params, Object extra) {
		Bundle copy = params == null ? new Bundle() : new Bundle(params);
		String token = copy.getString("access_token");
		if (token == null || token.length() == 0) {
			return "{\"error\":\"no access_token\"}";
		}
		int n;
		synchronized (CALLS) {
			CALLS.add(new Call(url, method, copy));
			n = CALLS.size();
		}
		if ("POST".equalsIgnoreCase(method)) {
			return "{\"rid\":" + n + "}";
		}
		return "{\"users\":[]}";
	}
}
