/*
 * Animates a line bitmap sliding back and forth across the screen inside a frame of four corner
 * bitmaps, with two text bitmaps on top. Each onDraw clears the canvas, draws the line on a canvas
 * rotated by 90 degrees, places the corners with Camera-built matrices, moves starty by 15 pixels
 * and calls invalidate(), so drawing repeats frame after frame.
 */
package com.taldario.framework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.taldario.android.privilege.R;
import com.taldario.android.util.DdUtil;

import java.util.Random;

public class MoveLine extends View implements SurfaceHolder.Callback,Runnable{
	private SurfaceHolder sfh;
	float step=460;
	private Thread th;
	Paint paint,paint_txt;
	Bitmap coner;
	Bitmap tow_code_line;
	int height;
	Bitmap text1;
	Bitmap text2;
	float startx;
	float starty;
	int width;
	Activity mthis;
	Camera camera ;
	boolean isunder=false;
	Random random;
	public MoveLine(Context context,AttributeSet attrs){
		super(context,attrs);
		// The context is cast to Activity, so inflating this view with any other Context throws
		// ClassCastException.
		mthis=(Activity)context;
		DdUtil.displayWidth(mthis);
		height=DdUtil.screenHeight;
		width=DdUtil.screenWidth;
		step=width+100;
		paint=new Paint();
		paint_txt=new Paint();
		paint_txt.setColor(Color.WHITE);
		paint_txt.setTextSize(28);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);// 消除锯齿 
		paint.setStyle(Paint.Style.STROKE);//空心效果 
		paint.setStrokeWidth((float) 2);//设置空心边框宽度 
		// Under the 90-degree rotation a drawn y of -n lands n pixels from the left, so the line
		// starts at width/4.
		starty=-width/4;
		random=new Random(30);
		camera=new Camera();
		text1=BitmapFactory.decodeResource(this.getResources(),R.drawable.text1);
		text2=BitmapFactory.decodeResource(this.getResources(),R.drawable.text2);
		
		th=new Thread(this);
		coner=BitmapFactory.decodeResource(this.getResources(), R.drawable.coner);
		tow_code_line=BitmapFactory.decodeResource(this.getResources(), R.drawable.tow_code_line);
		reDraw();
	} 
	boolean first=true;
	public void reDraw(){
		if(first){
			first=false;
			final Handler mHandler = new Handler();
			new Thread(new Runnable() {					
				@Override 
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							
						}
					});
				}
			}).start();
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		
		canvas.save();
		canvas.rotate(90);
		canvas.drawBitmap(tow_code_line, startx,starty, paint);
		canvas.restore();
		// Top-left corner; the other three use the same inset of width/4-60 horizontally and
		// height/10 vertically from the matching sides.
		canvas.drawBitmap(coner, width/4-60,height/10, paint);
		canvas.save();
		camera.save();
		// A Z rotation turns this copy for the bottom-left corner.
		camera.rotateZ(90);
		Matrix mMatrix = new Matrix();
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width/4-60, height-height/10);
		canvas.drawBitmap(coner, mMatrix, paint);
		camera.restore();
		
		mMatrix.reset();
		camera.save();
		// Rotating 180 degrees about both X and Y turns the corner half a turn for the
		// bottom-right.
		camera.rotateX(180);
		camera.rotateY(180);
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width-width/4+60, height-height/10);
		canvas.drawBitmap(coner, mMatrix, paint);
		
		mMatrix.reset();
		camera.restore();
		
		camera.save();		
		// A 180-degree Y rotation mirrors the corner left to right for the top-right.
		camera.rotateY(180);
		camera.getMatrix(mMatrix);
		mMatrix.postTranslate(width-width/4+60,height/10);
		canvas.drawBitmap(coner, mMatrix, paint);
		mMatrix.reset();
		camera.restore();
		canvas.drawBitmap(text1, width/8, 120, paint);
		canvas.drawBitmap(text2, width-width/7, 80, paint);
		
		canvas.restore();
		
		// starty falls by 15 per frame until it passes -(width-width/5), then isunder flips and it
		// climbs back until it is above -width/4. With width 720 it swings between -585 and -165,
		// so the line moves between about 165 and 585 pixels from the left.
		if(starty>-(width-width/5)&&!isunder){
			starty-=15;
			
		}else{
			isunder=true; 
		}
		if(starty<=-width/4&&isunder){
			starty+=15;
		}else{
			isunder=false;
		}
		super.onDraw(canvas);
		// Requesting another draw from inside onDraw keeps the animation running; its speed
		// follows the frame rate.
		invalidate();
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		 
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) { 
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		 
		
	}

	@Override
	public void run() {
	}

}
