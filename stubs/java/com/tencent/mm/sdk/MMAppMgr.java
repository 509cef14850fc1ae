/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves: its app-state
 * helper; activate does nothing, since nothing in the stand-ins asks whether the app is active. */
package com.tencent.mm.sdk;

public class MMAppMgr {
	public static void activate(boolean isActive) {
	}
}
