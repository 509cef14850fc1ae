/*
 * Request codes for Alipay actions, counted up from BASE_ID: pay is 1, install check is 2.
 */
package com.taldario.android.alipay;

public final class AlixId {

	public static final int BASE_ID = 0;
	/** 支付 */
	public static final int RQF_PAY = BASE_ID + 1;
	/** 安装检测 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;

}
