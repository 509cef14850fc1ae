/*
 * Calls MyFriendsAPI.idollist_s with a token set on OAuthV2 and checks two things: the JSON reply
 * has an empty info array under data, and the last recorded request URL carries the token and the
 * four parameters in order. A second case expects an exception when no token is set.
 */
package com.taldario.framework.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.weibo.api.RequestAPI;
import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;
import org.junit.Test;

/** The friends list that the app asks of the Tencent Weibo stand-in: sent with the token, and empty. */
public class MyFriendsAPITest {

	@Test
	public void idolListIsSentWithTheTokenAndComesBackEmpty() throws Exception {
		OAuthV2 oauth = new OAuthV2();
		oauth.setAccessToken("t-1");

		String json = new MyFriendsAPI("2.a").idollist_s(oauth, "json", "200", "0", "0");

		assertEquals(0, new JSONObject(json).getJSONObject("data").getJSONArray("info").length());
		// REQUESTS accumulates across calls, so its last entry is the request this call made.
		String sent = RequestAPI.REQUESTS.get(RequestAPI.REQUESTS.size() - 1);
		assertTrue(sent, sent.endsWith("/friends/idollist_s?access_token=t-1&format=json&reqnum=200&startindex=0&install=0"));
	}

	/**
	 * Any Exception subtype satisfies the expectation.
	 */
	@Test(expected = Exception.class)
	public void withoutATokenTheRequestFails() throws Exception {
		new MyFriendsAPI("2.a").idollist_s(new OAuthV2(), "json", "200", "0", "0");
	}
}
