/*
 * Callback contract: a no-argument notification and a boolean-returning Bitmap and ImageView hook.
 */
package com.taldario.android.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface INetCallBack {
	public void NetCallBack();
	
	public boolean createReflectedImages(Bitmap icon, ImageView img);
}
