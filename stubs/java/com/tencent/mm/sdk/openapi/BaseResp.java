/* Stand-in for the old WeChat open SDK: what every answer carries. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String transaction;

	public static class ErrCode {
		public static final int ERR_OK = 0;
	}
}
