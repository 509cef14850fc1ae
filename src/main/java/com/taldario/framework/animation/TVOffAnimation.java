/*
 * Shrinks a view like a television switching off: first squashed vertically to a thin line, then
 * narrowed to nothing, over 500 ms, after which the view is hidden.
 */
package com.taldario.framework.animation;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TVOffAnimation extends Animation {  
    View view;  
    private int halfHeight;  
    private int halfWidth;  
      
    public TVOffAnimation(View view){  
        this.view=view;  
    }  
    @Override   
    protected void applyTransformation(float interpolatedTime,   
            Transformation t) {  
        final Matrix matrix = t.getMatrix();  
        // Until 0.8 the height falls toward 1% while the width widens; at t=0.8 the scales are 1.5
        // and 0.01, about the top centre.
        if(interpolatedTime<0.8){  
            matrix.preScale(1+0.625f*(interpolatedTime), 1-(interpolatedTime)/0.8f+0.01f,halfWidth,0);
        }else{  
            // The width continues from 1.5 at t=0.8 down to 0 at t=1.
            matrix.preScale((7.5f)*(1-interpolatedTime), 0.01f,halfWidth,0);
        }
        if(interpolatedTime>=1){
            view.setVisibility(View.GONE);  
        }
    }  
    @Override  
    public void initialize(int width, int height, int parentWidth,  
            int parentHeight) {  
        super.initialize(width, height, parentWidth, parentHeight);  
        setDuration(500);//设置动画的过渡时间  
        setFillAfter(true);  
        halfWidth=width/2;  
        halfHeight=height/2;  
        setInterpolator(new AccelerateDecelerateInterpolator());  
    }  
}
