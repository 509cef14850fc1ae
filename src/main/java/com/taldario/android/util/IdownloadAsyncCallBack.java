/*
 * Callback through which an asynchronous image load hands back the loaded bitmap together with its
 * target ImageView.
 */
package com.taldario.android.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface IdownloadAsyncCallBack {

		/**
		* 回调方法，获得加载完成时的图片
		*
		* @param bitmap
		* @param imageView
		*/
		public void getCallBackImage(Bitmap bitmap, ImageView imageView);
	}
