/*
 * A ScrollView that declines to intercept a gesture once its horizontal travel exceeds its
 * vertical travel, leaving horizontal swipes to its children, and otherwise defers to ScrollView
 * interception.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView{

	/**
	 * Running per-gesture travel totals and the last touch point, reset on each ACTION_DOWN.
	 */
	private float xDistance, yDistance, xLast, yLast; 
	/**
	 * 自定义View，对滑动事件告诉父View，不是本组件在抢占滑动事件
	 */
	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 @Override
     public boolean onInterceptTouchEvent(MotionEvent ev) {
		 	switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	                xDistance = yDistance = 0f;
	                xLast = ev.getX();
	                yLast = ev.getY();
	                break;
	        case MotionEvent.ACTION_MOVE:
	                final float curX = ev.getX();
	                final float curY = ev.getY();

	                // Travel adds up, so moves of (10, 2) then (5, 4) give xDistance 15 and
	                // yDistance 6, and the second move returns false.
	                xDistance += Math.abs(curX - xLast);
	                yDistance += Math.abs(curY - yLast);
	                xLast = curX;
	                yLast = curY;

	                // Ties fall through to the ScrollView's own interception.
	                if(xDistance > yDistance){
	                        return false;
	                }
	        }

	        return super.onInterceptTouchEvent(ev); 		 
	}
	
 
}
