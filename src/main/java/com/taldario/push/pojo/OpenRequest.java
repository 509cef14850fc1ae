package com.taldario.push.pojo;

import java.util.Set;

/**
 * Tells the push server that this device opened the given messages.
 * On the wire: "OPEN &lt;deviceKey&gt; &lt;id,id,...&gt;", ids URL-encoded.
 */
public class OpenRequest {
	private final String deviceKey;
	private final Set<String> messageIds;

	public OpenRequest(String deviceKey, Set<String> messageIds) {
		this.deviceKey = deviceKey;
		this.messageIds = messageIds;
	}

	public String toLine() {
		StringBuilder sb = new StringBuilder();
		for (String id : messageIds) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(PushRequest.encode(id));
		}
		return "OPEN " + PushRequest.encode(deviceKey) + " " + sb;
	}
}
