/*
 * Draws a grey dashed rectangle inside a LinearLayout, inset from each edge by space pixels, with
 * the top edge pushed 15 pixels lower and the bottom edge 5 pixels lower.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.taldario.android.util.DdUtil;

public class DashedLine extends LinearLayout {
	Context mthis;
	int w;
	int h;
	/**
	 * Inset in pixels; with a 200-pixel-high view the top edge sits at 30 and the bottom at 190.
	 */
	int space=15;
	public DashedLine(Context context, AttributeSet attrs) {
		super(context,attrs);
		mthis=context;
		w=DdUtil.screenWidth;
		h=DdUtil.screenHeight;
		// A layout without a background skips onDraw unless told otherwise.
		setWillNotDraw(false);
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff7e7e7e);
		paint.setStrokeWidth(3);
		Path path=new Path();
		// Dashes and gaps are each 6 pixels long, with the pattern shifted by 2.
		PathEffect effects = new DashPathEffect(new float[] { 6, 6, 6, 6},2);
		paint.setPathEffect(effects);
		Log.v("h:+w:",h+":"+w);
		// Four separate segments are drawn: top, right, left, then bottom edge.
		path.moveTo(space,space+15);
		path.lineTo(getWidth()-space,space+15);
		path.moveTo(getWidth()-space,space+15);
		path.lineTo(getWidth()-space,getHeight()-space+5);
		path.moveTo(space,space+15);
		path.lineTo(space,getHeight()-space+5);
		path.moveTo(space,getHeight()-space+5);
		path.lineTo(getWidth()-space,getHeight()-space+5);
		canvas.drawPath(path, paint);
	}
}
