/* Stand-in for the Sina Weibo OAuth2 Android SDK: the exception a failed call reports. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
