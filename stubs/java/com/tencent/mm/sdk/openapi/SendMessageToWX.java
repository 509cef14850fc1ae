/* Stand-in for the old WeChat open SDK: sending a message to WeChat. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
	}
}
