package com.taldario.android.locationa;

/**
 * @Description: 定位回调
 */
public interface OnGetLocationListener
{
	/**
	 * 定位返回
	 *
	 * @param myLocation
	 */
	void onGetLocation( MyLocation myLocation );
}
