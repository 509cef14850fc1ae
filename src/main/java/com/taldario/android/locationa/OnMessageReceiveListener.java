package com.taldario.android.locationa;

/**
 * Told of each message the location handler reports.
 */
public interface OnMessageReceiveListener {
	void onMessageReceive(String message);
}
