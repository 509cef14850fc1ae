/*
 * Lays out a fixed number of inflated image cells in a horizontal row separated by a gap, and
 * pages between them by scrolling the view's content. On the first pass with children, onMeasure
 * derives the cell width, the gap and the first cell's left offset from the first child and the
 * screen width, and onLayout places children using those values. Touch drags scroll the row
 * directly, and on release a VelocityTracker reading picks the neighbouring or current cell.
 * snapToScreen animates to that cell through the Scroller, which computeScroll advances frame by
 * frame. mCurScreen is the cell index shared by measuring, touch handling and snapping.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.taldario.android.preferences.Preferences;
import com.taldario.android.privilege.R;
import com.taldario.framework.listener.OnViewChangeListener;

/**
 * <p>此类为滑动切图类</p>
 * <p>因为在滑动切图的时候，我们不能够使得一点滑动就直接滑过好几个页面，所以记录了一个mCurScreen的量来记录当前所在屏
 * 对于如何抉择达到加速的时候会滑到下一个集，调用了一个辅助监测类VelocityTracker，如果达到了一个加速值则滑到下一个集，否则滑到当前集</p>
 */
public class ImageSwitchLayout extends LinearLayout
{
	/**
	 * Gap in pixels between cells; the first measure pass with children may replace it.
	 */
	private  int gap_size = 60; //间隔
	private int screenWidth = 0;
	private int cellWidth = 0;
	private int childLeft = 0;
	/**
	 * Left offset of the first cell, saved by onMeasure so each layout pass restarts from the same
	 * position.
	 */
	private int orgChildLeft = 0;
	/**
	 * Stays 0 until a measure pass with children has computed cellWidth and gap_size, then becomes
	 * 1 so those values are not recomputed.
	 */
	private int flag = 0;
	
    private Scroller scroller;  			   //判断滚动
    private VelocityTracker tracker; 		   //判断滚动速度

    /**
     * Index of the cell snapped to; the matching scroll position is (cellWidth + gap_size) *
     * mCurScreen.
     */
    private int mCurScreen;
    private float mLastMotionX;
    private OnViewChangeListener onViewChangeListener;
	private Context context;

    /**
     * Fling threshold in pixels per second, matching the computeCurrentVelocity(1000) units.
     */
    private static final int SNAP_VELOCITY = 600;
    
    public ImageSwitchLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init(context);
    }
    
    public ImageSwitchLayout(Context context)
    {
        super(context);
        this.context = context;
        init(context);
    }
    /**
     * 是否达到移动的状态，如果允许移动，就返回true
     * @param delatX
     */
    private boolean canMove(int delatX)
    {
    	// A positive delta means the finger moved left and the content scrolls right; this refuses
    	// dragging before the first cell.
    	if (getScrollX() <= 0 && delatX < 0)
    	{
            return false;
        }
    	// Refuses dragging past the last cell: with 3 cells of width 400 and gap 40 the limit is
    	// scrollX 880.
    	if (getScrollX() >= (getChildCount() - 1) * (cellWidth + gap_size) && delatX >= 0)
        {
            return false;
        }
    	
		return true;    	
    }

    /**
     * 初始化
     * @param context
     */
    private void init(Context context)
    {
        mCurScreen = 0;
        this.scroller = new Scroller(context);
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        // One child is inflated per count taken from Preferences.
        int len = Preferences.IMAGE_SWITCH_SIZE;
        // With scale 1 this only rounds, so 60 stays 60.
        gap_size = px2dip(gap_size,1);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < len; ++i)
        {
            View view = inflater.inflate(R.layout.comment_image, null);

            addView(view);
        }
    }

	public static int px2dip(float pxValue, float scale) 
	{
		// Adding 0.5 before truncating rounds positive values to the nearest integer: 61 / 1.5 =
		// 40.67, plus 0.5 gives 41.
		return (int) (pxValue / scale + 0.5f);
	}
    
    /**
     * 滚动回当前所在的屏
     */
    private void snapToDestination()
    {
    	snapToScreen(mCurScreen);
    }

    @Override
    public void computeScroll()
    {
        // Returns true while an animation started by snapToScreen runs; each frame scrolls to the
        // interpolated position and requests another redraw until it finishes.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            // Children marked GONE get no position and add no gap.
            childLeft = orgChildLeft;
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                final View childView = getChildAt(i);
                if (childView.getVisibility() != View.GONE)
                {
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight());
                    childLeft += childWidth + gap_size;
                }
            }
        }
        System.out.println("---------布局完成-------" );
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; ++i)
        {
        	View view = getChildAt(i);
        	// Each child is measured with the parent's own specs.
        	view.measure(widthMeasureSpec, heightMeasureSpec);
        }
        // A single cell gets a gap equal to the margin that centres it: screen 1080 and cell 600
        // give gap 240 and left 240.
        if(count == 1 && flag == 0)
        {
        	cellWidth = getChildAt(0).getMeasuredWidth();
        	if(cellWidth  >= screenWidth)
        	{
        		gap_size = 0;
        		this.childLeft = 0;
        		orgChildLeft = childLeft;
        	}else
        	{
        		gap_size =  (screenWidth - cellWidth) / 2  ;
        		this.childLeft = gap_size;
        		orgChildLeft = childLeft;
        	}
        	flag = 1;
        }else if(count > 1 && flag == 0){
        	// If two cells fit with room, for screen 1080 and cell 400 the gap is (1080 - 800) / 2
        	// = 140 and the first left is 140 + 200 = 340. Otherwise the gap keeps its value and
        	// the first cell is centred: cell 700 gives left 190.
        	cellWidth = getChildAt(0).getMeasuredWidth();
        	if(cellWidth  >= screenWidth)
        	{
        		gap_size = 0;
        		this.childLeft = 0;
                orgChildLeft = childLeft;
        	}
        	else if( (cellWidth ) * 2 < screenWidth)
        	{
        		gap_size = ( screenWidth - (cellWidth * 2) ) / 2 ;
        		childLeft = gap_size + cellWidth / 2;
        		orgChildLeft = childLeft;
        	}
        	else if ( (cellWidth ) * 2 >= screenWidth)
        	{
        		gap_size = px2dip(gap_size,1);
        		this.childLeft = (screenWidth - cellWidth )/2 ;
        		orgChildLeft = childLeft;
        	}
        	
        	flag = 1;
        }
        if(count == 1)
        {
        	// Runs on every measure. One child stays where onLayout centred it; several children
        	// are scrolled to the current cell.
        	scrollTo(0, 0);
        }else{
        	// Reapplied on every measure so a re-measure keeps the current cell in view.
        	scrollTo((cellWidth + gap_size) * mCurScreen, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        final float x = event.getX();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            	// The tracker is created only here; it is released on up only when there is more
            	// than one child.
            	if (tracker == null)
            	{
            		tracker = VelocityTracker.obtain();
            		tracker.addMovement(event);
            	}
            	
            	// Stopping an unfinished snap lets the drag continue from the current scroll
            	// position.
            	if (!scroller.isFinished())
                {
                    scroller.abortAnimation();
                }
            	mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
            {
            	// The last X moves only when the drag is allowed, so a refused drag keeps
            	// measuring from the old point.
            	int deltaX = (int) (mLastMotionX - x);
            	if (canMove(deltaX))
            	{
                	if (tracker != null)
                	{
                		tracker.addMovement(event);
                    }
                    mLastMotionX = x;
                    int count2 = getChildCount();
                    if (count2 > 1)
                    {
                    	 // A single cell never scrolls.
                    	 scrollBy(deltaX, 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                int velocityX = 0;
                int count3 = getChildCount();
                if (tracker != null)
                {
                    tracker.addMovement(event);
                    // Positive X velocity means the finger moved right, which selects the previous
                    // cell.
                    tracker.computeCurrentVelocity(1000);
                    velocityX = (int) tracker.getXVelocity();
                }
                if (count3 > 1)
                {
                    // Velocity 800 at cell 2 goes to cell 1; velocity -800 at the last cell falls
                    // through and snaps back to it.
                    if (velocityX > SNAP_VELOCITY && mCurScreen > 0)
                    {
                        // Fling enough to move left
                        snapToScreen(mCurScreen - 1);
                    }else if(velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1){
                        // Fling enough to move right
                        snapToScreen(mCurScreen + 1);
                    }else{
                        snapToDestination();
                    }
                    if (tracker != null)
                    {
                        tracker.recycle();
                        tracker = null;
                    }
                }
                break;
            }
        }
        // Every touch event is consumed.
        return true;

    }
    
    public void setOnViewChangeListener(OnViewChangeListener onViewChangeListener)
    {
        this.onViewChangeListener = onViewChangeListener;
    }

    public void snapToScreen(int whichScreen)
    {
        if (getScrollX() != (getWidth() * whichScreen))
        {
            // Delta runs from the current scroll to the target's stride position: cell 400, gap
            // 140, target 2 and scrollX 500 give 1080 - 500 = 580.
            final int delta = (cellWidth + gap_size) * whichScreen - getScrollX();
            scroller.startScroll(getScrollX(), 0, delta, 0);
            // The index and the listener are updated as the animation starts, not when it ends.
            mCurScreen = whichScreen;
            invalidate();

            if (onViewChangeListener != null)
            {
                onViewChangeListener.onViewChange(whichScreen);
            }
        }
    }
}
