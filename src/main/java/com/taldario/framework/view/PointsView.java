/*
 * Draws a bubble bitmap with a text label at the public x and y; callers set x, y, text and
 * screenHeight and then redraw.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.DefaultlogoActivity;

public class PointsView extends View {
	Paint paint;
	public float x,y;
	public String text="111";
	public float screenHeight; 
	Bitmap bitMap;
	
	public PointsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitMap=BitmapFactory.decodeResource(context.getResources(), R.drawable.paopao_new);
		paint=new Paint();
		paint.setColor(0xffcc0000);
		if(DefaultlogoActivity.displaysMetrics!=null){
			// Text size is 70 when DefaultlogoActivity's metrics report a width of at least 1080
			// pixels, and 26 otherwise or when no metrics are set.
			if(DefaultlogoActivity.displaysMetrics.widthPixels>=1080){
				paint.setTextSize(70);
			}else{
				paint.setTextSize(26);
			}
		}else{
			paint.setTextSize(26);	
		}
		paint.setStyle(Paint.Style.FILL);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitMap, x, y, paint);
		// The baseline sits screenHeight/18 below the bitmap top, e.g. 100 pixels for 1800; with
		// screenHeight left at 0 it sits on the top edge.
		canvas.drawText(text, x+3, y+screenHeight/18, paint);
	}

	
	

}
