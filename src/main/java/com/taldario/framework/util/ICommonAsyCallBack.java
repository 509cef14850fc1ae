/*
 * Single-method callback that passes a String result back to its caller.
 */
package com.taldario.framework.util;

public interface ICommonAsyCallBack {
	abstract void getCallBack(String str);
}
