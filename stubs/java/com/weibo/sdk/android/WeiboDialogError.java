/* Stand-in for the Sina Weibo OAuth2 Android SDK: the error of the authorisation dialog. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
