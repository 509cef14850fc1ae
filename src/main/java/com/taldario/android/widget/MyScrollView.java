/*
 * A ScrollView that reports each touch start to an OnScrolling listener and leaves mostly
 * horizontal drags to its children. It also notifies static hooks when the scroll position moves
 * more than 10 pixels up or down. The hooks are static fields, so every instance shares them.
 */
package com.taldario.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	/**
	 * Distances travelled along each axis since the last press, used to decide whether a drag is
	 * mostly horizontal.
	 */
	private float xDistance, yDistance, xLast, yLast;
	private OnScrolling onScrolling;

	public OnScrolling getOnScrolling() {
		return onScrolling;
	}

	public void setOnScrolling(OnScrolling onScrolling) {
		this.onScrolling = onScrolling;
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (onScrolling != null) {
				onScrolling.isScrolling();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	Integer lastScrollY = 0;
	boolean isshow = true;

	@Override
	protected int computeVerticalScrollRange() {
		// 上键出现，下键消失判断段
		synchronized (lastScrollY) {
			// 上滑：仅在状态改变时回调一次
			if (lastScrollY - this.getScrollY() > 10) {
				// For example, with lastScrollY at 100 and the scroll at 85 the difference is 15,
				// so this branch runs; mh fires only if the content was marked hidden.
				if (MyScrollView.mh != null && !isshow) {
					MyScrollView.mh.method();
					isshow = true;
				}

				lastScrollY = this.getScrollY();
			}
			// 下滑：仅在状态改变时回调一次

			else if (lastScrollY - this.getScrollY() < -10) {

				if (MyScrollView.ms != null && isshow) {

					MyScrollView.ms.method();
					isshow = false;
				}
				isshow = false;
				lastScrollY = this.getScrollY();
			}
			// m is called on every range computation, whether or not the position moved past the
			// threshold.
			if (MyScrollView.m != null) {
				MyScrollView.m.method();
			}
		}
		return super.computeVerticalScrollRange();
	}

	 static public Method m;
	static public MethodShow ms;
	static public MethodHidde mh;

	public interface Method {
		public void method();
	}
	public interface MethodShow {
		public void method();
	}
	public interface MethodHidde {
		public void method();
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

			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;

			// Returning false leaves the gesture with the child while horizontal travel exceeds
			// vertical travel.
			if (xDistance > yDistance) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

}
