/*
 * Draws a row of five equal-sized bitmaps as a rating control and lets the user pick a count by
 * tapping or dragging. onMeasure and onLayout size each image from the view's width and height,
 * and onLayout also loads the selected and unselected bitmaps and finds the enclosing ScrollView.
 * onDraw paints images 0 through touchingView as selected. Touches change touchingView only while
 * a listener is registered, and the listener hears the result on release or cancel.
 */
package com.taldario.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.taldario.android.privilege.R;

public class CustomRatingBar extends View {

    /**
     * Horizontal gap in pixels between images; it stays 0 unless onLayout finds the images would
     * be taller than the view, and then it becomes 2.
     */
    private int widthSpace=0;
    private int heightspace;
    private int imagewidth;
    private Bitmap select;
    private Bitmap unSelect;
    /**
     * Zero-based index of the last selected image, with -1 meaning none; since onDraw tests i <=
     * touchingView, any value of 4 or more fills all five.
     */
    private int touchingView = -1;
    private RectF mRectf = new RectF();// 裁剪框
    /**
     * Coordinates of the previous handled event, so ACTION_MOVE compares each step with the one
     * before it, not with the down position.
     */
    float oldx;
    float oldy;
    private ScrollView s;

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 获得星星的个数
     */
    public int getstarNum() {
        // A touch past the fifth image can give an index of 5 or more, so it is clamped here and
        // the count never exceeds 5; an index of -1 gives 0.
        if (touchingView >= 5) {
            touchingView = 4;
        }
        return touchingView + 1;
    }

    /*
     * 设置星星的个数
     */
    public void setstarNum(int starNum) {
        touchingView = starNum - 1;
        invalidate();
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 5; i++) {
            mRectf.top = heightspace;
            mRectf.left = getPaddingLeft() + (imagewidth + widthSpace) * i;
            mRectf.right = mRectf.left + imagewidth;
            mRectf.bottom = mRectf.top + imagewidth;
            if (i <= touchingView) {
                canvas.drawBitmap(select, null, mRectf, null);
            } else {
                canvas.drawBitmap(unSelect, null, mRectf, null);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The image size here is a tenth of the inner width. At 420 px wide with no padding and
    	// 100 px offered, imagewidth is 42 and the height shrinks to 42; with only 30 px offered,
    	// the width becomes 30*5 = 150.
    	int sizewidth= MeasureSpec.getSize(widthMeasureSpec);
        imagewidth=(sizewidth-getPaddingLeft()-getPaddingRight())/10;
        int sizeheight=MeasureSpec.getSize(heightMeasureSpec);
        if(sizeheight<imagewidth){
        	sizewidth=sizeheight*5+getPaddingLeft()+getPaddingRight();
        }else{
        	sizeheight=imagewidth;
        }
        setMeasuredDimension(sizewidth, sizeheight); 
    };
    
    /*
     * (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width=getWidth();
        int height= getHeight();
        super.onLayout(changed, left, top, right, bottom);
        // This recomputes the size from the final bounds as a fifth of the inner width. At 420x42
        // that is 84, which exceeds the height, so the images become 42 square with a 2 px gap. At
        // 200x100 they stay 40, and heightspace is (100-40)>>1 = 30, because subtraction binds
        // before the shift.
        imagewidth=(width-getPaddingLeft()-getPaddingRight())/5;
        if(imagewidth>height){
        	imagewidth=height;
            widthSpace=2;
        }else{
        	heightspace=height-imagewidth >>1;
        }
        // Walks six parents up and casts, so layout throws unless a ScrollView sits at exactly
        // that depth.
        s=(ScrollView)getParent().getParent().getParent().getParent().getParent().getParent();
        select = BitmapFactory.decodeResource(getResources(), R.drawable.hand_ch);
        unSelect = BitmapFactory.decodeResource(getResources(), R.drawable.hand);  
    };
    
    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the event is not consumed, so the bar ignores all touches.
        if (myOnDataChange != null) {
        	int tempView = -1;
            float x = event.getX();
            float y= event.getY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// The star index comes from truncated division. For example, x 130 past the left
            	// padding with a step of 42 selects index 3.
            	tempView = (int) (Math.max(0f, x - getPaddingLeft()) / (imagewidth + widthSpace));
                invalidate();
                touchingView = tempView;
                break;
            case MotionEvent.ACTION_MOVE:
            	tempView = (int) (Math.max(0f, x - getPaddingLeft()) / (imagewidth + widthSpace));
            	// The delta magnitudes are compared. When this holds, the ScrollView is
            	// stopped from intercepting, so a drag across the stars does not scroll the page.
            	if(Math.abs(y-oldy) < Math.abs(x-oldx)){
            		s.requestDisallowInterceptTouchEvent(true);
            	}else{
            		s.requestDisallowInterceptTouchEvent(false);
            	}
                break;
            case MotionEvent.ACTION_UP:
            	// Release and cancel only notify; tempView stays -1, so the selection is not
            	// changed below.
            	myOnDataChange.setDate(this);
            	break;
            case MotionEvent.ACTION_CANCEL:
            	myOnDataChange.setDate(this);
            	break;
            default:
                break;
            }
            /*
             * 当手指移动位置超过一个图片
             */
            if (tempView != -1 && tempView != touchingView) {
                invalidate();
                touchingView = tempView;
            }
            oldx=x;
            oldy=y;
            return true;
        } else {
            return false;
        }
    }
    OnDataChange myOnDataChange;

    public OnDataChange getOnDataChange() {
        return myOnDataChange;
    }

    public void setOnDataChange(OnDataChange mOnDataChange) {
        this.myOnDataChange = mOnDataChange;
    }

    public interface OnDataChange {
        public void setDate(CustomRatingBar rating);
    }
}
