/*
 * Callback that MyScrollView calls when a press starts on it.
 */
package com.taldario.android.widget;

public interface OnScrolling {
	public void isScrolling();
}
