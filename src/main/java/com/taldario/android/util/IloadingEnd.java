/*
 * Completion callback with two overloads, one carrying a Bitmap, one without.
 */
package com.taldario.android.util;

import android.graphics.Bitmap;

public interface IloadingEnd {
	/** 加载图片完毕后反馈的Bitmap */
	public void loadingEnd(Bitmap bitmap);
	
	public void loadingEnd();
}
