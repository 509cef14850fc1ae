package com.taldario.push.listener;

import com.taldario.push.pojo.PushFinish;
import com.taldario.push.pojo.PushRequest;

/**
 * Told by KeyoClient of each message the push server sends.
 */
public interface IPushListener {
	/** New messages arrived (message id to content). */
	void receivePushRequest(PushRequest req);

	/** The server is done with these message ids. */
	void receivePushFinish(PushFinish finish);
}
