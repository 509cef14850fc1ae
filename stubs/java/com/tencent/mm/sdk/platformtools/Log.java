/* Stand-in for the old WeChat open SDK: its log helper, writing to Android's log. */
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
