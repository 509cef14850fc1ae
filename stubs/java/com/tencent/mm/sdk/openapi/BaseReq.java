/* Stand-in for the old WeChat open SDK: what every request carries. */
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
