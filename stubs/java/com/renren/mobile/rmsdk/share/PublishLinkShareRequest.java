/* Stand-in for the Renren mobile SDK: a request to share a link. Nothing reads its parts back, so
 * the link, title, comment, thumbnail and description it is given are not kept. */
package com.renren.mobile.rmsdk.share;

import com.renren.mobile.rmsdk.core.base.RequestBase;

public class PublishLinkShareRequest extends RequestBase<PublishLinkShareResponse> {
	public PublishLinkShareRequest(String url, String title) {
	}

	public void setComment(String comment) {
	}

	public void setThumbUrl(String thumbUrl) {
	}

	public void setDesc(String desc) {
	}

	@Override
	public PublishLinkShareResponse answer() {
		return new PublishLinkShareResponse();
	}
}
