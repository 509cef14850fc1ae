/*
 * ImageView subclass adding only the constructor used for XML inflation.
 */
package com.taldario.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView{
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
