/* Stand-in for the old Sina Weibo Java SDK (weibo4android), which no registry serves: no network; a
 * status update is recorded in POSTED, where a test can read it, and succeeds when a token is set. */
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
}
