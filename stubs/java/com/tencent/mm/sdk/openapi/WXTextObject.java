/* Stand-in for the old WeChat open SDK: a text message's content. */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
