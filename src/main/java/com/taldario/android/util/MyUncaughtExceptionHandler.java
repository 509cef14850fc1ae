/*
 * Uncaught-exception handler that prints the stack trace and message, then calls DdUtil.exit with
 * the stored Activity.
 */
package com.taldario.android.util;

import android.app.Activity;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	Activity mthis;
 
	public MyUncaughtExceptionHandler(Activity act) {
		mthis = act;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// String concatenation prints "null" when the throwable has no message.
		System.out.println("捕获到了异常:"+ex.getMessage());
		// 出现未捕获异常时退出程序
		DdUtil.exit(mthis);
	}

}
