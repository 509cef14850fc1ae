/*
 * Makes the grid measure its height from all of its rows instead of the height its parent offers,
 * by replacing the height spec before measuring.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    
	public MyGridView(Context context) {  
	    super(context);  
	}  
	
	
	public MyGridView(Context context, AttributeSet attrs) {  
	    super(context, attrs);  
	}  
	
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {  
	    super(context, attrs, defStyle);  
	}  
	  
	// Let the grid take its full height so it can sit inside a scrolling container
	@Override  
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	  
	    // MeasureSpec packs the mode into the top two bits, so the size is shifted right by two to
	    // fit; AT_MOST with this huge bound lets GridView report its full row height.
	    int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2  
	            , View.MeasureSpec.AT_MOST);  
	    super.onMeasure(widthMeasureSpec, expandSpec);  
	  
	}  

}
