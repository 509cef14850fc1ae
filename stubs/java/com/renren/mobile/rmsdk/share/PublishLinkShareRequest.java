/* Stand-in for the Renren mobile SDK: a request to share a link. */
package com.renren.mobile.rmsdk.share;

import com.renren.mobile.rmsdk.core.base.RequestBase;

/**
 * Keeps a link share's fields for callers to read back; answer() makes a new, empty response,
 * which RMConnectCenter hands to onComplete once sent.
 */
public class PublishLinkShareRequest extends RequestBase<PublishLinkShareResponse> {
	private final String url;
	private final String title;
	private String comment;
	private String thumbUrl;
	private String desc;

	public PublishLinkShareRequest(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getComment() {
		return comment;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public PublishLinkShareResponse answer() {
		return new PublishLinkShareResponse();
	}
}
