/*
 * Slides this LinearLayout's content horizontally, reversing direction on each beginScroll call; a
 * one-second Scroller animation is applied frame by frame in computeScroll.
 */
package com.taldario.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class MyViewGroup extends LinearLayout {
	private boolean forward = true;
	 Scroller mScroller = null; 
	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
mScroller =new  Scroller(context);
	}

	public void beginScroll(int x, int y, int dx, int dy, int flag) {
		
		// The first call sees forward true and scrolls by -dx; the next call scrolls by +dx, and
		// so on.
		if (!forward) {
			mScroller.startScroll(x, y, dx, 0,
					1000);
			forward = true;
		} else {
			mScroller.startScroll(x, y, -dx, 0,
					1000);
			forward = false;
		}

		invalidate();
	}
	public void computeScroll() {
		 // This is true while the animation runs; postInvalidate requests another frame, which
		 // calls this again.
		 if (mScroller.computeScrollOffset()) {    
		 scrollTo(mScroller.getCurrX(), 0);   
		 postInvalidate();
		 }    
		}    
	
	
}
