package com.taldario.push.listener;

/**
 * Told by KeyoClient when its connection to the push server opens or closes.
 */
public interface IConnectionListener {
	void connected();

	void disconnected();
}
