package com.taldario.android.locationa;

/**
 * Told once, when the location handler gets its first position.
 */
public interface OnFirstGetLocationListener {
	void onGetLocation(MyLocation myLocation);
}
