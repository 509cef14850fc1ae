/*
 * Gallery subclass whose fling handling returns false, so a fling adds no momentum scrolling.
 */
package com.taldario.android.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallyDetail extends Gallery {

	float x = 0;
	int count = 0;
	Activity context;
	boolean isFirst;

	public MyGallyDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires an Activity; constructing with any other Context throws
		// ClassCastException.
		this.context = (Activity) context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;// 不让Gallery滚动效果产生惯性
	}

}
