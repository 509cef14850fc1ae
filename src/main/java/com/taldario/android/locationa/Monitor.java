package com.taldario.android.locationa;

/**
 * Shows the location handler's progress messages (set with LocationHandler.setOutputMonitor).
 */
public interface Monitor {
	void showMessage(String message);
}
