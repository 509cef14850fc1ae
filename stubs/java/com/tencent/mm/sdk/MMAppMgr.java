/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: its app-state
 * helper; it only remembers whether the app said it is active. */
package com.tencent.mm.sdk;

public class MMAppMgr {
	private static volatile boolean active;

	public static void activate(boolean isActive) {
		active = isActive;
	}
}
