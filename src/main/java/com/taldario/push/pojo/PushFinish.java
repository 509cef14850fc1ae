package com.taldario.push.pojo;

import java.util.HashSet;
import java.util.Set;

/**
 * The server is done with these messages, so the device may forget them.
 * On the wire: "FINISH id,id", ids URL-encoded.
 */
public class PushFinish {
	private final Set<String> messageIds = new HashSet<String>();

	public static PushFinish parse(String body) {
		PushFinish finish = new PushFinish();
		for (String id : body.split(","))
			if (id.length() > 0)
				finish.messageIds.add(PushRequest.decode(id));
		return finish;
	}

	public Set<String> getMessageIds() {
		return messageIds;
	}
}
