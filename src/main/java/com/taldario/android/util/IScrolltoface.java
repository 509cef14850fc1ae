/*
 * Single-method callback interface; implementers receive an int screen index.
 */
package com.taldario.android.util;

public interface IScrolltoface {
	/** 执行弹回动作后的回调函数，参数为滚动后屏幕序号*/
	public void scrollerBack(int screenIndex);
	
}
