/*
 * A plain View whose only added step is saving the canvas state before the default View drawing
 * runs.
 */
package com.taldario.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MovePoiListView extends View {  
  
    public MovePoiListView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        canvas.save();
        super.onDraw(canvas);
    }  
  
  
}
