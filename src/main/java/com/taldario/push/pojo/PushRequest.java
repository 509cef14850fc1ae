/*
 * Parses the PUSH body into an id-to-content map that getMap exposes, and holds the UTF-8 URL
 * encode and decode used by the other message types.
 */
package com.taldario.push.pojo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Messages pushed to this device: message id to content ("title|url").
 * On the wire: "PUSH id=content&amp;id=content", keys and values URL-encoded (UTF-8).
 */
public class PushRequest {
	private final HashMap<String, String> map = new HashMap<String, String>();

	public static PushRequest parse(String body) {
		PushRequest req = new PushRequest();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// Only the first '=' splits, so "a=b=c" gives key a and value "b=c". A pair with no
			// '=' or an empty key is skipped, and a repeated key overwrites the earlier value.
			if (eq > 0)
				req.map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
		return req;
	}

	public HashMap<String, String> getMap() {
		return map;
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
