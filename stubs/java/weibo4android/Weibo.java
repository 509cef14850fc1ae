/* Stand-in for the old Sina Weibo Java SDK (weibo4android), which no registry serves: no network; a
 * status update is recorded in POSTED, where a test can read it, and succeeds when a token is set;
 * OAuth 1.0a tokens are issued at once. */
package weibo4android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Weibo {
	public static String CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";

	/** Every status posted, as "token: text". */
	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

	private String token;

	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	public void updateStatus(String status) throws WeiboException {
		if (token == null || token.length() == 0) {
			throw new WeiboException("not authorised");
		}
		if (status == null || status.trim().length() == 0) {
			throw new WeiboException("{\"error\":\"40012: empty status\"}");
		}
		POSTED.add(token + ": " + status);
	}

	/** Posts status with a picture: recorded like a text status, with the picture's name. */
	public void uploadStatus(String status, java.io.File picture) throws WeiboException {
		updateStatus(status + (picture == null ? "" : " [" + picture.getName() + "]"));
	}

	/** OAuth 1.0a: a request token pair {token, secret}, issued at once (no web page, no network). */
	public String[] getOAuthRequestToken(String callbackUrl) {
		int n = POSTED.size() + 1;
		return new String[] { "request-" + n + "-" + System.nanoTime(), "secret-" + n };
	}

	/** OAuth 1.0a: trades an authorised request token for an access token pair, at once. */
	public String[] getOAuthAccessToken(String token, String tokenSecret, String verifier) throws WeiboException {
		if (token == null || token.length() == 0) {
			throw new WeiboException("no request token");
		}
		return new String[] { "access-" + token, "access-" + tokenSecret };
	}
}
