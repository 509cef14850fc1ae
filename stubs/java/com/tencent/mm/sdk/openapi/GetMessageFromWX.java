/* Stand-in for the old WeChat open SDK: answering WeChat's request for a message. */
package com.tencent.mm.sdk.openapi;

public class GetMessageFromWX {
	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
