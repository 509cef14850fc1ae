package com.taldario.android.locationa;

/**
 * @Description: 获取真实地址返回
 */
public interface OnGetRealAddressListener
{
	/**
	 * 返回实际地址
	 *
	 * @param myLocation
	 */
	void onGetRealAddress( MyLocation myLocation );
}
