/*
 * Keeps the Alipay secure payment server address as one constant.
 */
package com.taldario.android.alipay;

public class Constant {
	/* 服务器地址 */
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
