/* Stand-in for the Tencent Weibo SDK: the signed GET behind its APIs, with no network. A request is
 * recorded in REQUESTS, where a test can read it; with a token a GET answers an empty list and a
 * POST answers success. */
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.utils.QArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestAPI {
	/** Every request, as "url?name=value&..." with the access token. */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

	public String getResource(String url, QArrayList params, OAuth oauth) throws Exception {
		String token = oauth instanceof OAuthV2 ? ((OAuthV2) oauth).getAccessToken() : null;
		if (token == null || token.length() == 0) {
			throw new Exception("not authorised");
		}
		StringBuilder sent = new StringBuilder(url).append("?access_token=").append(token);
		for (int i = 0; i < params.size(); i++) {
			sent.append('&').append(params.get(i).getName()).append('=').append(params.get(i).getValue());
		}
		REQUESTS.add(sent.toString());
		return "{\"ret\":0,\"data\":{\"info\":[]}}";
	}

	/** A signed POST (a new post): recorded like a GET; with a token it answers success. */
	public String postContent(String url, QArrayList params, OAuth oauth) throws Exception {
		getResource(url, params, oauth);
		return "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0,\"data\":{\"id\":\"" + REQUESTS.size() + "\"}}";
	}
}
